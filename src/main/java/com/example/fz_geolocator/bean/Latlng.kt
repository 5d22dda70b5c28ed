/*
 * A latitude and longitude pair in degrees, passed to listeners on success.
 */
package com.example.fz_geolocator.bean

class Latlng(val latitude: Double, val longitude: Double)
