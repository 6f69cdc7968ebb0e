/*
 * Runs the last sign-up step: a WebView shows a remote page, and after a network check and a terms
 * dialog the next button uploads the profile photo and then creates the account. The upload is an
 * asynchronous OkHttp multipart call. Only a response whose error flag is false stores the
 * returned photo URL in the hosting SignupActivity's signupData and queues the Volley sign-up
 * request, which reads its parameters from that same signupData. The failure branches hide the
 * progress dialog shown on confirm, while success opens MainActivity in a fresh task.
 */
package com.solrezo.lgapp.module.signup.finish.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.android.volley.Response
import com.android.volley.VolleyError
import com.solrezo.lgapp.R
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.common.base.BaseFragment
import com.solrezo.lgapp.module.main.view.MainActivity
import com.solrezo.lgapp.module.signup.activity.signup.view.SignupActivity
import com.solrezo.lgapp.module.signup.finish.interactor.FinishInteractor
import com.solrezo.lgapp.module.signup.finish.interactor.FinishInteractorImpl
import com.solrezo.lgapp.module.signup.finish.presenter.FinishPresenter
import com.solrezo.lgapp.module.signup.finish.presenter.FinishPresenterImpl
import com.solrezo.lgapp.util.ApiRequest
import cn.pedant.SweetAlert.SweetAlertDialog
import com.squareup.okhttp.Callback
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import com.squareup.okhttp.RequestBody
import java.io.File
import java.io.IOException
import org.json.JSONObject

class FinishFragment : BaseFragment(), SignupConfirmStep {

