/*
 * Collects the profile part of signup (birth date, country and city, sexual orientation, what the
 * user looks for, and a profile photo) and copies it into the hosting SignupActivity's signupData
 * before asking it to show step 2. initViews wires the screen. A date picker is limited to dates
 * at least 13 years back, and CountryLoader fills the country spinner. Each country choice builds
 * a new ProvinceLoader that refills the city spinner, and two more spinners list string-array
 * resources. The photo flow goes from a warning dialog to an image chooser and then to the
 * cropper. The cropped URI is resolved to a file path, and a downscaled JPEG is written to a fixed
 * file whose path becomes photoPath. Selection listeners keep the string fields current, and the
 * next button checks photoPath and the city list before reading them.
 */
package com.solrezo.lgapp.module.signup.fields.view

import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.Toast

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.core.GlideApp
import com.solrezo.lgapp.core.location.CountryLoader
import com.solrezo.lgapp.core.location.Country
import com.solrezo.lgapp.core.location.Province
import com.solrezo.lgapp.core.location.ProvinceLoader
import com.solrezo.lgapp.core.tabs.SpinnerHelper
import com.solrezo.lgapp.module.signup.activity.signup.view.SignupActivity
import com.solrezo.lgapp.module.signup.credentials.interactor.CredentialsInteractor
import com.solrezo.lgapp.module.signup.credentials.interactor.CredentialsInteractorImpl
import com.solrezo.lgapp.module.signup.credentials.presenter.CredentialsPresenter
import com.solrezo.lgapp.module.signup.credentials.presenter.CredentialsPresenterImpl
import com.solrezo.lgapp.util.FileUtils
import com.mikhaellopez.circularimageview.CircularImageView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

class SignupProfileFragment : BaseFragment(), SignupFieldsStep{

    /**
     * Created once per fragment instance; attached in onViewCreated and detached in onDestroy
     * rather than onDestroyView.
     */
    private var presenter : CredentialsPresenter<SignupFieldsStep, CredentialsInteractor> = CredentialsPresenterImpl(CredentialsInteractorImpl())
    /**
     * Replaced by a new ProvinceLoader on each country selection and left uninitialized until the
     * first one, which is why the next button checks isInitialized before reading it.
     */
    lateinit var cities : ProvinceLoader
    /**
     * Created in initViews. Its countryNames feed the country spinner and its countryIds are
     * indexed by that spinner's position, so both lists have to stay in the same order.
     */
    lateinit var countries : CountryLoader


    /**
     * Rebuilt on every click of the birth date field; the field only holds the latest dialog.
     */
    private lateinit var birthDatePicker : DatePickerDialog

    /**
     * Set in initViews to today's date minus 13 years and overwritten by BirthDateSetListener; the
     * month is stored counting from 1, as the text field shows it.
     */
    var birthYear : String = ""
    var birthMonth : String = ""
    var birthDay : String = ""

    var countryName = ""
    var cityName = ""

    /**
     * Both hold the selected spinner position as a string, e.g. "2" for the third entry, not the
     * entry's text.
     */
    var sexOrientation : String = ""
    var lookFor : String = ""
    /**
     * Absolute path of the saved JPEG, or empty while no photo has been saved; the next button
     * won't continue while it is blank.
     */
    var photoPath : String = ""

    /**
     * Shared by every alert from showAlert; its confirm button only dismisses the dialog.
     */
    private object ErrorAlertListener : SweetAlertDialog.OnSweetClickListener {
        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
            sweetAlertDialog.dismissWithAnimation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with the entered fields and the presenter, when the activity is
        // recreated for a configuration change.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.signup2_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter.attach(this)
        super.onViewCreated(view, savedInstanceState)

