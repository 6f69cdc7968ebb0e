/*
 * Builds the screen for writing a new board post: text with an emoji popup, a category chosen from
 * a list loaded from the server, an anonymity flag, a comment-permission choice and an optional
 * image or video. The category request runs in onCreateView and fills two parallel lists that back
 * the spinner. Media comes back through onActivityResult and always ends up as tablon_photo.jpg in
 * the appmedia folder, with imagePath and itemType recording what is attached. Posting goes from
 * confirmation dialogs to an optional multipart upload with OkHttp, whose returned URLs are stored
 * in fields, and then to postTablon, which sends everything through Volley. finishPosting or
 * failPosting then closes the screen or restores the text.
 */
package com.solrezo.lgapp.module.tablon

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.snackbar.Snackbar
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.common.base.BaseActivity
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.dialog.MediaPickerDialog
import com.solrezo.lgapp.module.tablon.model.TablonCategory
import com.solrezo.lgapp.util.ApiRequest
import cn.pedant.SweetAlert.SweetAlertDialog
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.theartofdev.edmodo.cropper.CropImage
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener
import com.vanniktech.emoji.one.EmojiOneProvider

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment state lives in fields because the Volley and OkHttp callbacks read and write them
 * later; postTablon reads comment, the URL fields, itemType and allowComment at the moment the
 * request builds its parameters.
 */
class TablonAddFragment : BaseFragment(), BooleanFlags {
    lateinit var radioButtonNadie: RadioButton
    lateinit var radioButtonTodos: RadioButton
    lateinit var radioButtonVerificados: RadioButton

    private var commentEdit: EmojiEditText? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * An empty string means no media is attached; the photo button and the post flow both branch
     * on this.
     */
    private var imagePath: String? = ""
    /**
     * Sent as accessMode; nothing in this class changes it from 0.
     */
    private var postMode = 0

    /**
     * Chooses the upload endpoint at post time and is sent as itemType; the crop result sets 0 and
     * the video result sets 1.
     */
    private var itemType = 0 //0:imagen 1:video
    /**
     * Set to true when posting begins and back to false in every finish, fail and upload-error
     * path; onCreateView reads it to show the progress dialog again for a view rebuilt mid-upload.
     */
    private var uploading: Boolean? = false
    /**
     * Index i of categoriesList and categoryNames describe the same category, and both match the
     * spinner position, because they are appended together.
     */
    private val categoriesList = ArrayList<TablonCategory>()
    private val categoryNames = ArrayList<String>()
    private var categorySpinner: Spinner? = null
    private var anonymCheckBox: CheckBox? = null
    lateinit var emojiPopup: EmojiPopup

    lateinit var mEmojiBtn: ImageView
    lateinit var mChoicePostImg: ImageView
    var comment: String = ""
    var imageUrl: String = ""
    var videoUrl: String = ""
    var originImageUrl: String = ""
    var previewImageUrl: String = ""
    private var videoPath: String? = null
    /**
     * Read only by the request code 5 result, which opens the cropper on this URI.
     */
    var pendingUri: Uri? = null
    /**
     * Sent as allowTablonComments: 0 for nobody, 1 for everyone, 2 for verified users; stays 1
     * until a radio button is checked.
     */
    var allowComment: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Emoji support is installed here, before onCreateView inflates the EmojiEditText.
        EmojiManager.install(EmojiOneProvider())
        setHasOptionsMenu(true)
        // One non-cancelable dialog is shared by the category load, the uploads and the post;
        // showProgress and dismissProgress check isShowing so repeated calls do nothing extra.
        progressDialog = ProgressDialog(activity)

