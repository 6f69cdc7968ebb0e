package com.solrezo.lgapp

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.dialog.DeleteConfirmDialog
import com.solrezo.lgapp.dialog.DeleteMessageDialog
import com.solrezo.lgapp.dialog.FriendActionDialog
import com.solrezo.lgapp.dialog.ProfileReportDialog
import com.solrezo.lgapp.dialog.RemoveItemDialog
import com.solrezo.lgapp.dialog.RemoveUserDialog
import com.solrezo.lgapp.dialog.ReplyDialog
import com.solrezo.lgapp.dialog.ReportUserDialog
import com.solrezo.lgapp.util.GiftRemover

class ViewImageActivity :
    BaseActivity(),
    ReplyDialog.ReplyListener,
    DeleteConfirmDialog.DeleteConfirmListener,
    FriendActionDialog.FriendActionListener,
    RemoveItemDialog.RemoveItemListener,
    RemoveUserDialog.RemoveUserListener,
    ReportUserDialog.ReportUserListener,
    DeleteMessageDialog.DeleteMessageListener,
    ProfileReportDialog.ProfileReportListener {

    private var toolbar: Toolbar? = null
    private var fragment: Fragment? = null
    private var adsContainer: LinearLayout? = null
    private var adView: AdView? = null

    private fun getFragment(): ImageFragment? {
        return fragment as ImageFragment?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        //Configuração do fragmento e manutenção do ciclo de vida da atividade
        fragment = if (savedInstanceState != null) {
            // On recreation the fragment is looked up under the key that onSaveInstanceState
            // stores, so the two keys must stay identical; a different key would yield null and
            // the next save of the state would throw on the non-null assertion.
            supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
        } else {
            ImageFragment()
        }

        // On recreation the fragment manager has already put the restored instance back in the
        // container, so only a fresh start adds it.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, fragment!!)
                .commit()
        }


        //Adiciona o banner para Anuncios no Facebook Audience Network AN.
        adsContainer = findViewById<LinearLayout>(R.id.adsContainer)
        adsContainer?.visibility = View.VISIBLE
        // AdSize.BANNER_HEIGHT_50 is used as it stands; the banner is added to the container and then loaded, and
        // load failures only surface as a toast.
        adView = AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50)

        adView?.setAdListener(object : AdListener {
            override fun onError(ad: Ad, adError: AdError) {
                Toast.makeText(this@ViewImageActivity, "Error: " + adError.getErrorMessage(), Toast.LENGTH_LONG).show()
            }

            override fun onAdLoaded(ad: Ad) {
            }

            override fun onAdClicked(ad: Ad) {
            }

            override fun onLoggingImpression(ad: Ad) {
            }
        })
        adsContainer?.addView(adView)
        adView?.loadAd()


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The fragment is saved by reference under "currentFragment" so onCreate can recover the
        // same instance after a configuration change.
        supportFragmentManager.putFragment(outState, "currentFragment", fragment!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Results are forwarded by hand so the image fragment receives them even when the request
        // came through the activity.
        fragment!!.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onPause() {
        // The fragment's popup is dismissed before the activity pauses; this assumes the fragment
        // is an ImageFragment and already attached.
        getFragment()!!.popup.dismiss()
        super.onPause()
    }

    override fun onUserRemoveConfirmed(position: Int) {
        val imageFragment = getFragment()!!
        val itemRemover = GiftRemover(imageFragment.activity)
        itemRemover.removePhoto(imageFragment.item.id)
        // The hosting activity closes after the removal is requested, since the photo it showed is
        // being removed.
        imageFragment.activity!!.finish()
    }

    override fun onReportReasonSelected(position: Int, reason: Int) {
        val imageFragment = getFragment()!!
        // Without a connection the report is not sent and only a network error toast is shown.
        if (App.get().isNetworkConnected) {
            GiftRemover(imageFragment.activity).reportPhoto(imageFragment.item.id, reason)
        } else {
            Toast.makeText(imageFragment.activity, imageFragment.getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
        }
    }

    /** The photo's deletion was confirmed (DeleteMessageDialog, shown by onDeletePhoto). */
    override fun onDeleteMessageConfirmed(position: Int) = onUserRemoveConfirmed(position)

    fun onDeletePhoto(position: Int) {
        val fm = getFragment()!!.activity!!.getSupportFragmentManager()
        val dialog = DeleteMessageDialog()
        val args = Bundle()
        // The photo dialog always receives position 0
        args.putInt("position", 0)
        dialog.setArguments(args)
        dialog.show(fm, "alert_dialog_photo_delete")
    }


    override fun onReport(position: Int) {
        val fm = getFragment()!!.activity!!.getSupportFragmentManager()
        val dialog = ProfileReportDialog()
        val args = Bundle()
        args.putInt("position", position)
        // Reason starts at 0; the chosen reason comes back through onReportReasonSelected.
        args.putInt("reason", 0)
        dialog.setArguments(args)
        dialog.show(fm, "alert_dialog_photo_report")
    }


    override fun onRemove(position: Int) {
        val fm = getFragment()!!.activity!!.getSupportFragmentManager()
        val dialog = DeleteConfirmDialog()
        val args = Bundle()
        args.putInt("position", position)
        dialog.setArguments(args)
        dialog.show(fm, "alert_dialog_comment_delete")
    }


    override fun onDeleteConfirmed(position: Int) {
        // The comment is read before removal so its id is still available for the request after
        // the list shrinks.
        val comment = getFragment()!!.commentsList!![position]
        getFragment()!!.commentsList!!.removeAt(position)
        // The adapter is refreshed immediately, before the removal request is made, so the list
        // updates without waiting.
        getFragment()!!.adapter!!.notifyDataSetChanged()
        val itemRemover = GiftRemover(getFragment()!!.activity)
        itemRemover.removeComment(comment.id)
    }

    override fun onReply(position: Int) {
        // Replies are only prepared when fromUserAllowPhotosComments equals 1; any other value shows the
        // disabled message.
        if (getFragment()!!.item.fromUserAllowPhotosComments == 1) {
            val comment = getFragment()!!.commentsList!![position]
            getFragment()!!.replyToUserId = comment.userId
            val commentText = getFragment()!!.mCommentText
            commentText.setText("@" + comment.userName + ", ")
            // The cursor goes to the end of the "@name, " prefix so typing continues after it.
            commentText.setSelection(commentText.getText()!!.length)
            commentText.requestFocus()
        } else {
            Toast.makeText(getFragment()!!.activity, getFragment()!!.getString(R.string.msg_comments_disabled), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // Back closes the activity directly instead of using the default back handling.
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        val id = item.itemId
        return if (id == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
