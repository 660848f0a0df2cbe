package ecommerce.plobalapps.shopify.api.handler

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Internal implementation to Create an observable for the GET request of a url
 */
internal class ApiRequestSource(private val handler: ApiRequestHandler, private val httpClient: OkHttpClient, private val request: Request) : ObservableOnSubscribe<String> {

    override fun subscribe(subscriber: ObservableEmitter<String>) {
        try {
            val call = httpClient.newCall(request)
            val response = FirebasePerfOkHttpClient.execute(call)
            var isSuccess = response.isSuccessful
            if (isSuccess) {
                val resStr = handler.checkResponse(response.body()!!.string())
                if (resStr != null) {
                    subscriber.onNext(resStr)
                } else {
                    isSuccess = false
                }
            }
            if (!isSuccess) {
                subscriber.onError(Throwable(""))
            }
        } catch (any: Exception) {
            subscriber.onError(any)
        }
    }
}
