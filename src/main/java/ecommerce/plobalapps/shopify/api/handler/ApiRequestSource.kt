/*
 * Builds an observable from StringRequestSource for the given request and passes each string it
 * emits through the handler's checkResponse before handing it on. A null result from checkResponse
 * becomes an "empty response" error, and any error along the way reaches the subscriber's onError.
 */
package ecommerce.plobalapps.shopify.api.handler

import ecommerce.plobalapps.shopify.api.StringRequestSource
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Internal implementation to Create an observable for the GET request of a url
 */
internal class ApiRequestSource(private val handler: ApiRequestHandler, private val httpClient: OkHttpClient, private val request: Request) : ObservableOnSubscribe<String> {

    override fun subscribe(subscriber: ObservableEmitter<String>) {
        Observable.create(StringRequestSource(httpClient, request))
                .map { resStr -> handler.checkResponse(resStr) ?: throw Exception("empty response") }
                .subscribe({ subscriber.onNext(it) }, { subscriber.onError(it) })
    }
}
