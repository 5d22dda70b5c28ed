/*
 * A location lookup: start reports to its listener either a Latlng or a failure message, and stop
 * ends the lookup.
 */
package com.example.fz_geolocator.location

import com.example.fz_geolocator.bean.Latlng

interface IGeocoding {
    fun start(listener: ISiLoResponseListener)

    fun stop()

    interface ISiLoResponseListener {
        fun onSuccess(latlng: Latlng)

        fun onFail(msg: String)
    }
}