        progressDialog!!.setMessage(getString(R.string.msg_loading))
        progressDialog!!.setCancelable(false)
    }

    override fun initViews() {
        //do nothing
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.tablon_add_newtablon_fragment,
            container,
            false
        )
        activity!!.setTitle("Nuevo tablón")
        // A view rebuilt while a post is still in flight gets the progress dialog back.
        if (uploading!!) showProgress()
        categorySpinner = rootView.findViewById(R.id.spinnerCategory)
        anonymCheckBox = rootView.findViewById(R.id.checkBoxAnonym)
        commentEdit = rootView.findViewById<View>(R.id.commentEdit) as EmojiEditText
        mEmojiBtn = rootView.findViewById<View>(R.id.emojiBtn) as ImageView
        mChoicePostImg = rootView.findViewById(R.id.choicePostImg)
        radioButtonNadie = rootView.findViewById(R.id.radioButtonNadie)
        radioButtonTodos = rootView.findViewById(R.id.radioButtonTodos)
        radioButtonVerificados = rootView.findViewById(R.id.radioButtonVerificados)
        // Each listener acts only on the button becoming checked, so allowComment holds the value
        // of the last checked button.
        radioButtonNadie.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) allowComment = 0 //nadie
        }
        radioButtonTodos.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) allowComment = 1 //todos
        }
        radioButtonVerificados.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) allowComment = 2 //usuarios verificados
        }

        // The same button attaches media when none is attached and offers to remove it otherwise.
        mChoicePostImg.setOnClickListener {
            // Without storage permission a request with code 1 is made; onRequestPermissionsResult
            // then opens the chooser when it is granted.
            if (imagePath!!.isEmpty()) {
                val storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                if (ContextCompat.checkSelfPermission(activity!!, storagePermission) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, storagePermission)) {
                        ActivityCompat.requestPermissions(activity!!, arrayOf(storagePermission), 1)
                    } else {
                        ActivityCompat.requestPermissions(activity!!, arrayOf(storagePermission), 1)
                    }
                } else {
                    showImageChooser()
                }
            } else {
                // Removing media resets the preview icon, clears imagePath and sets itemType back
                // to image, so the next post sends no upload.
                val ad = AlertDialog.Builder(activity)
                ad.setTitle(getText(R.string.action_remove))
                    .setMessage(getText(R.string.label_delete_item))
                    .setCancelable(true)
                    .setNeutralButton(getText(R.string.action_cancel)) { dialog, _ ->
                        dialog.cancel()
                    }
                    .setPositiveButton(getText(R.string.action_remove)) { dialog, _ ->
                        mChoicePostImg.setImageResource(R.drawable.ic_action_camera)
                        imagePath = ""
                        dialog.cancel()
                        itemType = 0 //image
                    }
                ad.show()
            }
        }

        // A soft keyboard closing also dismisses the popup, and every dismissal puts the emoji
        // icon back on the button.
        val popupBuilder = EmojiPopup.Builder.fromRootView(rootView)
            .setOnEmojiClickListener { _, _ -> } //Listener for Emoji is clicked
            .setOnEmojiBackspaceClickListener { }
            .setOnSoftKeyboardCloseListener { emojiPopup.dismiss() }
            .setOnEmojiPopupDismissListener(OnEmojiPopupDismissListener {
                setEmojiIcon() //Revert ImageView
            })

        emojiPopup = popupBuilder.build(commentEdit!!)

        // The title doubles as a counter of characters left out of 450; for example, 12 typed
        // characters show "438", and an empty field restores the screen title.
        commentEdit!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val mTotalCharCount = s.length
                if (mTotalCharCount == 0) {
                    activity!!.setTitle("Nuevo tablón")
                } else {
                    activity!!.setTitle((450 - mTotalCharCount).toString())
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        // A view rebuilt after media was chosen shows the saved file again.
        if (!imagePath.isNullOrEmpty()) {
            mChoicePostImg.setImageURI(Uri.fromFile(File(imagePath!!)))
        }

        // The icon is switched before toggle, according to the state the popup is leaving: an open
        // popup gets the emoji icon back, and a closed one shows the keyboard icon.
        mEmojiBtn.setOnClickListener {
            if (emojiPopup.isShowing) {
                setEmojiIcon()
            } else {
                setKeyboardIcon()
            }
            emojiPopup.toggle()
        }

        // Back closes the emoji popup first and leaves the screen only when no popup is open; the
        // back key-down is consumed either way, and every other key returns false so the field
        // handles it normally.
        commentEdit!!.setOnKeyListener { _, _, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (emojiPopup.isShowing) {
                        hideEmojiPopup()
                    } else {
                        activity!!.onBackPressed()
                    }
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
        // Progress covers the category load and is dismissed in the response's finally block or in
        // the error listener.
        showProgress()
        // Loads the categories for the spinner, sending the account id and access token from the
        // app's stored authorization.
        val categoriesRequest: ApiRequest = object : ApiRequest(
            "https://app.tablon-host.example/api/v2019/method/tablon.getCategories.inc.php",
            Response.Listener<Any?> { response: Any? ->
                val jsonObject = response as JSONObject
                // Lists are filled only when the error flag is false and a categories array is
                // present; otherwise the spinner stays empty and posting reports that no category
                // was selected.
                try {
                    val isError = jsonObject.getBoolean("error")
                    if (!isError) {
                        if (jsonObject.has("categories")) {
                            val categoriesArray = jsonObject.getJSONArray("categories")
                            // A placeholder with a cleared id sits at index 0, so the spinner
                            // starts on a choice the post flow refuses.
                            val fakeCategory = TablonCategory()
                            fakeCategory.clearCategoryId()
                            fakeCategory.name = "----------"
                            fakeCategory.urlIcon = ""
                            categoriesList.add(fakeCategory)
                            categoryNames.add(fakeCategory.name)
                            for (key in 0 until categoriesArray.length()) {
                                // Server entry 0 is left out; for an array of 5 entries, entries 1
                                // to 4 are added after the placeholder, giving 5 spinner rows.
                                if (key != 0) { //the first entry is skipped
                                    val categoryJson = categoriesArray.get(key) as JSONObject
                                    val category = TablonCategory(
                                        categoryJson
                                    )
                                    categoriesList.add(category)
                                    categoryNames.add(category.name)
                                }
                            }
                            // Errors while building the adapter, for example when the fragment has
                            // no activity anymore, are swallowed, so the spinner is simply not
                            // filled.
                            try {
                                val spinnerCaAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
                                    activity!!, R.layout.tablon_spinner_item, categoryNames
                                )
                                spinnerCaAdapter.setDropDownViewResource(R.layout.tablon_spinner_item)
                                categorySpinner!!.adapter = spinnerCaAdapter
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    dismissProgress()
                }
            },
            Response.ErrorListener { error: VolleyError ->
                dismissProgress()
            }
        ) {
            // Parameters are built when Volley sends the request, so they use the authorization
            // held at that moment.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["accountId"] =
                    App.get().authorizeResponse.accountId.toString()
                params["accessToken"] =
                    App.get().authorizeResponse.accessToken
                return params
            }
        }
        // The app-wide retry policy is applied before the request is queued.
        App.applyDefaultRetryPolicy(categoriesRequest)
        App.get().addRequest(categoriesRequest)
        return rootView
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If request is cancelled, the result arrays are empty.
        when (requestCode) {
            // Code 1 is the storage request made by the photo button; an empty result array, as
            // for a cancelled request, does nothing.
            1 ->
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    // permission was granted, yay! Do the
                    // storage-related task you need to do.
                    showImageChooser()
                } else if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_DENIED
                ) {
                    // Should we show an explanation?
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {
                        // Permission denied with checking "Do not ask again".
                        val snack = Snackbar.make(view!!, getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                        // When the user has chosen not to be asked again, the snackbar offers the
                        // system settings page for this app and a toast explains which permission
                        // to grant.
                        snack.setAction(getString(R.string.action_settings), View.OnClickListener {
                            openAppSettings()
                            Toast.makeText(
                                com.facebook.FacebookSdk.getApplicationContext(),
                                getString(R.string.label_grant_storage_permission),
                                Toast.LENGTH_SHORT
                            ).show()
                        })
                        snack.show()
                    }
                }
        }
    }

    /**
     * The result of this settings activity comes back with code 10001, which no branch of
     * onActivityResult handles.
     */
    private fun openAppSettings() {
        startActivityForResult(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity!!.packageName)
            ),
            10001
        )
    }

    /**
     * The shared progress dialog is dismissed with the view so it does not outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dismissProgress()
    }

    private fun showProgress() {
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    private fun dismissProgress() {
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * The post action always returns true, even when validation fails; any other item returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_post -> {
                if (App.get().isNetworkConnected) {
                    // Trimming removes leading and trailing characters up to a space, so a comment
                    // of only spaces or line breaks counts as empty.
                    comment = commentEdit!!.text!!.toString().trim { it <= ' ' }
                    if (comment.isNotEmpty()) {
                        // With no categories loaded the spinner has no selection (-1), which is
                        // treated like the placeholder.
                        val category: TablonCategory? = categoriesList.getOrNull(categorySpinner!!.selectedItemPosition)
                        // Both a missing selection and a category with id -1 are refused with an
                        // error dialog before anything is sent.
                        if (category == null || category.categoryId == -1) {
                            val sweetAlertDialog = SweetAlertDialog(
                                activity,
                                SweetAlertDialog.ERROR_TYPE
                            )
                            sweetAlertDialog
                                .setTitleText("Debe seleccionar una categoría")
                                .setContentText("Para poder enviar un tablón debe seleccionar una categoría")
                                .setConfirmText("Aceptar")
                                .setConfirmClickListener { dialog: SweetAlertDialog -> dialog.dismissWithAnimation() }
                            sweetAlertDialog.show()
                        } else {
                            // The same spinner position indexes categoryNames, which runs parallel
                            // to categoriesList.
                            val catName = categoryNames[categorySpinner!!.selectedItemPosition]
                            val dialogMessage =
                                "Estás seguro que quieres publicarlo en la categoría $catName?\r\n\r\nLos tablones enviados a una categoría incorrecta serán descartados\r\n\r\nY recuerda que tras enviarlo tendrás que esperar a que un Admin apruebe su publicación."
                            val sweetAlertDialog = SweetAlertDialog(
                                activity,
                                SweetAlertDialog.WARNING_TYPE
                            )
                            // A second confirmation names the chosen category; only its confirm
                            // button continues the post.
                            sweetAlertDialog
                                .setTitleText("Confirma la categoría")
                                .setContentText(dialogMessage)
                                .setConfirmText("Aceptar")
                                .setCancelText("Cancelar")
                                .setConfirmClickListener { dialog: SweetAlertDialog ->
                                    (activity as BaseActivity).maybeShowAd(true)
                                    dialog.dismiss()
                                    val successDialog = SweetAlertDialog(
                                        activity,
                                        SweetAlertDialog.SUCCESS_TYPE
                                    )
                                    // The success dialog appears before anything is sent; the
                                    // upload or post starts only when its OK is tapped, and it
                                    // cannot be cancelled.
                                    successDialog
                                        .setTitleText("Tablón publicado!")
                                        .setContentText("Te llegará una notificación en cuanto se haya revisado.")
                                        .setConfirmText("OK")
                                        .setConfirmClickListener { sDialog ->
                                            emojiPopup.dismiss()
                                            // Progress stays visible until finishPosting,
                                            // failPosting or an upload error dismisses it.
                                            uploading = true
                                            showProgress()
                                            // With media attached, the upload runs first and
                                            // postTablon is called from its response, so the URL
                                            // fields it fills are set before the post reads them.
                                            if (!imagePath.isNullOrEmpty()) {
                                                uploading = true
                                                showProgress()
                                                // For an image the cropped file is uploaded; for a
                                                // video the thumbnail saved under the same name goes
                                                // with the video file from videoPath.
                                                if (itemType == 0) {
                                                    val tablonPhotoImgFilePath = File(
                                                        Environment.getExternalStorageDirectory()
                                                            .toString() + File.separator + "appmedia",
                                                        "tablon_photo.jpg"
                                                    )
                                                    uploadImage(
                                                        "https://app.tablon-host.example/api/v2019/method/tablon.uploadImg.inc.php",
                                                        tablonPhotoImgFilePath
                                                    )
                                                } else {
                                                    val tablonPhotoImgFilePath = File(
                                                        Environment.getExternalStorageDirectory()
                                                            .toString() + File.separator + "appmedia",
                                                        "tablon_photo.jpg"
                                                    )
                                                    val tablonVideoImgFilePath = File(videoPath!!)
                                                    uploadImageAndVideo(
                                                        "https://app.tablon-host.example/api/v2019/method/tablon.uploadVideo.inc.php",
                                                        tablonPhotoImgFilePath,
                                                        tablonVideoImgFilePath
                                                    )
                                                }
                                            } else {
                                                // Without media the field is cleared and the post is
                                                // sent at once; comment already holds the text, and
                                                // failPosting puts it back.
                                                commentEdit!!.setText("")
                                                postTablon()
                                                sDialog.dismiss()
                                            }
                                        }
                                    successDialog.setCancelable(false)
                                    successDialog.show()
                                }
                                .setCancelClickListener { dialog: SweetAlertDialog -> dialog.dismiss() }
                            sweetAlertDialog.show()
                        }
                    } else {
                        val toastError = Toast.makeText(
                            activity,
                            "El texto del tablón debe tener un valor.",
                            Toast.LENGTH_SHORT
                        )
                        toastError.setGravity(Gravity.CENTER, 0, 0)
                        toastError.show()
                    }
                } else {
                    val toastError = Toast.makeText(
                        activity,
                        getText(R.string.msg_network_error),
                        Toast.LENGTH_SHORT
                    )
                    toastError.setGravity(Gravity.CENTER, 0, 0)
                    toastError.show()
                }
                return true
            }
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1001 returns a chosen video; its file path is read from the media store's DATA
        // column of the returned URI.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            val selectedImage = data!!.data
            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
            val contentResolver = activity!!.contentResolver
            val cursor = contentResolver.query(
                selectedImage!!, filePathColumn, null, null,
                null
            )
            // videoPath becomes null when the query gives no cursor, no row or no path, and then
            // nothing is attached.
            videoPath = if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the column is missing, and the exception leaves
                // this method.
                val columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0])
                cursor.getString(columnIndex)
            } else null
            cursor?.close()
            // The elvis return leaves onActivityResult when no path was found, so nothing below
            // runs.
            val file = File(videoPath ?: return)
            // A file longer than this limit is refused with a toast, and the current attachment
            // stays as it was.
            if (file.length() > 7340035L) {
                Toast.makeText(activity, getString(R.string.msg_video_too_large), Toast.LENGTH_SHORT)
                    .show()
            } else {
                if (videoPath != null) {
                    // The thumbnail is copied through an identity matrix and saved as
                    // tablon_photo.jpg, replacing any previous image.
                    val thumb = ThumbnailUtils.createVideoThumbnail(
                        videoPath!!,
                        MediaStore.Video.Thumbnails.MINI_KIND
                    )
                    val matrix = Matrix()
                    val bmThumbnail = Bitmap.createBitmap(
                        thumb!!, 0, 0, thumb.width, thumb.height,
                        matrix, true
                    )
                    imagePath = ImageFileUtils.saveBitmapToFile(
                        activity,
                        bmThumbnail,
                        "tablon_photo.jpg"
                    )
                    // imagePath is set to the fixed appmedia path, the same value saveBitmapToFile
                    // returns for this file name.
                    imagePath =
                        Environment.getExternalStorageDirectory().toString() + File.separator + "appmedia" + File.separator + "tablon_photo.jpg"
                    mChoicePostImg.setImageURI(Uri.fromFile(File(imagePath!!)))
                    // Marks the attachment as video so the post uses the video endpoint and sends
                    // videoPath too.
                    itemType = 1
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Code 3 returns a chosen image URI that goes to the cropper; the crop result comes
            // back with code 100.
            if (data == null) {
                return
            } else {
                // CropImage builds the crop activity intent; its title is set before the intent is
                // started.
                startActivityForResult(
                    CropImage.activity(data.data)
                        .setActivityTitle("Editar Imagen")
                        .getIntent(context!!),
                    100
                )
            }
        } else if (requestCode == 100) {
            // The crop result is parsed even when cancelled, but the file work happens only on
            // RESULT_OK.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val selectedImage = result.uri
                // The cropped image is first written at full quality, then decoded again smaller
                // and written over the same file.
                imagePath = ImageFileUtils.saveUriToFile(
                    activity, selectedImage,
                    "tablon_photo.jpg"
                )
                try {
                    val path = imagePath
                    var b: Bitmap? = null
                    try {
                        //Decode image size
                        val o = BitmapFactory.Options()
                        // The first pass reads only the dimensions, so no pixels are allocated.
                        o.inJustDecodeBounds = true
                        BitmapFactory.decodeFile(path, o)
                        val orgWidth = o.outHeight
                        val orgHeight = o.outWidth
                        var scale = 1
                        // Above 512 in either dimension, both ratios to 512 are rounded and the
                        // smaller one is used. For orgWidth 2048 and orgHeight 1024 the ratios are
                        // 4 and 2, so scale is 2 and the estimated size is 1024 × 512 × 4 =
                        // 2,097,152 bytes.
                        if (orgWidth > 512 || orgHeight > 512) {
                            scale = Math.round(orgWidth / 512.toFloat())
                            val scaleHeight = Math.round(orgHeight / 512.toFloat())
                            if (scale >= scaleHeight) scale = scaleHeight
                        }
                        //Decode with inSampleSize
                        o.inSampleSize = scale
                        o.inJustDecodeBounds = false

                        //Check the available memory size before allocating pix for Bitmap
                        val size = orgWidth / scale * (orgHeight / scale) * 4
                        // Pixels are decoded only when the runtime reports more free memory than
                        // that estimate; otherwise b stays null, b!! throws, the empty catch
                        // swallows it and the full-quality file from saveUriToFile is kept.
                        if (Runtime.getRuntime().freeMemory() > size) {
                            b = BitmapFactory.decodeFile(path, o)
                        }
                        // The smaller bitmap overwrites tablon_photo.jpg at quality 90.
                        val filePath = File(
                            Environment.getExternalStorageDirectory()
                                .toString() + File.separator + "appmedia",
                            "tablon_photo.jpg"
                        )
                        //Now b have scaled bitmap image, store it in out stream
                        val out = FileOutputStream(filePath)
                        b!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
                        out.flush()
                        out.close()
                    } catch (e: Exception) {
                    }
                    // Whatever happened above, imagePath points at the fixed file, the preview
                    // shows it and the item is marked as an image.
                    imagePath =
                        Environment.getExternalStorageDirectory().toString() + File.separator + "appmedia" + File.separator + "tablon_photo.jpg"
                    mChoicePostImg.setImageURI(Uri.fromFile(File(imagePath!!)))
                    itemType = 0 //image
                } catch (e: Exception) {
                    return
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            // Code 5 uses pendingUri instead of the intent data and, like code 3, sends it to the
            // cropper with code 100.
            startActivityForResult(
                CropImage.activity(pendingUri)
                    .setActivityTitle("Editar Imagen")
                    .getIntent(context!!),
                100
            )
        }
    }

    /**
     * The picker is shown through the activity's fragment manager under the tag
     * alert_dialog_image_choose.
     */
    private fun showImageChooser() {
        val ft = activity!!.fragmentManager
        val newFragment: MediaPickerDialog = MediaPickerDialog()
        newFragment.show(ft, "alert_dialog_image_choose")
    }

    /**
     * Sends the post itself; it runs either right after the confirmation or from an upload
     * response, and the URL fields stay empty when no upload ran or the upload reported an error.
     */
    fun postTablon() {
        val urlPostTablon = "https://app.tablon-host.example/api/v2019/method/tablon.new.inc.php"
        val myTablonPost: ApiRequest = object : ApiRequest(urlPostTablon,
            Response.Listener<Any?> { response: Any? ->
                val jsonObject = response as JSONObject
                // Starting at true means a reply whose error flag cannot be read is treated as a
                // failure.
                var isError = true
                try {
                    isError = jsonObject.getBoolean("error")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // Only a reply without the error flag ends the screen with RESULT_OK and the
                    // added message; an error flag or unparsable JSON keeps it open with an error.
                    if (isError) failPosting() else finishPosting()
                }
            },
            Response.ErrorListener { error: VolleyError? -> failPosting() }
        ) {
            // Every value is read when Volley builds the request body, so changes made before the
            // send are included.
            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["accountId"] =
                    App.get().authorizeResponse.accountId.toString()
                params["accessToken"] =
                    App.get().authorizeResponse.accessToken
                params["accessMode"] = postMode.toString()
                params["itemType"] = itemType.toString()
                params["comment"] = comment
                params["imgUrl"] = imageUrl
                params["videoUrl"] = videoUrl
                params["originImgUrl"] = originImageUrl
                params["previewImgUrl"] = previewImageUrl
                // Anonymity is sent as 1 or 0 from the checkbox.
                val isAnonym = if (anonymCheckBox!!.isChecked) 1 else 0
                params["isAnonym"] = isAnonym.toString()
                // This position was checked against categoriesList in onOptionsItemSelected before
                // the post could start.
                val category = categoriesList[categorySpinner!!.selectedItemPosition]
                params["categoryId"] = category.categoryId.toString()
                params["allowTablonComments"] = allowComment.toString()
                return params
            }
        }
        // The app-wide retry policy is applied before the post is queued.
        App.applyDefaultRetryPolicy(myTablonPost)
        App.get().addRequest(myTablonPost)
    }

    /**
     * This ends the activity once the post went through, so the caller receives RESULT_OK.
     */
    fun finishPosting() {
        // Clearing uploading means a rebuilt view will not show progress again.
        uploading = false
        dismissProgress()
        val intent = Intent()
        // The result is set before finish so the calling activity receives RESULT_OK.
        activity!!.setResult(Activity.RESULT_OK, intent)
        Toast.makeText(activity, getText(R.string.msg_item_added), Toast.LENGTH_SHORT).show()
        activity!!.finish()
    }

    /**
     * A post or upload that failed leaves the screen open with the text, so it can be sent again.
     */
    fun failPosting() {
        uploading = false
        dismissProgress()
        // The text comes back from the comment field, which still holds what was trimmed and sent.
        commentEdit!!.setText(comment)
        Toast.makeText(activity, getText(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
    }

    /**
     * Uploads one image as a multipart form with the account id and access token; returns true
     * once the call is queued and false when building the request throws.
     */
    private fun uploadImage(serverURL: String, tablonProfileImg: File): Boolean? {
        val client = OkHttpClient()
        try {
            val requestBody: RequestBody = MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(
                    "uploaded_file", tablonProfileImg.name,
                    RequestBody
                        .create(MediaType.parse("text/csv"), tablonProfileImg)
                )
                .addFormDataPart("accountId", App.get().authorizeResponse.accountId.toString())
                .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
                .build()
            val request: Request = Request.Builder()
                .url(serverURL)
                .addHeader("Accept", "application/json;")
                .post(requestBody)
                .build()
            // The callback runs on a background thread, which is why the failure path moves
            // failPosting to the UI thread; activity?. skips it when the fragment is detached.
            client.newCall(request)
                .enqueue(object : Callback {
                    // On a network failure no post is sent, and the failure is shown.
                    override fun onFailure(request: Request, e: IOException) {
                        uploading = false
                        dismissProgress()
                        activity?.runOnUiThread { failPosting() }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(response: com.squareup.okhttp.Response) {
                        // postTablon runs in finally, so the post is sent even if the reply is an
                        // error or cannot be parsed, in which case the image URL fields keep their
                        // previous values.
                        val result: JSONObject
                        val jsonData = response.body().string()
                        try {
                            result = JSONObject(jsonData)
                            val isError = result.getBoolean("error")
                            if (!isError) {
                                // The three returned URLs are stored in the fields that postTablon
                                // sends as originImgUrl, imgUrl and previewImgUrl.
                                originImageUrl = result.getString("originPhotoUrl")
                                imageUrl = result.getString("normalPhotoUrl")
                                previewImageUrl = result.getString("previewPhotoUrl")
                            }
                        } catch (ex: Throwable) {
                        } finally {
                            postTablon()
                        }
                    }
                })
            // The caller ignores this result; a failure is reported through the callback.
            return true
        } catch (e: Exception) {
            // A request that cannot be built stops the progress and the upload state, but nothing
            // is shown to the user and no post is sent.
            uploading = false
            dismissProgress()
            return false
        }
    }

    /**
     * Same flow as uploadImage with a second file part for the video; the reply fills imageUrl and
     * videoUrl instead of the three photo URLs.
     */
    private fun uploadImageAndVideo(
        serverURL: String,
        tablonProfileImg: File,
        tablonProfileVideo: File
    ): Boolean? {
        val client = OkHttpClient()
        try {
            // The thumbnail goes in uploaded_file and the video in uploaded_video_file.
            val requestBody: RequestBody = MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addFormDataPart(
                    "uploaded_file", tablonProfileImg.name,
                    RequestBody
                        .create(MediaType.parse("text/csv"), tablonProfileImg)
                )
                .addFormDataPart(
                    "uploaded_video_file", tablonProfileVideo.name,
                    RequestBody
                        .create(MediaType.parse("text/csv"), tablonProfileVideo)
                )
                .addFormDataPart("accountId", App.get().authorizeResponse.accountId.toString())
                .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
                .build()
            val request: Request = Request.Builder()
                .url(serverURL)
                .addHeader("Accept", "application/json;")
                .post(requestBody)
                .build()
            // Failure handling matches uploadImage: progress stops and failPosting runs on the UI
            // thread.
            client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(request: Request, e: IOException) {
                        uploading = false
                        dismissProgress()
                        activity?.runOnUiThread { failPosting() }
                    }

                    @Throws(IOException::class)
                    override fun onResponse(response: com.squareup.okhttp.Response) {
                        val result: JSONObject
                        val jsonData = response.body().string()
                        try {
                            result = JSONObject(jsonData)
                            val isError = result.getBoolean("error")
                            if (!isError) {
                                // Only imageUrl and videoUrl are set here; originImageUrl and
                                // previewImageUrl keep whatever they held before.
                                imageUrl = result.getString("imgFileUrl")
                                videoUrl = result.getString("videoFileUrl")
                            }
                        } catch (ex: Throwable) {
                        } finally {
                            // As in uploadImage, the post follows the upload whether or not the
                            // reply parsed.
                            postTablon()
                        }
                    }
                })
            return true
        } catch (e: Exception) {
            uploading = false
            dismissProgress()
            return false
        }
    }

    /**
     * Shared helpers that store images in the appmedia folder on external storage; both are called
     * as ImageFileUtils from this fragment.
     */
    companion object ImageFileUtils {
        /**
         * Returns null when the URI has no authority or cannot be opened; otherwise returns the
         * path saveBitmapToFile gives back.
         */
        fun saveUriToFile(context: Context?, uri: Uri, fileName: String): String? {
            var path: String? = null
            // A URI without an authority is skipped, so no file is written and null is returned.
            if (uri.authority != null) {
                var stream: InputStream? = null
                try {
                    stream = context!!.contentResolver.openInputStream(
                        uri
                    ) // here get an input stream from "content:"
                    // The whole image is decoded at full size before it is saved.
                    val bmp = BitmapFactory.decodeStream(stream)

                    path = saveBitmapToFile(context, bmp, fileName)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } finally {
                    if (stream != null) {
                        try {
                            stream.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            return path
        }

        /**
         * Creates the folder when it is missing, writes the bitmap as JPEG at quality 100 and
         * returns the folder path plus fileName.
         */
        fun saveBitmapToFile(context: Context?, inImage: Bitmap, fileName: String): String {
            var images_folder = File(
                Environment.getExternalStorageDirectory()
                    .toString() + File.separator + "appmedia"
            )
            // mkdirs also creates missing parent folders.
            if (!images_folder.exists()) {
                images_folder.mkdirs()
            }
            images_folder = File(images_folder, fileName)
            try {
                // The same file name replaces any earlier file, so each attachment overwrites the
                // previous one.
                val stream: OutputStream = FileOutputStream(images_folder)
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                stream.flush()
                stream.close()
            } catch (e: FileNotFoundException) {
                Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT)
                    .show()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // This path is returned even when writing failed; a missing file shows a toast and
            // other write errors are only printed.
            return Environment.getExternalStorageDirectory()
                .toString() + File.separator + "appmedia" + File.separator + fileName
        }
    }

    /**
     * Emoji icon: the popup is closed and tapping the button opens it.
     */
    private fun setEmojiIcon() {
        mEmojiBtn.setBackgroundResource(R.drawable.ic_emoji)
    }

    private fun setKeyboardIcon() {
        mEmojiBtn.setBackgroundResource(R.drawable.ic_keyboard)
    }

    /**
     * Dismissing the popup also triggers its dismiss listener, which resets the icon.
     */
    private fun hideEmojiPopup() {
        emojiPopup.dismiss()
    }
}
