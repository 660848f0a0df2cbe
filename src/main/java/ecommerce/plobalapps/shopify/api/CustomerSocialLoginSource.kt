/*
 * Runs a prepared social login request when the Observable is subscribed, blocking the subscribing
 * thread, through Firebase Performance's OkHttp execute wrapper so the call is traced. One
 * Customer is emitted only when the HTTP status is successful, the JSON "error" field is 0 and
 * CustomerSocialLogin.parseCustomer returns non-null. Every other outcome ends in onError: a
 * failed status, a non-zero error or a null parse gives an empty-message Throwable, and exceptions
 * are passed on as they are.
 */
package ecommerce.plobalapps.shopify.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import ecommerce.plobalapps.shopify.model.customer.Customer
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Internal implementation to Create an observable for the customer social login
 */
internal class CustomerSocialLoginSource(private val customerLogin: CustomerSocialLogin, private val httpClient: OkHttpClient, private val requestBuilder: Request.Builder) : ObservableOnSubscribe<Customer> {
    override fun subscribe(subscriber: ObservableEmitter<Customer>) {
        try {
            val call = httpClient.newCall(requestBuilder.build())
            val response = FirebasePerfOkHttpClient.execute(call)
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                // string() reads the whole body and closes it; a missing "error" key or non-JSON
                // text throws and reaches the catch.
                val resStr = response.body()!!.string()
                val obj = JSONObject(resStr)
                if (obj.getInt("error") == 0) {
                    var customer = customerLogin.parseCustomer(obj)
                    if (customer != null) {
                        subscriber.onNext(customer)
                    } else {
                        isSuccess = false
                    }
                } else {
                    isSuccess = false
                }
            }
            // The response is closed explicitly only here, since on success the body was already
            // consumed.
            if (!isSuccess) {
                response.close()
                subscriber.onError(Throwable(""))
            }
        } catch (any: Exception) {
            any.printStackTrace()
            subscriber.onError(any)
        }
    }
}
