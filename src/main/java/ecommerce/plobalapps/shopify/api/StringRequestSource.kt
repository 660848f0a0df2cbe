/*
 * Executes a single built GET request on subscription, blocking the subscribing thread, and emits
 * the response body as one String. Non-successful status codes become an onError with an
 * empty-message Throwable, and thrown exceptions are forwarded. Every emission is guarded by
 * isDisposed, so a subscriber that disposed while the call was in flight receives nothing.
 */
package ecommerce.plobalapps.shopify.api

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Internal implementation to Create an observable for the String Request
 */
internal class StringRequestSource(private val httpClient: OkHttpClient, private val request: Request) : ObservableOnSubscribe<String> {

    override fun subscribe(subscriber: ObservableEmitter<String>) {
        try {
            val call = httpClient.newCall(request)
            val response = FirebasePerfOkHttpClient.execute(call)
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val resStr = response.body()!!.string()
                // If the subscriber was disposed, isSuccess turns false and the block below closes
                // the response, but its own isDisposed check then suppresses the error too.
                if(resStr!=null && !subscriber.isDisposed){
                    subscriber.onNext(resStr)
                }else{
                    isSuccess = false
                }
            }
            if (!isSuccess) {
                response.close()
                if(!subscriber.isDisposed){
                    subscriber.onError(Throwable(""))
                }
            }
        } catch (any: Exception) {
            if(!subscriber.isDisposed){
                subscriber.onError(any)
            }
        }
    }

}
