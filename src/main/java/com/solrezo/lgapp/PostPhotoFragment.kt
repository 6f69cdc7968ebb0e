/*
 * Lets the user pick an image or video, stages it as one JPEG in the photoapp folder on external
 * storage, and publishes it with a comment in two steps. Media choice runs through permission
 * checks, MediaPickerDialog and the cropper in onActivityResult, which set imagePath and itemType
 * and show a preview. On post, uploadPhoto or uploadPhotoAndVideo sends the files as a multipart
 * form, stores the returned URLs in the public fields, and only then calls uploadPost.
 * uploadPost's parameters read those fields. The uploading flag and the retained instance keep the
 * progress dialog showing across view recreation until the request ends or fails.
 */
package com.solrezo.lgapp

import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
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
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.facebook.FacebookSdk
import com.google.android.material.snackbar.Snackbar
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.constants.BooleanFlags
import com.solrezo.lgapp.dialog.MediaPickerDialog
import com.solrezo.lgapp.util.ApiRequest
import cn.pedant.SweetAlert.SweetAlertDialog
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import com.squareup.okhttp.Response
import com.theartofdev.edmodo.cropper.CropImage
import com.vanniktech.emoji.EmojiEditText
import com.vanniktech.emoji.EmojiImageView
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.EmojiPopup
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.one.EmojiOneProvider
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one pending post at a time: imagePath and itemType describe the chosen media, and the URL
 * fields are filled by the upload callbacks and read back when uploadPost builds its parameters.
 */
class PostPhotoFragment : Fragment(), BooleanFlags {

    private lateinit var commentEdit: EmojiEditText
    private lateinit var choicePostImg: ImageView
    private lateinit var emojiBtn: ImageView
    /**
     * Built in onCreateView from the root view, so the listeners that use it must not run before
     * the view exists.
     */
    lateinit var emojiPopup: EmojiPopup

    /**
     * Read only by the request code 5 branch of onActivityResult, which hands it to the cropper;
     * this class never assigns it.
     */
    var cropImageUri: Uri? = null
    private var progressDialog: ProgressDialog? = null

    /**
     * 0 means an image post and 1 means a video post with a thumbnail image. The pick branches and
     * the remove dialog set it, and the post action uses it to choose the upload path; it is also
     * sent as itemType.
     */
    private var itemType: Int = 0
    /**
     * True from a post tap until the upload or post request ends or fails. onCreateView reopens
     * the progress dialog when it is true, so a rebuilt view still shows the pending upload.
     */
    private var uploading: Boolean? = false
    /**
     * Set to 1 or 0 by the answer in the marking dialog and sent as isTinder. Video posts skip the
     * dialog and send whatever value the last answer left, 0 by default.
     */
    private var imageForTinder = 0

    /**
     * Private and never reassigned in this class, so accessMode is always sent as 0.
     */
    private var postMode: Int = 0
    var comment = ""
    var imgUrl = ""
    var videoUrl = ""
    var originImgUrl = ""
    var previewImgUrl = ""
    /**
     * postArea through postLng are sent as they stand; this class never writes them, so they stay
     * empty unless other code sets them.
     */
    var postArea = ""
    var postCountry = ""
    var postCity = ""
    var postLat = ""
    var postLng = ""
    /**
     * The empty string means no media is chosen, and the click handler relies on it never being
     * null. After a successful pick, both pick branches overwrite it with the fixed
     * photoapp/photo.jpg path.
     */
    private var imagePath: String? = ""
    /**
     * Taken from the MediaStore DATA column of the picked video; it stays null when the query
     * returns no row.
     */
    private var videoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The emoji provider must be installed before the emoji views in the layout are inflated
        // in onCreateView.
        EmojiManager.install(EmojiOneProvider())
        // Keeping the instance across configuration changes keeps imagePath, itemType, the URLs
        // and uploading while only the view is rebuilt.
        retainInstance = true

        setHasOptionsMenu(true)

