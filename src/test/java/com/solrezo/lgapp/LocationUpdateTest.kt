/*
 * Grants fine-location permission and enables GPS with a known last location. It then checks that
 * App.updateLocation sends those coordinates to the signed-in account in the backend store.
 */
package com.solrezo.lgapp

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.solrezo.lgapp.app.view.App
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationUpdateTest {
    /** A7: the device's position reaches account.setGeoLocation through LocationHelper. */
    @Test
    fun positionReachesTheBackend() {
        val (_, alice) = signedIn("alice")
        val app = RuntimeEnvironment.getApplication() as App
        // The permission is granted to the application itself, so the location lookup may read the
        // GPS provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; time = System.currentTimeMillis()
        })
        // Robolectric's geocoder finds no address, so the stored position stays the one known before.
        app.authorizeResponse.account[0].lat = "1.5"
        app.authorizeResponse.account[0].lng = "2.5"
        app.updateLocation()
        // The store keeps coordinates as text. The wait ends once lat differs from the zero text,
        // and the values are then compared as doubles within 1e-6.
        waitFor { alice.text("lat") != "0.000000" }
        assertEquals(40.4168, alice.text("lat").toDouble(), 1e-6)
        assertEquals(-3.7038, alice.text("lng").toDouble(), 1e-6)
    }
}
