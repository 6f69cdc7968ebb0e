/*
 * Constructing a CountryLoader at once queues a request for the country list. When a response with
 * error false arrives, the id and name of each entry become a Country appended to countryList, and
 * countryListener receives that same list. The id and name getters then derive parallel lists in
 * the same order.
 */
package com.solrezo.lgapp.core.location

import com.android.volley.Response
import com.solrezo.lgapp.app.view.App
import com.solrezo.lgapp.util.ApiRequest
import org.json.JSONObject

/**
 * Preload and provide access to the countries list of the server
 */
class CountryLoader {

    val countryList = ArrayList<Country>()

    lateinit var countryListener : OnCountryReceivedListener

    inner class CountryRequest(url: String, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?): ApiRequest(url, listener, errorListener){


        override fun getParams(): Map<String, String> {
            val map = HashMap<String, String>()
            map["null"] = "null"
            return map
        }
    }



    init{
        val url = "https://app.solrezo.com/api/v2019/method/app.getCountry.inc.php"

        val request = CountryRequest(url, Response.Listener {response ->

                try {
                    if(!response.getBoolean("error")){
                        val jsonArray = response.getJSONArray("country")
                        // An entry missing id or name throws, which keeps the earlier entries in
                        // countryList and skips the listener.
                        for(i in 0 until (jsonArray.length())){
                            val jsonObject = jsonArray.getJSONObject(i)
                            val id = jsonObject.getString("id")
                            val name = jsonObject.getString("name")
                            val country = Country(id, name)
                            countryList.add(country)
                        }
                        // countryListener must be set before the response arrives; otherwise the
                        // lateinit access throws and is caught below, so no callback happens.
                        // Failed requests go to CountryErrorHandler, which ignores them, so the
                        // listener is not called then either.
                        countryListener.onCountriesReceived(countryList)
                    }

                }catch (ex: Exception){
                    ex.printStackTrace()
                }
        }, CountryErrorHandler)
        App.applyDefaultRetryPolicy(request)
        App.get().addRequest(request)
    }

    val countryIds: ArrayList<String> get() {
        val list = ArrayList<String>()
        for (i in 0 until countryList.size){
            list.add(countryList[i].id)
        }
        return list
    }

    val countryNames: ArrayList<String> get() {
        val list = ArrayList<String>()
        for (i in 0 until countryList.size){
            list.add(countryList[i].name)
        }
        return list
    }

    interface OnCountryReceivedListener{
        fun onCountriesReceived(countries: ArrayList<Country>)
    }
}