        App.get().hideKeyboardFromView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy()
    {
        // With retainInstance set, onDestroy runs when the fragment is really removed, not on a
        // configuration change, so the presenter stays attached across those.
        presenter.detach()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews() {

        // Stays visible until refreshCountries hides it, which happens only once a city list has
        // arrived.
        showProgressDialog()

        //Cogemos el año actual
        val cal = Calendar.getInstance()
        birthYear = ( cal[Calendar.YEAR] -13 ).toString()
        // Calendar.MONTH counts from 0, so March (2) is stored as "3".
        birthMonth = ( cal[Calendar.MONTH] + 1 ).toString()
        birthDay = ( cal[Calendar.DAY_OF_MONTH] ).toString()
        // cal is shared with the click listener and the date listener; each resets it to the
        // current time before using it.
        val dateSetListener = BirthDateSetListener(cal)

        //Cogemos la fecha de hoy y le restamos 13 años, en milisegundos
        var birthDate = DateTime()
        // Also used as the picker's maximum date, fixed when the views are created, so no later
        // pick can be after it.
        birthDate = birthDate.minusYears(13)
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES"))
        val formatedDate = sdf.format(Date( birthDate.millis ))
        // The field starts with the same 13-years-back default that the birth fields hold, in
        // dd/MM/yyyy form.
        view!!.findViewById<TextInputEditText>(R.id.etBirthDate).setText( formatedDate )
        view!!.findViewById<TextInputEditText>(R.id.etBirthDate).setOnClickListener( BirthDateClickListener( cal, dateSetListener, birthDate ))

        // The listener is set right after construction; the country spinner is filled only when
        // onCountriesReceived runs.
        countries = CountryLoader()
        countries.countryListener = CountryLoadedListener()


        val countrySpinner : Spinner = view!!.findViewById<Spinner>(R.id.spCountry)
        countrySpinner.onItemSelectedListener = CountrySelectedListener()

        val citySpinner : Spinner = view!!.findViewById<Spinner>(R.id.spCity)
        citySpinner.onItemSelectedListener = CitySelectedListener()

        // Both spinners list string-array resources; their listeners below record only the
        // selected position.
        SpinnerHelper.setSpinnerResource(activity, view!!.findViewById<Spinner>(R.id.spSexualOrientation),R.array.sex_orientation,R.layout.signup_spinner_item)

        SpinnerHelper.setSpinnerResource(activity, view!!.findViewById<Spinner>(R.id.spLookFor),R.array.look_for,R.layout.signup_spinner_item)

        view!!.findViewById<Spinner>(R.id.spSexualOrientation).onItemSelectedListener = SexualOrientationListener()

        view!!.findViewById<Spinner>(R.id.spLookFor).onItemSelectedListener = LookForListener()

        // The image chooser opens only after the user confirms the content warning; with
        // setCancelable(false) the dialog can't be closed by back or an outside touch, only by its
        // confirm button.
        view!!.findViewById<CircularImageView>(R.id.ivProfilePhoto).setOnClickListener {
            val dialog = SweetAlertDialog(context!!, SweetAlertDialog.WARNING_TYPE).setTitleText("Foto de perfil")
                    .setContentText("No se permiten fotos que incluyan contenido publicitario, erótico, violento, ideología extremistas, pornográfico o suplantación de identidad.\nEste tipo de perfiles serán suspendidos en el momento, dando lugar al almacenamiento de los datos personales de los" +
                            " dueños de estas cuentas y tomando las medidas legales que creamos necesarias.")
                    .setConfirmText("Aceptar")
                    .setConfirmClickListener(object: SweetAlertDialog.OnSweetClickListener {
                        override fun onClick(sweetAlertDialog: SweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation()
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "image/*"
                            // Request code 100 is the one onActivityResult checks before handing
                            // the picked image to the cropper.
                            activity!!.startActivityForResult(Intent.createChooser(intent, "Selecciona una imagen"), 100)
                        }
                    })
            dialog.setCancelable(false)
            dialog.show()
        }

        view!!.findViewById<MaterialButton>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // isBlank also covers the empty case, so a path that is empty or only whitespace
                // shows the photo error.
                if ( photoPath.isNotEmpty() && !photoPath.isBlank() ) {
                    // The city is read from the chosen country's list, which is empty until it has
                    // arrived and for the "no country" entry.
                    if ( !::cities.isInitialized || cities.provinceIds.isEmpty() ) {
                        showErrorAlert("Ups! Hubo un error", "Debes de elegir un País")
                        return
                    }
                    // signupData is nullable; if it is null every assignment is skipped, while the
                    // id lookups below are still evaluated.
                    val activity = baseActivity as SignupActivity
                    val data = activity.signupData
                    data?.birthYear = birthYear
                    data?.birthMonth = birthMonth
                    data?.birthDay = birthDay
                    data?.profilePhotoPath = photoPath
                    data?.sexOrientation = sexOrientation
                    data?.lookFor = lookFor
                    // Ids are picked by the spinners' current positions from the loaders' id
                    // lists, which matches only while each id list is in the order of the names
                    // the spinner shows. The spinners are looked up in the activity's view.
                    data?.countryId = countries.countryIds[activity.findViewById<Spinner>(R.id.spCountry).selectedItemPosition]
                    data?.countryName = countryName
                    // cities is only assigned in CountrySelectedListener; the check above makes
                    // sure a country was chosen and its cities have arrived.
                    data?.cityId = cities.provinceIds[activity.findViewById<Spinner>(R.id.spCity).selectedItemPosition]
                    data?.cityName = cityName

                    (baseActivity as SignupActivity).showStep(2)
                }else{
                    showErrorAlert("Ups! Hubo un error", "Debes seleccionar una foto para continuar.")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 is the image chooser: a returned URI goes to the cropper, and a missing one
        // shows an error. A non-OK result falls through to the crop check below, which doesn't
        // match it.
        if(requestCode == 100 && resultCode == RESULT_OK)
        {
            if(data != null && data.data != null)
            {
                val imageUri = data.data!!
                // Starting the crop with this fragment makes its result come back to this method
                // under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).start(context!!, this)
                return
            }
            showAlert("Ups! Hubo un error", "Prueba de nuevo o cambia de imagen ;)")
        }

        // Any result code other than OK or the cropper's error code, such as a cancel, does
        // nothing.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            val result = CropImage.getActivityResult(data)
            if(resultCode == RESULT_OK)
            {
                // The cropped image's URI is turned into a filesystem path because
                // saveResizedPhoto decodes from a path.
                val uri = result.uri

                //Uri a partir del URL de cropper
                val path: String?

                val pathHandler = FileUtils.PathResolver
                val ctx = context!!
                // Document URIs exist from API 19; on older versions only the content and file
                // scheme checks below apply.
                val needToCheckUri = Build.VERSION.SDK_INT  >= 19

                // DocumentProvider
                if (needToCheckUri && DocumentsContract.isDocumentUri(ctx, uri)) {
                    // ExternalStorageProvider
                    if ("com.android.externalstorage.documents".equals(uri!!.authority)) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Ids here have the form "<volume>:<relative path>". For example,
                        // "primary:DCIM/a.jpg" gives the external storage directory plus
                        // "/DCIM/a.jpg", and any other volume gives null.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val type = split[0]

                        path = if ("primary".equals(type, ignoreCase = true)) {
                            Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                        } else { null }

                        // DownloadsProvider
                    } else if ("com.android.providers.downloads.documents" == uri.authority) {

                        val id = DocumentsContract.getDocumentId(uri)
                        // The downloads id is parsed as a number and appended to the public
                        // downloads URI, then the data column is queried; an id that isn't a
                        // number throws a NumberFormatException here.
                        val contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), java.lang
                                .Long.valueOf(id))

                        path = pathHandler.getDataColumn(ctx, contentUri, null, null)
                        // MediaProvider
                    } else if ("com.android.providers.media.documents" == uri.authority) {
                        val docId = DocumentsContract.getDocumentId(uri)
                        // Media ids name a type and a row id. For example, "image:42" queries the
                        // images table with _id = 42, and an unknown type gives a null content
                        // URI.
                        val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                        val type = split[0]

                        val contentUri = when (type) {
                            "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            else -> null
                        }

                        val selection = "_id=?"
                        val selectionArgs = arrayOf(split[1])

                        path = pathHandler.getDataColumn(ctx, contentUri, selection, selectionArgs)
                    } else {
                        path = null
                    }

                    // MediaStore (and general)
                } else if ("content".equals(uri!!.scheme!!, ignoreCase = true)) {

                    // For Google Photos content URIs the last path segment is used as the path;
                    // other content URIs are looked up through the data column.
                    path = if ("com.google.android.apps.photos.content" == uri.authority) {

                        uri.lastPathSegment
                    } else {
                        pathHandler.getDataColumn(ctx, uri, null, null)
                    }
                    // File
                } else {
                    // A file URI already holds the path; any other scheme leaves path null.
                    if ("file".equals(uri.scheme!!, ignoreCase = true)) {
                        path = uri.path
                    } else {
                        path = null
                    }
                }

                // Whatever path was found, null included, goes to saveResizedPhoto, which returns
                // an empty string when writing the JPEG fails.
                photoPath = saveResizedPhoto(path)

                // Caching is turned off because every saved photo reuses the same file path, so a
                // cached entry for that path would show the previous photo.
                GlideApp.with(context!!).load(photoPath).diskCacheStrategy( DiskCacheStrategy.NONE ).skipMemoryCache(true).listener(PhotoRequestListener()).into(view!!.findViewById<CircularImageView>(R.id.ivProfilePhoto))
                return
            }

