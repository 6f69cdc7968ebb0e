package com.solrezo.lgapp.network

import com.google.gson.GsonBuilder
import java.io.Serializable

/**
 * Base type for server responses; Serializable so they can travel in Bundles and Intents.
 */
open class BaseResponse : Serializable {
    /**
     * Each response object builds its own Gson when created. It is transient, as Gson is not
     * Serializable, so it does not travel with the response.
     */
    @Transient
    val gson = GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .create()
}
