/*
 * Emits the notification count. It takes the checked body from ApiRequestSource, parses it as a
 * JSON object and emits a ConfigModel whose count is data.count. A nonzero error field becomes an
 * error carrying the message text.
 */
package ecommerce.plobalapps.shopify.api.handler

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import plobalapps.android.baselib.model.ConfigModel

/**
 * Internal implementation to Create an observable for the notification count
 */
internal class NotificationCountSource(private val handler: ApiRequestHandler, private val httpClient: OkHttpClient, private val request: Request) : ObservableOnSubscribe<ConfigModel> {

    override fun subscribe(subscriber: ObservableEmitter<ConfigModel>) {
        Observable.create(ApiRequestSource(handler, httpClient, request))
                .map { resStr ->
                    val obj = JSONObject(resStr)
                    // getInt throws when error is missing or not a number, so such a body fails
                    // too, as does one lacking data.count; optString gives an empty message when
                    // message is absent.
                    if (obj.getInt("error") != 0) throw Exception(obj.optString("message"))
                    ConfigModel().apply { count = obj.getJSONObject("data").getInt("count") }
                }
                .subscribe({ subscriber.onNext(it) }, { subscriber.onError(it) })
    }
}
