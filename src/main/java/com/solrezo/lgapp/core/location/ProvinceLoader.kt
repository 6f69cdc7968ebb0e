/*
 * Constructing a ProvinceLoader at once queues a request for the provinces of the given country,
 * sending its id as countryId. The city array of the response becomes Province objects appended to
 * provinceList, and listener receives that same list. The id and name getters derive parallel
 * lists in the same order.
 */
package com.solrezo.lgapp.core.location

import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONObject

/**
 * Download and load the provinces of the desired country, and provide access to them
 */
class ProvinceLoader(val country: Country) {

    val provinceList = ArrayList<Province>()

    lateinit var listener : OnProvincesReceivedListener

    inner class ProvincesRequest(url: String, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?): ApiRequest(url, listener, errorListener){


        override fun getParams(): Map<String, String> {
            val map = HashMap<String, String>()
            map["countryId"] = country.id
            return map
        }
    }

    init{
        val url = "https://app.solrezo.com/api/v2019/method/app.getProvinces.inc.php"

        val request = ProvincesRequest(url, Response.Listener {response ->

            try {
                if(!response.getBoolean("error")){
                    val jsonArray = response.getJSONArray("city")
                    for(i in 0 until (jsonArray.length())){
                        val jsonObject = jsonArray.getJSONObject(i)
                        val id = jsonObject.getString("id")
                        val name = jsonObject.getString("name")
                        val province = Province(id, name)
                        provinceList.add(province)
                    }
                }
                // The listener is called here even when the response reports an error, and in that
                // case it gets the list unchanged. listener must be assigned before the response
                // arrives, and network failures go to ProvinceErrorHandler, which ignores them, so
                // no callback happens then.
                listener.onProvincesReceived(provinceList)

            }catch (ex: Exception){
                ex.printStackTrace()
            }
        }, ProvinceErrorHandler)
        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    /**
     * This list is built anew on every access, so changes to the returned list do not affect
     * provinceList.
     */
    val provinceIds: ArrayList<String> get() {
        val list = ArrayList<String>()
        for (i in 0 until provinceList.size){
            list.add(provinceList[i].id)
        }
        return list
    }

    val provinceNames: ArrayList<String> get() {
        val list = ArrayList<String>()
        for (i in 0 until provinceList.size){
            list.add(provinceList[i].name)
        }
        return list
    }

    interface OnProvincesReceivedListener{
        fun onProvincesReceived(provinces: ArrayList<Province>)
    }
}
