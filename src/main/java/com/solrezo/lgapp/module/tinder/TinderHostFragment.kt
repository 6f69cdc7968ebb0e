/*
 * Hosts a pager of tabs and acts as the listener for its child fragments, the match dialog and
 * rewarded video ads, turning their events into server requests or activity launches. Every server
 * call is an ApiRequest whose getParams sends the account id and access token from App's authorize
 * response; it gets the default retry policy and is then queued through App. loadAccessStatus runs
 * on every resume and whenever tab 0 is selected or reselected, and error codes 700, 701 and 702
 * each open a warning dialog that the back key cannot close. Code 701 can start loadRewardedAd,
 * and a granted reward is reported to the server before access is checked again. onCreateView must
 * run before any other member, because progressDialog, viewPager, tabLayout and adapter are
 * lateinit fields that are set there.
 */
package com.solrezo.lgapp.module.tinder

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.android.volley.Response
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.android.material.tabs.TabLayout
import com.solrezo.lgapp.ChatActivity
import com.solrezo.lgapp.GalleryActivity
import com.solrezo.lgapp.module.profile.activity.profile.view.ProfileActivity
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.tabs.AppLogger as Logger
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.tinder.model.TinderMatchItem
import com.solrezo.lgapp.util.ApiRequest
import com.solrezo.lgapp.view.NonSwipeableViewPager
import cn.pedant.SweetAlert.SweetAlertDialog
import org.json.JSONException
import org.json.JSONObject

class TinderHostFragment : BaseFragment(), RewardedVideoAdListener, BooleanFlags, TinderMatchDialog.MatchDialogListener, TinderMatchFragment.TinderMatchListener, TinderSwipeFragment.SwipeListener
{
   // Built in onCreateView over TinderTabs.allTabs(). Its pages are what setupWithViewPager turns
   // into tabs.
   private lateinit var adapter : TinderPagerAdapter

   // Set only in onAccept, to the shared TinderMatchDialog.instance, so reading it before the
   // first match with code 100 throws UninitializedPropertyAccessException.
   private lateinit var profileFragment: TinderMatchDialog
   // Starts empty and is replaced in onCreateView by TinderTabs.fragments(). onAccept casts index
   // 1 to TinderMatchFragment, so that list needs at least two entries with a TinderMatchFragment
   // second.
   private var tabListeners: List<TinderFragment<Any>> = arrayListOf()

    // Created in onCreateView and made non-cancelable. loadRewardedAd shows it, and both ad load
    // callbacks close it through dismissProgressDialog.
    private lateinit var progressDialog: ProgressDialog

    // Page index 1 is the target that several dialogs switch to, always together with selecting
    // tab 1 in tabLayout so the pager and the tab strip agree.
    internal lateinit var viewPager: NonSwipeableViewPager
    internal lateinit var tabLayout: TabLayout