	/**
	 * Built eagerly with its own interactor; because the instance is retained, the presenter
	 * survives configuration changes.
	 */
	private var presenter: FinishPresenter<SignupConfirmStep, FinishInteractor> = FinishPresenterImpl(FinishInteractorImpl())

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Keeps this fragment instance across configuration changes instead of recreating it.
		retainInstance = true
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.signupfinish_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		presenter.attach(this)
		super.onViewCreated(view, savedInstanceState)
		App.get().hideKeyboardFromView(view)
	}

	@SuppressLint("SetJavaScriptEnabled")
	override fun initViews() {
		val webViewClient = AuthWebViewClient()
		val webView = WebView(context)
		webView.webViewClient = webViewClient
		val webSettings = webView.settings
		webSettings.javaScriptEnabled = true
		// The lint warning for enabling JavaScript is suppressed on this method.
		webSettings.domStorageEnabled = true

		webView.loadUrl("https://app.sample.example/modules/signup/html/signup_finish.html")
		view!!.findViewById<ViewGroup>(R.id.webViewContainer).addView(webView)

		view!!.findViewById<View>(R.id.btnNext).setOnClickListener {
			if (!App.get().isNetworkConnected) {
				Toast.makeText(activity, "Por favor revisa tu conexion a internet", Toast.LENGTH_LONG).show()
				return@setOnClickListener
			}

			val sweetAlertDialog = SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
			sweetAlertDialog.setTitleText("Finalizar registro")
			sweetAlertDialog.setContentText("Al crear la cuenta, aceptas nuestras condiciones de uso, política de privacidad y uso de cookies.\n\n¡Aviso importante! Cada dispositivo móvil tiene la capacidad de crear únicamente dos cuentas. Si fuesen suspendidas por cualquier motivo, no se permitirá crear más cuentas. Usa la aplicación con responsabilidad.")
			// The dialog is not cancelable and has only a confirm button, so accepting the terms
			// is the only way to close it.
			sweetAlertDialog.setCancelable(false)
			sweetAlertDialog.setConfirmText("Aceptar")


			sweetAlertDialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
				override fun onClick(sweetAlertDialog: SweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation()
					showProgressDialog()
					// The path is the external storage root plus a solrezo folder; for example,
					// /storage/emulated/0 gives /storage/emulated/0/solrezo/profile_photo.jpg.
					val profilePhoto = File(Environment.getExternalStorageDirectory().toString() + File.separator + "solrezo", "profile_photo.jpg")
					uploadPhoto("https://app.sample.example/api/v2019/method/account.uploadPhoto.inc.php", profilePhoto)

				}
			})

			sweetAlertDialog.show()
		}
	}

	/**
	 * Returns true once the call is queued, not when the upload finishes, and returns false only
	 * when building the request throws.
	 */
	private fun uploadPhoto(methodUrl: String, image: File): Boolean? {
		val client = OkHttpClient()
		try {
			// Sends the image as image/jpg under uploaded_file, plus accountId and accessToken
			// read from App's authorize response at this moment.
			val requestBody = MultipartBuilder().type(MultipartBuilder.FORM)
					.addFormDataPart("uploaded_file", image.name, RequestBody.create(MediaType.parse("image/jpg"), image))
					.addFormDataPart("accountId", App.get().authorizeResponse.accountId.toString())
					.addFormDataPart("accessToken", App.get().authorizeResponse.accessToken)
					.build()
			val request = Request.Builder().url(methodUrl).addHeader("Accept", "application/json;").post(requestBody).build()
			// enqueue runs the call on OkHttp's worker threads, so both callbacks below run off
			// the main thread.
			client.newCall(request).enqueue(object : Callback {
				override fun onFailure(request: Request, e: IOException) {
					// An I/O failure only hides the progress dialog; no message is shown.
					hideProgressDialog()

				}

				override fun onResponse(response: com.squareup.okhttp.Response) {

					// A response body can be read only once, so it is kept as a string.
					val responseBody = response.body().string()
					try {

						val jsonObject = JSONObject(responseBody)
						// A missing or non-boolean error key throws JSONException, which the catch
						// below handles.
						if (!jsonObject.getBoolean("error")) {

							// The host must be a SignupActivity; any other host throws here and
							// ends in the Throwable catch.
							val signupActivity = (activity as SignupActivity)
							val signupData = signupActivity.signupData
							if (signupData != null)
								// Left unset when the server reports an error, when the sign-up
								// does not start.
								signupData.profilePhotoPath = jsonObject.getString("lowPhotoUrl")
							// The sign-up starts only once the photo is uploaded.
							signUp()

						} else {

							// This callback runs on OkHttp's thread; the dialog is made on the main one.
							activity?.runOnUiThread {
								hideProgressDialog()
								SweetAlertDialog(context!!, SweetAlertDialog.ERROR_TYPE)
										.setTitleText("Ups! Hubo un error.")
										.setContentText("Prueba de nuevo o elige otra foto")
										.setConfirmText("Aceptar")
										.setConfirmClickListener(DismissListener).show()
							}
						}

					} catch (e: Throwable) {

						// Parse, cast and sign-up setup failures all end here, which hides the
						// progress dialog without showing a message.
						hideProgressDialog()

					}
				}
			})

			return true

		} catch (e: Exception) {

			// Failures while building the request, such as reading the authorize response, are
			// printed and then fall through to return false.
			e.printStackTrace()
		}

		hideProgressDialog()
		return false
	}

	/**
	 * Hands the request to App with the default retry policy; from then on its two listeners are
	 * responsible for hiding the progress dialog.
	 */
	private fun signUp() {

		val signupRequest = SignupRequest(this, "https://app.sample.example/api/v2019/method/account.signUp.inc.php", SignupResponseListener<Any>(this), SignupErrorListener(this))
		App.applyDefaultRetryPolicy(signupRequest)
		App.get().addRequest(signupRequest)
	}


	//--------------------------------------
	//	WebView client
	//--------------------------------------
	inner class AuthWebViewClient : WebViewClient() {
		/**
		 * The empty body replaces the default cancel, so an HTTP auth challenge is neither
		 * answered nor cancelled.
		 */
		override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {}
	}


	/**
	 * Sign-up request that sends the collected registration data as form parameters.
	 */
	private class SignupRequest(private val fragment: FinishFragment, url: String, listener: Response.Listener<Any>, errorListener: Response.ErrorListener) : ApiRequest(url, listener, errorListener) {

		/**
		 * Volley calls this while building the request body, so signupData is read at that point;
		 * missing signupData or any missing field throws through the !! assertions.
		 */
		override fun getParams(): Map<String, String> {
			val params = HashMap<String, String>()
			val signupActivity = fragment.activity as SignupActivity

			params["clientId"] = "2019"
			params["gcm_regId"] = App.get().authorizeResponse.account.get(0).fcmToken
			params["language"] = signupActivity.signupData?.language!!
			params["facebookId"] = signupActivity.signupData?.facebookId!!
			params["username"] = signupActivity.signupData?.username!!
			params["password"] = signupActivity.signupData?.password!!
			params["email"] = signupActivity.signupData?.email!!
			// This is the URL that uploadPhoto stored, so the request must follow a successful
			// upload.
			params["photo"] = signupActivity.signupData?.profilePhotoPath!!
			// toString turns a missing sex value into the text null instead of throwing.
			params["sex"] = signupActivity.signupData?.sex.toString()
			params["year"] = signupActivity.signupData?.birthYear!!
			params["month"] = signupActivity.signupData?.birthMonth!!
			params["day"] = signupActivity.signupData?.birthDay!!
			params["sexOrientation"] = signupActivity.signupData?.sexOrientation!!
			params["lookFor"] = signupActivity.signupData?.lookFor!!
			params["countryId"] = signupActivity.signupData?.countryId!!
			params["countryName"] = signupActivity.signupData?.countryName!!
			params["cityId"] = signupActivity.signupData?.cityId!!
			params["cityName"] = signupActivity.signupData?.cityName!!

			return params
		}
	}

	/**
	 * Handles the sign-up response: opens the main screen or reports why the account was not created.
	 */
	private class SignupResponseListener<T>(private val fragment: FinishFragment) : Response.Listener<T> {

		override fun onResponse(response: T) {

			val jsonResponse = response as JSONObject

			//Check if the json was correctly parsed
			if (App.get().applyAuthorizeJson(jsonResponse)!!) {
				//The JSON was parsed


				val activity = fragment.activity
				val signupIntent = Intent(activity, MainActivity::class.java)
				// NEW_TASK with CLEAR_TASK drops the sign-up screens, so Back cannot return to
				// them; the early return below skips hideProgressDialog on this path.
				signupIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
				fragment.startActivity(signupIntent)
				return

			} else {
				//The JSON was not parsed, let's find out why
				val errorCode = App.get().errorCode
				// Only 300 (username taken), 301 (email taken) and 600 (account limit) get a
				// message; any other code just hides the progress dialog.
				when (errorCode) {
					300 -> Toast.makeText(fragment.activity, "El nick elegido ya existe.", Toast.LENGTH_LONG).show()
					301 -> Toast.makeText(fragment.activity, "Otro usuario ya ha registrado el email que has elegido.", Toast.LENGTH_LONG).show()
					600 -> {

						val context = fragment.activity!!

						val dialog = AlertDialog.Builder(context)
								.setIcon(R.drawable.ic_warnning)
								.setTitle("Error al crear cuenta.")
								.setMessage("Has alcanzado el limite de cuentas permitidas, si hay alguna razón justificada por la que quieres abrir otra ponte en contacto con administracion@sample.example")
								.setCancelable(false)
								.create()

						// The only button finishes the hosting activity, which ends the sign-up
						// flow.
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", DialogInterface.OnClickListener { _, _ -> fragment.activity!!.finish() }
						)

						dialog.show()
					}
				}
			}

			// Every unsuccessful result reaches this line, whether or not a message was shown.
			fragment.hideProgressDialog()
		}
	}

	/**
	 * Error listener, response to errors.
	 */
	private class SignupErrorListener(private val fragment: FinishFragment) : Response.ErrorListener {

		override fun onErrorResponse(error: VolleyError) {

			fragment.hideProgressDialog()

			val sweetAlertDialog = SweetAlertDialog(fragment.activity, SweetAlertDialog.ERROR_TYPE)
			sweetAlertDialog.setTitleText("Error inesperado")
			sweetAlertDialog.setContentText("Hubo un error durante el registro, pulsando en el botón aceptar le enviaremos a un formulario web donde podrá registrarse. Luego podrá iniciar sesión en la App con el usuario y contraseña que haya elegido. Gracias")
			sweetAlertDialog.setConfirmText("Aceptar")

			sweetAlertDialog.setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
				override fun onClick(sweetAlertDialog: SweetAlertDialog) {
					sweetAlertDialog.dismissWithAnimation()
					val url = "https://app.sample.example/signup.php"
					val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
					fragment.startActivity(i)
					// Ends the process right after starting the view intent, so the app does not
					// stay on this screen.
					System.exit(0)


				}
			})

			// The dialog is not cancelable, so confirming is the only way out, and that leads to
			// the web form and the exit.
			sweetAlertDialog.setCancelable(false)
			sweetAlertDialog.show()
		}
	}
}
