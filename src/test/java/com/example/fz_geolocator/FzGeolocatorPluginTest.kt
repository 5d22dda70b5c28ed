/*
 * Tests the location channel end to end. Each test grants or withholds permissions, launches the
 * app, switches the shadow LocationManager's providers, calls getCurrentPosition and feeds fixes.
 * It then checks the reply map, the error code and message, and that no update listener is left.
 */
package com.example.fz_geolocator

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.galvovex.product.Dart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FzGeolocatorPluginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow lets the tests switch providers on and off and deliver fixes.
     */
    private val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val ch = "fz_geolocator"

    /**
     * Delivers a fix from the provider, then idles so listeners registered on the main looper
     * receive it.
     */
    private fun fix(provider: String, lat: Double, lng: Double) = lm.simulateLocation(Location(provider).apply {
        latitude = lat; longitude = lng; time = System.currentTimeMillis()
    }).also { Dart.idle() }

    private fun providers(network: Boolean, gps: Boolean) {
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
    }

    @Test
    fun getCurrentPositionAnswersTheNetworkFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val dart = Dart.launch()
        providers(network = true, gps = true)
        // The platform version is asked for first and must match the expected string.
        assertEquals("Android 15", dart.call(ch, "getPlatformVersion").value)
        // The reply stays pending until the fix below arrives.
        val reply = dart.call(ch, "getCurrentPosition")
        fix(LocationManager.NETWORK_PROVIDER, 39.9042, 116.4074)
        assertEquals(mapOf("latitude" to 39.9042, "longitude" to 116.4074), reply.value)
        // The first fix removes the update request, so no listener is left registered.
        assertTrue(lm.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun withoutPermissionOrProvidersItAnswersError0() {
        // No permission is granted in this test before the call.
        val dart = Dart.launch()
        providers(network = true, gps = true)
        val denied = dart.call(ch, "getCurrentPosition")
        // Both failures come back with error code "0" and the message GoogleGeocoding reports.
        assertEquals("0", denied.errorCode)
        assertEquals("location permission not granted", denied.errorMessage)
        // Coarse permission alone passes the permission check, so the next failure comes from the
        // providers being off.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        providers(network = false, gps = false)
        val off = dart.call(ch, "getCurrentPosition")
        assertEquals("0", off.errorCode)
        assertEquals("no location provider enabled", off.errorMessage)
    }

    @Test
    fun theNetworkProviderComesFirstThenGps() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val dart = Dart.launch()
        providers(network = true, gps = true)
        // With both providers on, only the network provider is listened to.
        val both = dart.call(ch, "getCurrentPosition")
        fix(LocationManager.GPS_PROVIDER, 1.0, 2.0)
        // A GPS fix does not answer the request while the network provider is the one in use.
        assertEquals(false, both.done)
        fix(LocationManager.NETWORK_PROVIDER, 3.0, 4.0)
        assertEquals(3.0, (both.value as Map<*, *>)["latitude"])
        // With the network provider off, the request falls back to GPS and a GPS fix answers it.
        providers(network = false, gps = true)
        val gpsOnly = dart.call(ch, "getCurrentPosition")
        fix(LocationManager.GPS_PROVIDER, 5.0, 6.0)
        assertEquals(5.0, (gpsOnly.value as Map<*, *>)["latitude"])
    }
}
