/*
 * Emits a list of notifications, built the same way as the count. The checked body from
 * ApiRequestSource is parsed as a JSON object, and a nonzero error field becomes an error with the
 * message text. Otherwise every element of the data array becomes a NotificationItem, kept in the
 * array's order.
 */
package ecommerce.plobalapps.shopify.api.handler

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import plobalapps.android.baselib.NotificationItem
import java.util.ArrayList

/**
 * Internal implementation to Create an observable for the list of notifications
 */
internal class NotificationsSource(private val handler: ApiRequestHandler, private val httpClient: OkHttpClient, private val request: Request) : ObservableOnSubscribe<ArrayList<NotificationItem>> {

    override fun subscribe(subscriber: ObservableEmitter<ArrayList<NotificationItem>>) {
        Observable.create(ApiRequestSource(handler, httpClient, request))
                .map { resStr ->
                    val obj = JSONObject(resStr)
                    if (obj.getInt("error") != 0) throw Exception(obj.optString("message"))
                    val data = obj.getJSONArray("data")
                    val items = ArrayList<NotificationItem>()
                    // For {"error":0,"data":[{"id":5,"title":"Sale","message":"Half price"}]} this
                    // yields one item: 5, Sale, Half price. An empty array yields an empty list,
                    // which is still emitted, and a single element lacking id, title or message
                    // fails the whole list.
                    for (i in 0 until data.length()) {
                        val item = data.getJSONObject(i)
                        items.add(NotificationItem(item.getLong("id"), item.getString("title"), item.getString("message")))
                    }
                    items
                }
                .subscribe({ subscriber.onNext(it) }, { subscriber.onError(it) })
    }
}
