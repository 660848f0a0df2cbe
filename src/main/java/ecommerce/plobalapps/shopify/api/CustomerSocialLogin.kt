/*
 * Sends a customer's social login, or an update of that customer, to the app's backend and turns
 * the reply back into a Customer. socialLogin gathers the API credentials from appDetails, the
 * customer's fields, and any preview code from shared preferences, then builds an OkHttp request
 * and wraps it in a CustomerSocialLoginSource. Nothing is sent until the returned Observable is
 * subscribed. The source then runs the request and calls parseCustomer on this same object.
 * parseCustomer writes the decoded password into the customer passed to the constructor and
 * returns that same instance.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.model.customer.Customer
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import plobalapps.android.baselib.utils.Constants
import plobalapps.android.baselib.utils.PlobalFunctions
import java.util.concurrent.TimeUnit

/**
 * Class to log in or update a customer through the social login API
 */
class CustomerSocialLogin(mContext: Context, app_details: JSONObject, customer: Customer, type: String) {

    private val context = mContext
    private val appDetails = app_details
    /**
     * The same instance supplies the request fields and is later mutated and returned by
     * parseCustomer.
     */
    private val customer = customer
    private val requestType = type
    private val functions = PlobalFunctions.getInstance(context)

    /**
     * Method to create an observable that sends the social login request to the API
     * @return Observable instance of the request
     */
    fun socialLogin(): Observable<Customer> {
        // read api-key and app-id from the app-details
        var api_key = ""
        var app_id = ""
        // api_key is read first, so if only app_id is missing the key is kept and app_id stays
        // empty; both are still sent as headers.
        try{
            api_key = appDetails.getString("api_key")
            app_id = appDetails.getString("app_id")
        }catch (ignored:Exception){}

        var url = functions.getBaseUrl(context)+"social-login"


        val json = JSONObject()
        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val clientInfo = Constants.clientBasicInfo

        // An exception here skips the remaining puts, so the body is sent with whatever fields
        // were already added.
        try {
            json.put("fb_user_id",customer.fbUserId)
            json.put("email", customer.email)
            json.put("first_name", customer.firstName)
            json.put("last_name", customer.lastName)
            json.put("app_key", clientInfo.getApp_key())
        }catch (ignored:Exception){ }

        // Only preview apps send the stored preview code, both as a query parameter and as a JSON
        // field; a missing or empty code leaves the URL and body unchanged.
        if (clientInfo.is_preview_app) {
            // add code to JSON object
            var previewCode = context.getSharedPreferences(context.packageName,
                    Context.MODE_PRIVATE).
                    getString(context.getString(R.string.preview_activity_preview_code), "")
            if (!TextUtils.isEmpty(previewCode)) {
                url = "$url?code=$previewCode"
                json.put("code", previewCode)
            }
        }


        // A fresh client with two-minute timeouts is built for every call.
        val httpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES).build()

        val requestBuilder = Request.Builder()

        requestBuilder.addHeader("Api-Key", api_key)
                .addHeader("App-Id", app_id)
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version","70")
                .addHeader("Content-Type", "application/json")

        // create a new customer, or update it when the type is UPDATE
        var method = "POST"
        // Only an exact "UPDATE" switches to PUT and adds a password; any other value, including
        // empty, sends a POST without one.
        if(!TextUtils.isEmpty(requestType) && requestType == "UPDATE"){
            // encode the customer password
            val encodedString: String = Base64.encodeToString(customer.password.toByteArray(), Base64.DEFAULT)
            // Base64.DEFAULT wraps lines and ends with a newline, so line breaks are stripped to
            // keep one continuous token.
            val str = encodedString.replace("\n","")

            // The encoded text is sent twice in a row, e.g. password "ab" encodes to "YWI=" and is
            // sent as "YWI=YWI=", matching parseCustomer, which reads back only the first half.
            json.put("password",str+str)

            method = "PUT"
        }

        // convert into request body of OkhttpClient
        val body = RequestBody.create(mediaType, json.toString())
        requestBuilder.url(url).method(method, body)



        // The source keeps this object so it can call parseCustomer on the response.
        return Observable.create(CustomerSocialLoginSource(this, httpClient,requestBuilder))
    }

    /**
     * Reads the password from the response; its first half holds the Base64 encoded password
     * @return the customer with the decoded password; null if the response has none
     */
    fun  parseCustomer(jsonObject: JSONObject):Customer?{
        // Returns null when "data" or its "password" is absent or null, or when any parsing or
        // decoding step throws.
        try{
            if(!jsonObject.isNull("data")){
                val data = jsonObject.getJSONObject("data")

                if(!data.isNull("password")){
                    val encoded_password = data.getString("password")
                    // length/2 rounds down, so "YWI=YWI=" (8 chars) yields "YWI=", which decodes
                    // to "ab"; an odd length drops the extra middle character into the ignored
                    // half.
                    val first = encoded_password.substring(0,encoded_password.length/2)

                    val deco= Base64.decode(first.toByteArray(), Base64.DEFAULT)
                    val original:String = String(deco,Charsets.UTF_8)

                    customer.password = original
                    return customer
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

}
