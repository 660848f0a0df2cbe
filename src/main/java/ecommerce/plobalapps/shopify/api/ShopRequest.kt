/*
 * Fetches the shop's data from a fixed URL as raw text. fetch builds a GET request with one-minute
 * timeouts and adds a header carrying the myshopify domain from Constants.clientBasicInfo. It then
 * hands the built request to StringRequestSource. The request runs only when the returned
 * Observable is subscribed, and it emits the body string unparsed.
 */
package ecommerce.plobalapps.shopify.api

import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import plobalapps.android.baselib.utils.Constants
import java.util.concurrent.TimeUnit

/**
 * Class to execute a GET request for the shop of the app
 */
class ShopRequest(private val url: String) {

    /**
     * Method to create a observable to fetch the details from the server
     * @return Observable instance of the request
     */
    fun fetch(): Observable<String> {
        val httpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build()
        val requestBuilder = Request.Builder().url(this.url).get()
        val info = Constants.clientBasicInfo
        requestBuilder.addHeader("x-plobal-shop-url", info.getMyshopify_domain())
        return Observable.create(StringRequestSource(httpClient, requestBuilder.build()))
    }
}