            if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                showAlert("Ups! Hubo un error", "Prueba de nuevo o cambia de imagen ;)")
            }
        }
    }

    /**
     * Both callbacks return false, so Glide carries on with its default handling: the loaded image
     * is set into the view, or the failure is handled as usual.
     */
    class PhotoRequestListener : RequestListener<Drawable>
    {
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            return false
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            return false
        }

    }

    /* HELPERS */

    private fun refreshCountries()
    {
        // Only hides the progress dialog opened in initViews; it runs each time a city list
        // arrives.
        hideProgressDialog()
    }

    private fun showErrorAlert( title : String, message : String )
    {
        showAlert( title, message )
    }

    private fun showAlert( title : String, message : String )
    {
        // showErrorAlert only forwards here, so every alert in this fragment is the same
        // error-type dialog with one confirm button.
        SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE).setTitleText( title ).setContentText( message ).setConfirmText("Aceptar").setConfirmClickListener( ErrorAlertListener ).show()
    }

    /**
     * Decodes the image at realPath, downscaled by a whole-number factor derived from a 720 px
     * limit, and writes it as a JPEG to a fixed file. It returns that file's path, or an empty
     * string if no bitmap could be written.
     */
    private fun saveResizedPhoto( realPath : String? ) : String
    {
        //Controlamos la memoria utilizada antes de guardar la imagen
        val options = BitmapFactory.Options()
        val imageHeight : Int
        val imageWidth : Int
        var inSampleSize = 1

        // The first pass reads only the dimensions into options, so no pixels are allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(realPath, options)

        imageHeight = options.outHeight
        imageWidth = options.outWidth

        val maxSide = 720

        if(imageWidth > maxSide || imageHeight > maxSide)
        {
            // Each side's ratio to 720 is rounded and the smaller one is kept. For 3000 x 2000
            // (width x height), height 2000/720 rounds to 3 and width 3000/720 rounds to 4, so the
            // factor stays 3.
            inSampleSize = Math.round(imageHeight.toFloat() / maxSide.toFloat())

            val widthRatio = Math.round(imageWidth.toFloat() / maxSide.toFloat())

            if(inSampleSize >= widthRatio)
            {
                inSampleSize = widthRatio
            }

            // A very narrow side rounds down to 0; the sample size is a divisor below
            if(inSampleSize < 1)
            {
                inSampleSize = 1
            }
        }

        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false

        // Estimate of four bytes per pixel at the sampled size; with the factor 3 above, 1000 *
        // 666 * 4 = 2,664,000 bytes.
        val neededMemory = (imageWidth/inSampleSize) * (imageHeight/inSampleSize) * 4
        // freeMemory is the free part of the heap the runtime holds now, not the most it may grow
        // to. When it isn't larger than the estimate, no decode happens and bitmap stays null.
        val allotedMemory = Runtime.getRuntime().freeMemory()

        var bitmap: Bitmap? = null

        if(allotedMemory > neededMemory)
        {
            bitmap = BitmapFactory.decodeFile(realPath, options)
        }

        // The file is always <external storage>/solrezo/profile_photo.jpg, and an existing one is
        // deleted first, so only the latest photo is kept.
        val mediaStorage = File(Environment.getExternalStorageDirectory().toString() + "/solrezo")

        mediaStorage.mkdirs()
        val imageFile = File(mediaStorage, "profile_photo.jpg")

        if(imageFile.exists())
        {
            imageFile.delete()
        }

        try
        {
            // JPEG quality 100, so the size drop comes only from the sampling above.
            val fos = FileOutputStream(imageFile)

            // If the bitmap is null, because decoding failed or free memory was too low, the !!
            // throws inside the try. The exception is printed, and no path is returned.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        }catch (e : Exception)
        {
            e.printStackTrace()
            return ""
        }

        // The path is returned only when the write succeeded; the caller stores the result as
        // photoPath, so an empty one leaves the step without a photo.
        return imageFile.absolutePath
    }

    /**
     * Shows the picked date in the text field and stores it in the three birth fields.
     */
    private inner class BirthDateSetListener( private val cal: Calendar ) : DatePickerDialog.OnDateSetListener{

        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // Resetting cal to now before set() keeps the current time of day; only the date parts
            // change.
            cal.timeInMillis = Date().time
            cal.set(year, month, dayOfMonth)
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES"))
            val formatedDate = sdf.format(Date(cal.timeInMillis))
            this@SignupProfileFragment.view!!.findViewById<TextInputEditText>(R.id.etBirthDate).setText( formatedDate )
            birthYear = year.toString()
            birthMonth = ( month + 1 ).toString()
            birthDay = ( dayOfMonth ).toString()
        }
    }
    /**
     * Opens a fresh picker each time, positioned at today's date, with maxDate set to the
     * 13-years-back limit so newer dates can't be picked.
     */
    private inner class BirthDateClickListener(private val cal : Calendar, private val listener : DatePickerDialog.OnDateSetListener, private val birthDate : DateTime ) : View.OnClickListener {

        override fun onClick(v: View?) {
            cal.timeInMillis = Date().time
            val mYear = cal[Calendar.YEAR]
            val mMonth = cal[Calendar.MONTH]
            val mDay = cal[Calendar.DAY_OF_MONTH]
            birthDatePicker = DatePickerDialog(context!!, listener, mYear, mMonth, mDay)
            birthDatePicker.datePicker.maxDate = birthDate.millis

            birthDatePicker.show()
        }
    }

    inner class CountrySelectedListener : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            // Selections are ignored until the country list is filled. Each one then replaces
            // cities with a new ProvinceLoader built from the chosen entry of countryList.
            if(countries.countryList.size > 0)
            {
                val countryId = countries.countryList[position]
                cities = ProvinceLoader( countryId )


                // An entry whose id is "0" disables the city spinner and attaches no listener, and
                // countryName keeps its previous value.
                if(countries.countryList[position].first == "0")
                {
                    Toast.makeText(activity,"Debes de elegir un País",Toast.LENGTH_SHORT).show()
                    this@SignupProfileFragment.view!!.findViewById<Spinner>(R.id.spCity).isEnabled = false

                    return
                }

                this@SignupProfileFragment.view!!.findViewById<Spinner>(R.id.spCity).isEnabled = true

                // The listener is attached after the loader is built; the city spinner is refilled
                // only when it fires.
                cities.listener = CityLoadedListener()

                // The name comes from countryNames at the same position, the list the spinner
                // shows.
                countryName = countries.countryNames[position]
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }

        inner class CityLoadedListener : ProvinceLoader.OnProvincesReceivedListener{

            override fun onProvincesReceived(arrayList: ArrayList<Province>) {
                // Reads provinceNames from the fragment's current cities field, then hides the
                // progress dialog through refreshCountries.
                SpinnerHelper.setSpinnerItems( activity,view!!.findViewById<Spinner>(R.id.spCity),cities.provinceNames,R.layout.signup_spinner_item )
                refreshCountries()
            }

        }

    }
    inner class CountryLoadedListener : CountryLoader.OnCountryReceivedListener {
        override fun onCountriesReceived(arrayList: ArrayList<Country>) {
            SpinnerHelper.setSpinnerItems( activity, view!!.findViewById<Spinner>(R.id.spCountry),countries.countryNames,R.layout.signup_spinner_item)

            try {

                // The preselection is posted to the UI thread once the spinner is filled. If the
                // fragment has no activity, the !! throws, and the exception is caught and
                // printed.
                activity!!.runOnUiThread(CountrySelectionRunnable())
            }catch (e : Exception){
                e.printStackTrace()
            }

        }

        private inner class CountrySelectionRunnable : Runnable {
            override fun run() {
                // Selects the entry named "España"; the change of selection reaches
                // CountrySelectedListener, which builds the ProvinceLoader for it. indexOf gives
                // -1 if no entry has that name.
                view!!.findViewById<Spinner>(R.id.spCountry).setSelection( countries.countryNames.indexOf("España") )
            }
        }

    }

    inner class SexualOrientationListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            // Reads the position from the spinner instead of the position argument; both refer to
            // the same selection.
            sexOrientation = this@SignupProfileFragment.view!!.findViewById<Spinner>(R.id.spSexualOrientation).selectedItemPosition.toString()
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }


    /**
     * Same pattern as SexualOrientationListener, for the look-for spinner; lookFor keeps its
     * position as a string.
     */
    inner class LookForListener : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            lookFor = this@SignupProfileFragment.view!!.findViewById<Spinner>(R.id.spLookFor).selectedItemPosition.toString()
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }
    }

    inner class CitySelectedListener : AdapterView.OnItemSelectedListener{
        override fun onItemSelected( adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
            // Unlike the other spinners, the city keeps the displayed text of the selected item,
            // while cityId is read by position only when the next button is pressed.
            cityName = this@SignupProfileFragment.view!!.findViewById<Spinner>(R.id.spCity).selectedItem.toString()
        }

        override fun onNothingSelected(adapterView: AdapterView<*>) {
        }

    }

}
