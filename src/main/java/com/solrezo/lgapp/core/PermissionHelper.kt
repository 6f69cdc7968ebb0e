/*
 * Wraps the platform permission calls for seven permissions. Each request method asks for one
 * permission through ActivityCompat, and each has method reports whether that same permission is
 * currently granted. Requests are asynchronous, so the answer arrives later in the activity's
 * permission result callback; callers usually check with the matching has method first and request
 * only when it returns false.
 */
package com.solrezo.lgapp.core

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Provide the permissions methods and security checks
 */
object PermissionHelper {

    @JvmStatic
    fun requestFineLocation(act: Activity){
        // Every request method passes the same request code 22, so the result callback must tell
        // the requests apart by the permissions array it receives, not by the code.
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 22);
    }

    @JvmStatic
    fun requestCoarseLocation(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 22);
    }

    @JvmStatic
    fun requestStoragePermission(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 22);
    }

    @JvmStatic
    fun requestCamera(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.CAMERA), 22);
    }

    @JvmStatic
    fun requestContacts(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.READ_CONTACTS), 22);
    }

    @JvmStatic
    fun requestRecordAudio(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.RECORD_AUDIO), 22);
    }

    @JvmStatic
    fun requestPhoneState(act: Activity){
        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.READ_PHONE_STATE), 22);
    }

    @JvmStatic
    fun hasFineLocation(act: Activity) : Boolean{
        // Only PERMISSION_GRANTED counts as true, so a denied permission, including one never
        // requested yet, gives false.
        return ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasCoarseLocation(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasStoragePermission(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasCamera(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasContacts(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasRecordAudio(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun hasPhoneState(act: Activity) : Boolean{
        return ContextCompat.checkSelfPermission(act, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
    }
}
