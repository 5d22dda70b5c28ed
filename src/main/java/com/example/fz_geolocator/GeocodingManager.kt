/*
 * Picks a location lookup from a GeoOption and starts it for a listener; stop ends whatever lookup
 * start created. GeoOption is built with chained setters, e.g.
 * GeoOption().setGeoType(0).setOption(SiLoOption().setGpsFirst(true)).
 */
package com.example.fz_geolocator

import android.content.Context

import com.example.fz_geolocator.location.GoogleGeocoding
import com.example.fz_geolocator.location.GoogleGeocoding.SiLoOption
import com.example.fz_geolocator.location.IGeocoding
import com.example.fz_geolocator.location.IGeocoding.ISiLoResponseListener

/**
 * Runs the geocoding of the option's type (0: GoogleGeocoding) with the option's SiLoOption.
 */
class GeocodingManager(private val mContext: Context, private val geoOption: GeoOption) {
    /**
     * Stays null until start succeeds in choosing a type, so calling stop before then does
     * nothing.
     */
    private var geocoding: IGeocoding? = null

    fun start(listener: ISiLoResponseListener) {
        geocoding = when (geoOption.type) {
            0 -> GoogleGeocoding(mContext, geoOption.siLoOption)
            else -> {
                // An unknown type fails the listener at once, and nothing is kept to stop.
                listener.onFail("unknown geo type ${geoOption.type}")
                return
            }
        }
        geocoding?.start(listener)
    }

    fun stop() {
        geocoding?.stop()
    }

    class GeoOption {
        var type = 0
            private set
        var siLoOption = SiLoOption()
            private set

        /**
         * Each setter returns the same GeoOption, so calls can be chained.
         */
        fun setGeoType(geoType: Int): GeoOption {
            type = geoType
            return this
        }

        fun setOption(option: SiLoOption): GeoOption {
            siLoOption = option
            return this
        }
    }
}