    // Does nothing when the dialog is not showing. Any exception from dismiss is printed rather
    // than thrown, so the ad callbacks that call this keep running.
    private fun dismissProgressDialog() {
       if (progressDialog.isShowing) {
          try {
             progressDialog.dismiss()
          } catch (e: Exception) {
             e.printStackTrace()
          }

       }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
       // The progress dialog is built before the layout is inflated, so it exists before any tab
       // listener can call loadRewardedAd.
       progressDialog = ProgressDialog(requireContext())
       progressDialog.setMessage(getString(R.string.msg_loading))
       progressDialog.setCancelable(false)
       val view = inflater.inflate(R.layout.fragment_tinder, container, false)
      viewPager = view.findViewById(R.id.fragment_tinder_viewpager)
      tabLayout = view.findViewById(R.id.fragment_tinder_tab_layout)

      // childFragmentManager is used because the pages are fragments nested inside this fragment.
      adapter = TinderPagerAdapter(
         childFragmentManager,
         requireActivity(),
         TinderTabs.allTabs()
      )

      viewPager.adapter = adapter
      // setupWithViewPager creates one tab per adapter page. The selection listener is attached
      // afterwards and handles taps on the tabs.
      tabLayout.setupWithViewPager(viewPager)
       tabLayout.setOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
         override fun onTabSelected(tab: TabLayout.Tab) {
            // Only position 0 reacts; selecting any other tab does nothing here.
            when (tab.position) {
               0 -> loadAccessStatus()
            }
         }

         override fun onTabUnselected(tab: TabLayout.Tab) {

         }

         override fun onTabReselected(tab: TabLayout.Tab) {
            // Reselecting tab 0 also repeats the access check, so tapping it again can bring a
            // dismissed access dialog back.
            when (tab.position) {
               0 -> loadAccessStatus()
            }
         }
      })

       tabListeners = TinderTabs.fragments()

      // This host is handed to each tab fragment through setItem, the same list that onAccept
      // later indexes.
      for (tabFragment in tabListeners) {
         tabFragment.setItem(this)
      }

      return view
    }

    // The views are all set up in onCreateView.
    override fun initViews() {}

   // Posts to tinder.checkAccess. A reply with error false does nothing. With error true the reply
   // is dispatched on error_code, and codes other than 700, 701 and 702 are ignored. Network
   // failures are ignored by the empty error listener, and JSON failures are caught and printed.
   internal fun loadAccessStatus() {
      val stringRequest = object: ApiRequest(
         "https://app.example/api/v2019/method/tinder.checkAccess.inc.php",
         Response.Listener<JSONObject> { response ->
            val r = response as JSONObject
            try {
               if (!r.getBoolean("error")) {

               } else {
                  // For example, the reply {"error": true, "error_code": 701} lands in the
                  // daily-limit branch below.
                  when (r.getInt("error_code")) {
                     700 -> {
                        val dialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
                        // Returning true consumes the back key, so the dialog cannot be closed
                        // with it. Every other key returns false and keeps its normal handling.
                        dialog.setOnKeyListener { dialog2, keyCode, event ->
                           if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                              return@setOnKeyListener true
                           } else {
                              return@setOnKeyListener false
                           }
                        }
                        // Code 700 explains that a gallery photo has to be marked for this section
                        // before access is given.
                        dialog.setTitleText("Acceder a ¡Flechazos!")
                       dialog.setContentText("Para acceder a ¡Flechazos! debes tener una imagen de tu galería marcada para que aparezca en esta sección.\n" +
                          "\n" +
                          "Puede subir una foto nueva, o dejar pulsada una foto desde tu perfil para marcarla como imagen predeterminada para flechazos.\n" +
                          "\n" +
                          "Recuerda que es obligatorio que sea una foto en la cual se te vea la cara.\n" +
                          "En caso contraro será retirada y si se reitera el comportamiento puede conllevar que se le deniegue el uso de ¡Flechazos!.")
                        dialog.setConfirmText("Ir a galería")
                        // The confirm button closes the dialog and opens GalleryActivity, where a
                        // photo can be marked. onResume will then check access again on return.
                        dialog.setConfirmClickListener { dialog2 ->
                           dialog2.dismissWithAnimation()
                           val i = Intent(requireActivity(), GalleryActivity::class.java)
                           requireActivity().startActivity(i)
                        }
                        dialog.setCancelText("Salir")
                        dialog.setCancelClickListener { dialog2 ->
                           dialog2.dismissWithAnimation()
                           // The class is compared for exact equality, so the jump to tab 1
                           // happens only when the host activity is exactly MainActivity, not a
                           // subclass.
                           if (requireActivity()::class.java == MainActivity::class.java) {
                              viewPager.currentItem = 1
                              tabLayout.getTabAt(1)!!.select()
                           }
                        }
                        dialog.show()
                     }
                     // Code 701 is the daily limit. Confirm starts loadRewardedAd, and the dialog
                     // is dismissed only if that call returns without throwing, so on an exception
                     // the dialog stays open.
                     701 -> {
                        val dialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
                        dialog.setOnKeyListener { dialog2, keyCode, event ->
                           if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                              return@setOnKeyListener true
                           } else {
                              return@setOnKeyListener false
                           }
                        }
                        dialog.setTitleText("Limite de ¡Flechazos! alcanzado")
                        dialog.setContentText("Haz alcanzado el límite diario en ¡Flechazos!\n" +
                          "En 24 horas podrás volver a participar.\n" +
                          "\n" +
                          "O puedes conseguir 10 nuevas tiradas viendo un vídeo.")
                        dialog.setConfirmText("Ver Vídeo")
                        dialog.setConfirmClickListener { dialog2 ->
                           try
                           {
                              loadRewardedAd()
                              dialog2.dismissWithAnimation()
                           }
                           catch (e: Exception)
                           {
                              e.printStackTrace()
                           }
                        }
                        // Cancel switches to tab 1 whatever the host activity is. Exceptions from
                        // the switch are caught and printed.
                        dialog.setCancelText("Ver Matchs")
                        dialog.setCancelClickListener { dialog2 ->
                           dialog2.dismissWithAnimation()
                           try
                           {
                              viewPager.currentItem = 1
                              tabLayout.getTabAt(1)!!.select()
                           } catch (e: Exception) {
                              e.printStackTrace()
                           }
                        }
                        dialog.show()
                     } 702 -> {
                     val dialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
                     dialog.setOnKeyListener { dialog2, keyCode, event ->
                        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                           return@setOnKeyListener true
                        } else {
                           return@setOnKeyListener false
                        }
                     }
                     dialog.setTitleText("Acceso denegado a ¡Flechazos!")
                     dialog.setContentText("Se le ha denegado el acceso a ¡Flechazos! por el uso reiterado de fotos inadecuadas.\n" +
                       "\n" +
                       "Le recordamos que las fotos han de ser suyas y mostrando la cara.")
                     dialog.setConfirmText("Aceptar")
                     dialog.setConfirmClickListener { dialog2 ->
                        dialog2.dismissWithAnimation()

                        // On confirm, MainActivity is asked to navigate to 0. Other host
                        // activities only see the dialog close.
                        if (requireActivity()::class.java == MainActivity::class.java) {
                           (requireActivity() as MainActivity?)!!.navigateTo(0)
                        }
                     }
                     dialog.setCancelable(false)
                     dialog.show()
                  }
                  }
               }
            } catch (e: Exception) {
               e.printStackTrace()
            }
         },
         Response.ErrorListener {
         }
      ) {
         // Volley calls getParams when it builds the request body, so the token sent is the one
         // held at that moment, not when the request object was created.
         override fun getParams(): Map<String, String> {
            val params = HashMap<String, String>()
            params["clientId"] = "2019"
            params["accountId"] = App.get().authorizeResponse.accountId.toString()
            params["accessToken"] = App.get().authorizeResponse.accessToken

            return params
         }
      }

      // The retry policy is set before the request is queued, so it must stay ahead of addRequest.
      App.applyDefaultRetryPolicy(stringRequest)
      App.get().addRequest(stringRequest)
   }

    // Sends a like for the swiped profile to tinder.addLike. Only a reply with error false and
    // error_code 100 opens the match dialog; any other reply is silently ignored.
    override fun onAccept(profile: TinderProfile) {
       Logger.debug("onProfileAccepted: " + profile.name)
       val stringRequest = object: ApiRequest(
          "https://app.example/api/v2019/method/tinder.addLike.inc.php",
          Response.Listener<JSONObject> { response ->
             // SUCCESS
             val r = response as JSONObject
             try
             {
                if (!r.getBoolean("error")) {
                   if (r.getInt("error_code") == 100) {
                      // One TinderMatchDialog is shared through a static instance. It is created
                      // on the first match, and later matches only overwrite its profile and
                      // listener.
                      if (TinderMatchDialog.instance == null) {
                         TinderMatchDialog.instance = TinderMatchDialog()
                      }

                      TinderMatchDialog.instance!!.profile = profile
                      TinderMatchDialog.instance!!.listener = this@TinderHostFragment

                      profileFragment = TinderMatchDialog.instance!!

                      // The isAdded check stops the same shared dialog from being shown twice when
                      // a second match arrives while it is still visible. The profile id serves as
                      // the fragment tag.
                      if (!profileFragment.isAdded) {
                         profileFragment.show(requireActivity().supportFragmentManager, profile.id.toString())
                      }

                      (tabListeners[1] as TinderMatchFragment).reload()
                   }
                }
             } catch (e: Exception) {
                e.printStackTrace()
             }
          },
          Response.ErrorListener {
             // ERROR, shown only while the fragment is still attached
             if (this@TinderHostFragment.isAdded && activity != null) {
                // The error toast appears only while this fragment is attached, because
                // requireContext would throw otherwise.
                Toast.makeText(requireContext(), "error", Toast.LENGTH_LONG).show()
             }
          }
       ) {
          override fun getParams(): Map<String, String> {
             val params = HashMap<String, String>()
             params["clientId"] = "2019"
             params["accountId"] = App.get().authorizeResponse.accountId.toString()
             params["accessToken"] = App.get().authorizeResponse.accessToken
             params["toUserId"] = profile.id.toString()

             return params
          }
       }

       App.applyDefaultRetryPolicy(stringRequest)
       App.get().addRequest(stringRequest)
    }

    // A rejection is only logged; no request is sent.
    override fun onReject(profile: TinderProfile) {
        Logger.debug("onProfileRejected: " + profile.name)
    }

    // Sends a follow request to profile.follow for the matched user. Unlike the tinder requests,
    // its parameters have no clientId. The reply is only checked for its error flag and nothing
    // changes on screen.
    override fun addFriend(item: TinderMatchItem) {
        Logger.debug("onFriendRequestSent: " + item.matchWithUserName)

        val friendRequestUrl = "https://app.example/api/v2019/method/profile.follow.inc.php"

        // The id is copied before the request is built, so getParams sends the value from the
        // moment of the call.
        val matchWithUserId = item.matchWithUserId

        val friendRequestRequest = object: ApiRequest(friendRequestUrl, Response.Listener<JSONObject> { response ->
            val r = response as JSONObject

            if (this@TinderHostFragment.isAdded && activity != null) {
                try {
                    if (!r.getBoolean("error")) { // No error
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener {
            if (this@TinderHostFragment.isAdded && activity != null) {
                return@ErrorListener
            }
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                params["profileId"] = matchWithUserId.toString()

                return params
            }
        }

        App.applyDefaultRetryPolicy(friendRequestRequest)
        App.get().addRequest(friendRequestRequest)
    }

    // Opens a chat with the match. chatId 0 is passed with the other
    // profile's id, name and photo.
    override fun openChat(item: TinderMatchItem) {
        Logger.debug("onChatButtonClicked: " + item.matchWithUserName)
        val chatIntent = Intent(requireActivity(), ChatActivity::class.java)
        chatIntent.putExtra("chatId", 0)
        chatIntent.putExtra("profileId", item.matchWithUserId)
        chatIntent.putExtra("withProfile", item.matchWithUserFullname)
        chatIntent.putExtra("withProfilePhoto", item.matchWithUserPhoto)
        startActivity(chatIntent)
    }

    // Sends a deleteMatch request for matchWithUserId. On success it only
    // calls notifyDataSetChanged. It never removes the item from the adapter here, so the list
    // shows whatever data the adapter already holds.
    override fun deleteMatch(item: TinderMatchItem, matchAdapter: TinderMatchAdapter) {
        Logger.debug("onDeleteMatch: " + item.matchWithUserName)

        val deleteMatchUrl = "https://app.example/api/v2019/method/tinder.deleteMatch.inc.php"

        // The matched user's id is sent as profileId. The server call is what removes the match.
        val matchId = item.matchWithUserId

        val deleteMatchRequest = object: ApiRequest(deleteMatchUrl, Response.Listener<JSONObject> { response ->
            val r = response as JSONObject

            if (this@TinderHostFragment.isAdded && activity != null) {
                try {
                    if (!r.getBoolean("error")) { // No error
                        // Update matches list
                        matchAdapter.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }, Response.ErrorListener {
            if (this@TinderHostFragment.isAdded && activity != null) {
                return@ErrorListener
            }
        }) {
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["accountId"] = App.get().authorizeResponse.accountId.toString()
                params["accessToken"] = App.get().authorizeResponse.accessToken
                params["profileId"] = matchId.toString()

                return params
            }
        }

        App.applyDefaultRetryPolicy(deleteMatchRequest)
        App.get().addRequest(deleteMatchRequest)
    }

    // Opens ProfileActivity for the matched user, passing only the user's id as profileId.
    override fun openProfile(item: TinderMatchItem) {
        Logger.debug("onProfileClicked: " + item.matchWithUserName)

        val profileIntent = Intent(requireActivity(), ProfileActivity::class.java)
        profileIntent.putExtra("profileId", item.matchWithUserId)
        requireActivity().startActivity(profileIntent)
    }

    // Uses the same extras as openChat, but takes them from a TinderProfile; the id is converted
    // with toLong before it is put.
    override fun onStartChat(profile: TinderProfile) {
        Logger.debug("onStartChatButtonClick: " + profile.name)
        val chatIntent = Intent(requireActivity(), ChatActivity::class.java)
        chatIntent.putExtra("chatId", 0)
        chatIntent.putExtra("profileId", profile.id.toLong())
        chatIntent.putExtra("withProfile", profile.name)
        chatIntent.putExtra("withProfilePhoto", profile.imageUrl)
        startActivity(chatIntent)
    }

   // Checking on every resume means that coming back from GalleryActivity, ProfileActivity or
   // ChatActivity tests access again.
   override fun onResume() {
      super.onResume()
      loadAccessStatus()
   }

    override fun onRewardedVideoAdOpened() {}

    override fun onRewardedVideoStarted() {}

    override fun onRewardedVideoAdClosed() {}

    // Video ready to play
    override fun onRewardedVideoAdLoaded() {
       // The progress dialog is closed first. The ad is shown only when it reports itself loaded,
       // and a null ad reference is caught as a NullPointerException.
       dismissProgressDialog()
       try {
          if (rewardedVideoAd!!.isLoaded) {
             rewardedVideoAd!!.show()
          }
       } catch (e: NullPointerException) {
          e.printStackTrace()
       }
    }

    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoCompleted() {}

    // Reports the reward to tinder.reward. When the reply has error false, a non-cancelable dialog
    // tells the user they got new turns, and its confirm button runs loadAccessStatus so the limit
    // is checked again.
    override fun onRewarded(rewardItem: RewardItem?) {
       StringBuilder("Rewarded:  onRewarded! currency: ").append(rewardItem!!.type).append("  amount: ")
          .append(rewardItem.amount)

       // Its parameters are the same as those of the access check; the request adds no data about
       // the reward.
       val stringRequest = object: ApiRequest(
          "https://app.example/api/v2019/method/tinder.reward.inc.php",
          Response.Listener<JSONObject> { response ->
             val r = response as JSONObject
             try
             {
                if (!r.getBoolean("error")) {
                   val dialog = SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
                   dialog.setOnKeyListener { dialog2, keyCode, event ->
                      if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                         return@setOnKeyListener true
                      } else {
                         return@setOnKeyListener false
                      }
                   }
                   dialog.setTitleText("Premio para ¡Flechazos!")
                   dialog.setContentText("Has obtenido 10 nuevas tiradas!")
                   dialog.setConfirmText("Aceptar")
                   dialog.setConfirmClickListener { dialog2 ->
                      dialog2.dismissWithAnimation()
                      // This second check runs after the reward is recorded, so a limit dialog
                      // appears again only if the server still reports code 701.
                      loadAccessStatus()
                   }
                   dialog.setCancelable(false)
                   dialog.show()
                }
             } catch (e: Exception) {
                e.printStackTrace()
             }
          },
          Response.ErrorListener {
          }
       ) {
          override fun getParams(): Map<String, String> {
             val params = HashMap<String, String>()
             params["clientId"] = "2019"
             params["accountId"] = App.get().authorizeResponse.accountId.toString()
             params["accessToken"] = App.get().authorizeResponse.accessToken

             return params
          }
       }

       App.applyDefaultRetryPolicy(stringRequest)
       App.get().addRequest(stringRequest)
    }

    // When no ad can be loaded, a non-cancelable dialog appears, and its confirm button moves to
    // tab 1. The progress dialog is closed right after this dialog is shown.
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
       val sw = SweetAlertDialog(requireActivity(), SweetAlertDialog.WARNING_TYPE)
       sw.setTitleText("Recompensa no disponible")
       sw.setContentText("Desgraciadamente nos hemos quedado sin vídeos para poder recompensarte, prueba en otro momento.")
       sw.setConfirmText("Aceptar")
       sw.setConfirmClickListener { sweetAlertDialog ->
          sweetAlertDialog.dismissWithAnimation()
          viewPager.currentItem = 1
          tabLayout.getTabAt(1)!!.select()
       }
       sw.setCancelable(false)
       sw.show()
       dismissProgressDialog()
    }

   // Null until the first loadRewardedAd call. It is replaced on every call and read by
   // onRewardedVideoAdLoaded to show the ad.
   internal var rewardedVideoAd: RewardedVideoAd? = null
   // The loading dialog shows only if it is not already open, so repeated taps do not stack
   // dialogs. Each call takes the rewarded ad instance again, registers this fragment as its
   // listener and starts a new load. Callbacks arrive through onRewardedVideoAdLoaded when loaded and
   // onRewardedVideoAdFailedToLoad on failure.
   fun loadRewardedAd()
   {
      if (!progressDialog.isShowing) {
         try
         {
            progressDialog.show()
         } catch (e: Exception) {
            e.printStackTrace()
         }

      }
      rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(requireContext())
      rewardedVideoAd!!.setRewardedVideoAdListener(this)
      // The ad unit id comes from the rewardedVideoString resource. Each call builds a new, empty
      // AdRequest.
      rewardedVideoAd!!.loadAd(getString(R.string.rewardedVideoString), AdRequest.Builder().build())
   }
}
