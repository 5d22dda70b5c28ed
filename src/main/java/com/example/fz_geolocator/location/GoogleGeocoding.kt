/*
 * Answers one location request through IGeocoding. start checks the location permission, picks an
 * enabled provider and registers a listener for updates on the main looper. That listener removes
 * itself through stop before it reports the first fix, so the listener passed to start gets one
 * Latlng or one failure message.
 */
package com.example.fz_geolocator.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

import androidx.core.content.ContextCompat

import com.example.fz_geolocator.bean.Latlng

/**
 * One fix from Android's LocationManager: the GPS provider first when gpsFirst is set, else the
 * network provider, falling back to the other one when the first is not enabled.
 */
class GoogleGeocoding(private val context: Context, private val option: SiLoOption) : IGeocoding {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var locationListener: LocationListener? = null

    override fun start(listener: IGeocoding.ISiLoResponseListener) {
        // Either coarse or fine permission is enough; failing with both missing is reported before
        // any provider is checked.
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            listener.onFail("location permission not granted")
            return
        }
        val order = listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
        // With gps false the order is network, then GPS; with it true, GPS, then network. E.g. gps
        // true with only network enabled picks network.
        val provider = (if (option.gps) order.reversed() else order).firstOrNull { manager.isProviderEnabled(it) }
        if (provider == null) {
            listener.onFail("no location provider enabled")
            return
        }
        // Removes the updates before reporting, so a second fix on the same provider does not
        // reach the listener.
        val l = LocationListener { location ->
            stop()
            listener.onSuccess(Latlng(location.latitude, location.longitude))
        }
        locationListener = l
        // A minimum time of 0 and a minimum distance of 0 ask for the first fix as soon as it
        // comes; callbacks run on the main looper.
        manager.requestLocationUpdates(provider, 0L, 0f, l, Looper.getMainLooper())
    }

    override fun stop() {
        // With no request active this does nothing, so stop can be called more than once.
        locationListener?.let { manager.removeUpdates(it) }
        locationListener = null
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    class SiLoOption {
        var gps = false
            private set

        /**
         * Returns this option so the call can be chained inside GeoOption.setOption.
         */
        fun setGpsFirst(gpsFirst: Boolean): SiLoOption {
            gps = gpsFirst
            return this
        }
    }
}
