/*
 * Gson-mapped, serializable profile record whose only logic turns the server's distance text into
 * a two-decimal "Km" label.
 */
package com.solrezo.lgapp.module.tinder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TinderProfile : Serializable {

    @SerializedName(value = "id") @Expose
    var id: Int = 0

    @SerializedName(value = "vip") @Expose
    var vip: Int = 0

    @SerializedName(value = "fullname") @Expose
    var name: String? = null

    /**
     * Strips "Km", parses the rest as a float and rewrites the distance field with two decimals,
     * so "3.14159Km" becomes "3.14Km"; null, empty or unparsable text gives "-- Km". The field
     * keeps the rewritten value for later calls.
     */
    fun formatDistance(): String {
        if (distance == null || distance?.isEmpty() == true) {
            return "-- Km"
        } else {
            try {
                val distanceValue = distance?.replace("Km", "")?.toFloat()
                distance = "%.2f".format(distanceValue) + "Km"
            } catch (e: Exception) {
                distance = "-- Km"
            }
        }

        // Both paths of the else branch assign a non-null value, so the assertion holds here.
        return distance!!
    }

    /**
     * Private, so callers read it only through formatDistance.
     */
    @SerializedName(value = "distance") @Expose
    private var distance: String? = null

    @SerializedName(value = "day") @Expose
    var day: String? = null

    @SerializedName(value = "month") @Expose
    var month: String? = null

    @SerializedName(value = "year") @Expose
    var year: String? = null

    //Imagen de perfil
    @SerializedName(value = "normalPhotoUrl") @Expose
    var imageUrl: String? = null

    @SerializedName(value = "location") @Expose
    var city: String? = null
}