        // Created once, bound to the activity present at creation time; showProgress and
        // hideProgress assume it is non-null.
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(getString(R.string.msg_loading))
        progressDialog!!.setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_add_photo, container, false)

        // The title also serves as the character counter in onTextChanged, so it starts from the
        // plain screen title.
        activity!!.title = getString(R.string.title_activity_new_photo)

        // Restores the progress dialog if an upload was started before the view was recreated.
        if (uploading!!) {
            showProgress()
        }

        commentEdit = rootView.findViewById(R.id.commentEdit)
        choicePostImg = rootView.findViewById(R.id.choicePostImg)
        emojiBtn = rootView.findViewById(R.id.emojiBtn)

        choicePostImg.setOnClickListener(View.OnClickListener {
            // With no media chosen, a tap checks the storage permission and then opens the
            // chooser. With media chosen, a tap offers to remove it.
            if (imagePath!!.isEmpty()) {
                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Both branches request the permission with code 1, which
                    // onRequestPermissionsResult matches to open the chooser once access is
                    // granted.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            activity!!, "android.permission.WRITE_EXTERNAL_STORAGE"
                        )
                    ) {
                        ActivityCompat.requestPermissions(
                            activity!!, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                            1
                        )
                    } else {
                        // No explanation needed; request the permission
                        ActivityCompat.requestPermissions(
                            activity!!, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"),
                            1
                        )
                    }
                } else {
                    showImageChooser()
                }
            } else {
                // Removing resets the preview, clears imagePath and sets itemType to 0. videoPath
                // is left as it was but is ignored, because the post action reads it only when
                // itemType is 1.
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.action_remove))
                builder.setMessage(getString(R.string.label_delete_item))
                builder.setCancelable(true)
                builder.setNeutralButton(getString(R.string.action_cancel), CancelDialogListener)
                builder.setPositiveButton(
                    getString(R.string.action_remove)
                ) { dialog, _ ->
                    choicePostImg.setImageResource(R.drawable.ic_action_camera)
                    imagePath = ""
                    dialog.cancel()
                    itemType = 0
                }
                builder.show()
            }
        })

        // Closing the soft keyboard also dismisses the popup, and any dismissal puts the emoji
        // icon back on the button.
        emojiPopup = EmojiPopup.Builder.fromRootView(rootView)
            .setOnEmojiClickListener(EmojiClickListener)
            .setOnSoftKeyboardCloseListener(object : com.vanniktech.emoji.listeners.OnSoftKeyboardCloseListener {
                override fun onKeyboardClose() {
                    emojiPopup.dismiss()
                }
            })
            .setOnEmojiPopupDismissListener(object : com.vanniktech.emoji.listeners.OnEmojiPopupDismissListener {
                override fun onEmojiPopupDismiss() {
                    setEmojiIcon()
                }
            })
            .setOnEmojiBackspaceClickListener(EmptyViewClickListener)
            .build(commentEdit)

        commentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val charCount = charSequence.length
                // The title counts down from 140. For example, 25 characters show 115, and 150
                // characters show -10. This method does not limit the text.
                if (charCount == 0) {
                    activity!!.title = getString(R.string.title_activity_new_photo)
                } else {
                    activity!!.title = (140 - charCount).toString()
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        emojiBtn.setOnClickListener {
            // The icon shows the state the popup will have after the toggle below: closing it
            // shows the emoji icon, and opening it shows the keyboard icon.
            if (emojiPopup.isShowing) {
                setEmojiIcon()
            } else {
                setKeyboardIcon()
            }

            emojiPopup.toggle()
        }

        commentEdit.setOnKeyListener(View.OnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    // Back closes the emoji popup first if it is open, and only otherwise goes
                    // back in the activity. Returning true consumes the key down event. Every
                    // other key falls through to false.
                    KeyEvent.KEYCODE_BACK -> {
                        if (emojiPopup.isShowing) {
                            dismissEmojiPopup()
                        } else {
                            activity!!.onBackPressed()
                        }

                        return@OnKeyListener true
                    }
                }
            }

            false
        })

        return rootView
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults array, as when the request is interrupted, matches neither
            // branch and does nothing.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageChooser()
            } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial with no rationale to show means the system will not ask again, so the
                // only way left is the app settings screen, offered through the Snackbar action.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!, "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                ) {
                    // Offer a button that opens the app settings where the
                    // permission can be granted.
                    Snackbar.make(
                        view!!,
                        getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG
                    )
                        .setAction(
                            getString(R.string.action_settings),
                            OpenSettingsListener(this@PostPhotoFragment)
                        )
                        .show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Dismisses the dialog with the old view. uploading is left unchanged, so the next
        // onCreateView shows it again if the upload is still running.
        hideProgress()
    }

    private fun showProgress() {
        // The guard makes repeated calls harmless, which matters because onCreateView and the post
        // action can both call it.
        if (!progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    protected fun hideProgress() {
        if (progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Only the post item is handled. It returns true even when the post is blocked by a
        // missing network connection or missing media.
        if (id == R.id.action_post) {
            if (App.get().isNetworkConnected) {
                // The trim removes every leading and trailing character up to and including the
                // space, so control characters go as well as blanks.
                comment = commentEdit.text!!.toString().trim { it <= ' ' }
                if (imagePath != null && imagePath!!.isNotEmpty()) {
                    // The flag and the progress dialog are set before the marking dialog, so the
                    // progress stays up while the user answers.
                    uploading = true
                    showProgress()
                    if (itemType == 0) {
                        // Image posts first ask whether to mark the photo. Both answers upload the
                        // same file and differ only in imageForTinder.
                        val pDialog = SweetAlertDialog(activity!!, SweetAlertDialog.WARNING_TYPE)
                        pDialog.setTitleText("Marcar para ¡Flechazos!")
                        pDialog.setContentText(
                            "Deseas marcar esta foto para que aparezca en ¡Flechazos!?\n\nRecuerda que es obligatorio que sea una foto en la cual se te vea la cara.\nEn caso contraro será retirada y si se reitera el comportamiento puede conllevar baneo."
                        )
                        pDialog.setConfirmText("Sí")
                        pDialog.setCancelText("No")

                        pDialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sDialog: SweetAlertDialog) {
                                sDialog.dismissWithAnimation()
                                imageForTinder = 1
                                // The upload reads the fixed photoapp/photo.jpg file, the same
                                // file the pick branches write.
                                val path = Environment.getExternalStorageDirectory().toString() + File.separator +
                                        "photoapp"
                                val newImgFile = File(path, "photo.jpg")

                                uploadPhoto("https://app.example/api/v2019/method/photos.uploadImg.inc.php",
                                    newImgFile)
                            }
                        })

                        pDialog.setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                            override fun onClick(sDialog: SweetAlertDialog) {
                                sDialog.dismissWithAnimation()
                                imageForTinder = 0

                                val path = Environment.getExternalStorageDirectory().toString() + File.separator +
                                        "photoapp"
                                val newImgFile = File(path, "photo.jpg")

                                uploadPhoto("https://app.example/api/v2019/method/photos.uploadImg.inc.php",
                                    newImgFile)
                            }
                        })

                        pDialog.show()
                    } else {
                        // Video posts send the thumbnail JPEG together with the video file found
                        // at videoPath.
                        val path = Environment.getExternalStorageDirectory().toString() + File.separator +
                                "photoapp"
                        val newImgFile = File(path, "photo.jpg")
                        val newVideoFile = File(videoPath)

                        uploadPhotoAndVideo("https://app.example/api/v2019/method/video.upload.inc.php",
                            newImgFile, newVideoFile)
                    }
                } else {
                    // Reached when no media has been picked yet, or after it has been removed.
                    val toast = Toast.makeText(activity, getString(R.string.msg_enter_photo), Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            } else {
                val toast = Toast.makeText(activity, getString(R.string.msg_network_error), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }

            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // pickVideoRequest handles a picked video. Codes 3 and 5 start the cropper, from the
        // returned data URI and from cropImageUri respectively. cropRequest receives the cropped
        // image.
        if (requestCode == pickVideoRequest && resultCode == resultOk) {
            val selectedVideo = data!!.data

            // The DATA column gives a file system path, which File, the size check and the
            // thumbnail call below need.
            val filePathColumn = arrayOf<String>(MediaStore.Video.Media.DATA)

            val contentResolver = activity!!.contentResolver
            val cursor = contentResolver.query(
                selectedVideo!!,
                filePathColumn, null, null, null
            )
            var filePath: String? = null

            if (cursor!!.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                filePath = cursor.getString(columnIndex)
            }
            cursor.close()
            videoPath = filePath

            // A video over 7340035 bytes is refused with a toast, and imagePath and itemType keep
            // their previous values. The null check comes first, so File is never built from null
            // here.
            if (videoPath != null && File(videoPath).length() > 7340035) {
                Toast.makeText(activity, getString(R.string.msg_video_too_large), Toast.LENGTH_SHORT).show()
            } else {
                if (videoPath != null) {
                    val bmThumbnail = ThumbnailUtils.createVideoThumbnail(
                        videoPath,
                        MediaStore.Images.Thumbnails.MINI_KIND
                    )

                    // An identity matrix makes createBitmap return a same-sized copy of the
                    // thumbnail.
                    val matrix = Matrix()

                    val scaledBitmap = Bitmap.createBitmap(
                        bmThumbnail, 0, 0, bmThumbnail.width,
                        bmThumbnail.height, matrix, true
                    )

                    imagePath = ImageSaver.saveBitmap(activity, scaledBitmap, "photo.jpg")
                    // saveBitmap returns this same path, so the assignment above is replaced by an
                    // equal value.
                    imagePath = Environment.getExternalStorageDirectory()
                        .toString() + File.separator + "photoapp" + File.separator + "photo.jpg"

                    choicePostImg.setImageURI(Uri.fromFile(File(imagePath)))

                    // Marks the post as a video, so the post action takes the uploadPhotoAndVideo
                    // path.
                    itemType = 1
                }
            }
        } else if (requestCode == 3 && resultCode == resultOk) {
            if (data == null) return
            val result = CropImage.activity(data.data).setActivityTitle("Editar Imagen")
                    .getIntent(context!!)
            // The crop activity is started on the activity with cropRequest, so its result comes
            // back under that code.
            activity!!.startActivityForResult(result, cropRequest)
        } else if (requestCode == cropRequest) {
            // The crop result is read before the result code is checked, but it is used only when
            // the crop succeeded.
            val result = CropImage.getActivityResult(data)
            if (resultCode == resultOk) {
                val resultUri = result.uri
                // Writes the cropped image at full JPEG quality into photo.jpg. The block below
                // then downsamples that file in place.
                imagePath = ImageSaver.saveImageFromUri(activity, resultUri, "photo.jpg")

                try {
                    try {
                        val options = BitmapFactory.Options()
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels.
                        options.inJustDecodeBounds = true
                        var bmp: Bitmap? = null

                        BitmapFactory.decodeFile(imagePath, options)

                        val actualHeight = options.outHeight
                        val actualWidth = options.outWidth

                        val maxHeight = 512
                        val maxWidth = 512

                        var scale = 1

                        // scale is the rounded height ratio, lowered to the width ratio when that
                        // one is smaller. For example, a 3000x4000 crop gives round(7.81) = 8 and
                        // round(5.86) = 6, so scale is 6. An image no larger than 512 on either
                        // side keeps scale 1.
                        if (actualHeight > maxHeight || actualWidth > maxWidth) {
                            scale = Math.round(actualHeight / maxHeight.toFloat())
                            val widht = Math.round(actualWidth / maxWidth.toFloat())

                            if (scale >= widht) {
                                scale = widht
                            }
                        }

                        // BitmapFactory rounds inSampleSize down to a power of two, so a scale of
                        // 6 decodes at one quarter per side.
                        options.inSampleSize = scale
                        options.inJustDecodeBounds = false
                        // Worked example for a 1536x2048 crop: scale is 3, so pixelCount is (2048 /
                        // 3) * (1536 / 3) = 682 * 512 = 349184 pixels and byteCount is 1396736
                        // bytes, at 4 bytes per pixel.
                        var pixelCount = actualHeight / scale * (actualWidth / scale)
                        var byteCount = pixelCount * 4

                        // The full decode runs only when the estimate fits in the heap's current
                        // free memory. Otherwise bmp stays null, the bmp!! below throws into the
                        // catch before the file is opened, and the file already written by
                        // saveImageFromUri stays as it is.
                        if (Runtime.getRuntime().freeMemory() > byteCount) {
                            bmp = BitmapFactory.decodeFile(imagePath, options)
                        }

                        val decoded = bmp!!
                        val file = File(
                            Environment.getExternalStorageDirectory().toString() + File.separator
                                    + "photoapp", "photo.jpg"
                        )
                        // Overwrites the same photo.jpg it just read, at JPEG quality 90.
                        val outStream = FileOutputStream(file)
                        decoded.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
                        outStream.flush()
                        outStream.close()
                    } catch (e: Exception) {
                    }

                    // The path is set whether or not the downsampling succeeded, so the preview
                    // shows whatever file is at that location.
                    imagePath = Environment.getExternalStorageDirectory().toString() + File.separator +
                            "photoapp" + File.separator + "photo.jpg"

                    choicePostImg.setImageURI(Uri.fromFile(File(imagePath)))

                    // A cropped image always makes this an image post, which replaces any earlier
                    // video choice.
                    itemType = 0
                } catch (e: Exception) {
                }

            }
        } else if (requestCode == 5 && resultCode == resultOk) {
            val result = CropImage.activity(cropImageUri).setActivityTitle("Editar Imagen")
                    .getIntent(context!!)
            activity!!.startActivityForResult(result, cropRequest)
        }
    }

    /**
     * One shared listener that only closes the dialog; it holds no reference to the fragment.
     */
    private object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.cancel()
        }
    }

    fun showImageChooser() {
        // The dialog is shown through the activity's framework fragment manager under a fixed tag.
        MediaPickerDialog().show(activity!!.fragmentManager,
            "alert_dialog_image_choose")
    }

    object ImageSaver {
        /**
         * Decodes the URI's content into a bitmap and hands it to saveBitmap. It returns null when
         * the URI has no scheme or the stream cannot be opened.
         */
        fun saveImageFromUri(context: Context?, uri: Uri, fileName: String): String? {
            // A URI with no scheme gives null, and nothing is written.
            if (uri.scheme == null) {
                return null
            }

            var inputStream: InputStream? = null

            try {
                inputStream = context!!.contentResolver.openInputStream(uri)
                val bitmap = BitmapFactory.decodeStream(inputStream)
                return saveBitmap(context, bitmap, fileName)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } finally {
                // The stream is closed whether decoding succeeded or not. A failed close is only
                // logged.
                try {
                    if(inputStream != null) {
                        inputStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return null
        }

        /**
         * Every call writes to the same photoapp folder, so saving the same file name replaces the
         * previous image.
         */
        fun saveBitmap(context: Context?, inImage: Bitmap, filename: String): String {
            val folderName = "photoapp"
            val path = Environment.getExternalStorageDirectory().toString() + File.separator + folderName

            val directory = File(path)

            // mkdirs creates the missing parents too. Its result is not checked, so a failure
            // shows up as the FileNotFoundException below.
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val newFile = File(directory, filename)

            try {
                val outStream = FileOutputStream(newFile)
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.flush()
                outStream.close()
            } catch (e: FileNotFoundException) {
                // A file that cannot be opened gives a toast, and the method still returns the
                // path below.
                Toast.makeText(context, "Error occured. Please try again later.", Toast.LENGTH_SHORT).show()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // The returned path is built from the name alone, so callers get it even when the
            // write failed.
            return Environment.getExternalStorageDirectory().toString() + File.separator +
                    "photoapp" + File.separator + filename
        }
    }

    /**
     * Sends the post itself through the app's Volley queue. It is called only from the upload
     * callbacks, after the URL fields have been filled.
     */
    fun uploadPost() {
        val jsonReq = object : ApiRequest("https://app.example/api/v2019/method/photos.new.inc.php",
            com.android.volley.Response.Listener<JSONObject> { response ->
                var error = true
                try {
                    // Only a reply whose error flag is false ends in finishWithSuccess, which
                    // closes the screen. Any other reply, like a failed request, leaves the screen
                    // open with an error so the user can tap post again.
                    error = response.getBoolean("error")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    if (error) {
                        uploading = false
                        hideProgress()
                        Toast.makeText(activity, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
                    } else {
                        finishWithSuccess()
                    }
                }
            }, com.android.volley.Response.ErrorListener {
                uploading = false
                hideProgress()
                Toast.makeText(activity, getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show()
            }) {

            // Volley reads these parameters when it builds the request body, so they carry the
            // field values at send time.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("accountId", App.get().authorizeResponse.accountId.toString())
                params.put("accessToken", App.get().authorizeResponse.accessToken)
                params.put("accessMode", postMode.toString())
                params.put("itemType", itemType.toString())
                params.put("comment", comment)
                params.put("imgUrl", imgUrl)
                params.put("videoUrl", videoUrl)
                params.put("originImgUrl", originImgUrl)
                params.put("previewImgUrl", previewImgUrl)
                params.put("postArea", postArea)
                params.put("postCountry", postCountry)
                params.put("postCity", postCity)
                params.put("postLat", postLat)
                params.put("postLng", postLng)
                params.put("isTinder", imageForTinder.toString())
                return params
            }
        }

        App.applyDefaultRetryPolicy(jsonReq)
        App.get().addRequest(jsonReq)
    }

    /**
     * This runs when the server has accepted the post. It reports success and closes the host
     * activity.
     */
    fun finishWithSuccess() {
        uploading = false
        hideProgress()
        val intent = Intent()
        activity!!.setResult(resultOk, intent)
        Toast.makeText(activity, getString(R.string.msg_item_added), Toast.LENGTH_SHORT).show()
        activity!!.finish()
    }

    fun uploadPhoto(serverURL: String, newFile: File): Boolean? {
        // The call is queued and the method returns at once, so true means only that the request
        // was queued. false comes only from an exception while the request is being built.
        val client = OkHttpClient()

        try {
            val requestBody = MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(
                    "uploaded_file",
                    newFile.name,
                    RequestBody.create(MediaType.parse("text/csv"), newFile)
                )
                .addFormDataPart(
                    "accountId",
                    App.get().authorizeResponse.accountId.toString()
                )
                .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
                .build()

            // OkHttp runs the callbacks below on its own dispatcher thread, not on the main
            // thread.
            val request = Request.Builder().url(serverURL).addHeader("Accept", "application/json;").post(requestBody).build()

            client.newCall(request).enqueue(object : Callback {
                // A transport failure only stops the progress. No message is shown, and the screen
                // stays open for another attempt.
                override fun onFailure(request: Request, e: IOException) {
                    uploading = false
                    hideProgress()
                }

                @Throws(IOException::class)
                override fun onResponse(response: Response) {
                    val jsonString = response.body().string()
                    var uploaded = false
                    try {
                        val uploadJsonObject = JSONObject(jsonString)
                        val error = uploadJsonObject.getBoolean("error")
                        if (!error) {
                            // These three URLs are what uploadPost sends as originImgUrl, imgUrl
                            // and previewImgUrl.
                            originImgUrl = uploadJsonObject.getString("originPhotoUrl")
                            imgUrl = uploadJsonObject.getString("normalPhotoUrl")
                            previewImgUrl = uploadJsonObject.getString("previewPhotoUrl")
                            uploaded = true
                        }
                    } catch (e: Throwable) {
                    } finally {
                        // The post goes out only with the URLs of this upload. When the server
                        // reports an error or the body is not JSON, the upload ends as a network
                        // failure does, and the screen stays open.
                        if (uploaded) {
                            uploadPost()
                        } else {
                            uploading = false
                            hideProgress()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            uploading = false
            hideProgress()
            return false
        }

        return true
    }

    private fun uploadPhotoAndVideo(serverURL: String, newImgFile: File, newVideoFile: File): Boolean? {
        // Works like uploadPhoto but adds the video as a second file part, and it reads different
        // keys from the reply.
        val client = OkHttpClient()

        try {
            val requestBody = MultipartBuilder().type(MultipartBuilder.FORM)
                .addFormDataPart(
                    "uploaded_file",
                    newImgFile.name,
                    RequestBody.create(MediaType.parse("text/csv"), newImgFile)
                )
                .addFormDataPart(
                    "uploaded_video_file",
                    newVideoFile.name,
                    RequestBody.create(MediaType.parse("text/csv"), newVideoFile)
                )
                .addFormDataPart(
                    "accountId",
                    App.get().authorizeResponse.accountId.toString()
                )
                .addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
                .build()

            val request = Request.Builder().url(serverURL).addHeader("Accept", "application/json;").post(requestBody).build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(request: Request, e: IOException) {
                    uploading = false
                    hideProgress()
                }

                @Throws(IOException::class)
                override fun onResponse(response: Response) {
                    val jsonString = response.body().string()
                    var uploaded = false
                    try {
                        val uploadJsonObject = JSONObject(jsonString)
                        val error = uploadJsonObject.getBoolean("error")
                        if (!error) {
                            // Only imgUrl and videoUrl are set here. originImgUrl and
                            // previewImgUrl keep whatever values they already held, empty unless
                            // an earlier photo upload filled them.
                            imgUrl = uploadJsonObject.getString("imgFileUrl")
                            videoUrl = uploadJsonObject.getString("videoFileUrl")
                            uploaded = true
                        }
                    } catch (e: Throwable) {
                    } finally {
                        // As in uploadPhoto, the post request is sent only after an accepted
                        // upload; on error or bad JSON the upload ends as a network failure does.
                        if (uploaded) {
                            uploadPost()
                        } else {
                            uploading = false
                            hideProgress()
                        }
                    }
                }
            })
        } catch (e: Exception) {
            uploading = false
            hideProgress()
            return false
        }

        return true
    }

    private fun setEmojiIcon() {
        emojiBtn.setBackgroundResource(R.drawable.ic_emoji)
    }

    private fun setKeyboardIcon() {
        emojiBtn.setBackgroundResource(R.drawable.ic_keyboard)
    }

    private fun dismissEmojiPopup() {
        emojiPopup.dismiss()
    }

    private object EmojiClickListener : com.vanniktech.emoji.listeners.OnEmojiClickListener {
        override fun onEmojiClick(emojiImageView: EmojiImageView, emoji: Emoji) {
        }
    }

    private object EmptyViewClickListener : OnEmojiBackspaceClickListener {
        override fun onEmojiBackspaceClick(view: View) {
        }
    }

    /**
     * Holds the fragment only to reach its activity and string resources when the Snackbar action
     * is tapped.
     */
    private class OpenSettingsListener internal constructor(private val fragment: PostPhotoFragment) : View.OnClickListener {

        override fun onClick(view: View) {
            // Build intent that loads the Settings for the app.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + fragment.activity!!.packageName))
            // Once the user navigates to the app details, they can grant
            // permissions in the Permissions section.
            fragment.activity!!.startActivityForResult(intent, 10001)
            Toast.makeText(FacebookSdk.getApplicationContext(),
                fragment.getString(R.string.label_grant_storage_permission),
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * pickVideoRequest and cropRequest must match the codes used to start the video picker and crop
     * activities. Request codes 3 and 5 are handled as literals in onActivityResult.
     */
    companion object {
        /**
         * Used both to test incoming results and as the result code that finishWithSuccess sets on
         * the activity.
         */
        private var resultOk = RESULT_OK
        private var cropRequest: Int = 100

        private var pickVideoRequest = 1001
    }
}
