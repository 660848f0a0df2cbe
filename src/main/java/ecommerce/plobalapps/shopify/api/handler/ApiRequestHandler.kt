/*
 * Builds GET requests against the app's backend and wraps each in an Observable source that runs
 * it on subscription. The notification count and list URLs start from PlobalFunctions.getBaseUrl.
 * fetchFromUrl uses the URL given to the constructor unchanged. Each request carries the same
 * fixed header set, except the Code-Version value: 17 for the notification calls and 70 for
 * fetchFromUrl. The handler passes itself to each source, which lets the sources reach back to it.
 */
package ecommerce.plobalapps.shopify.api.handler

import android.content.Context
import android.text.TextUtils
import ecommerce.plobalapps.shopify.common.Utility
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.Request
import plobalapps.android.baselib.NotificationItem
import plobalapps.android.baselib.utils.PlobalFunctions
import plobalapps.android.baselib.utils.Preferences
import plobalapps.android.baselib.model.ConfigModel
import java.util.concurrent.TimeUnit

/**
 * Class to execute the GET request and parse the response
 */
class ApiRequestHandler(context: Context,url: String) {
    private val url = url
    private var context = context
    private val utility = Utility.getInstance(context)




    companion object {
        private val TAG = "GetAPIHandler"
    }

    /**
     * Method to validate the response
     * @return the response; null if it is empty
     */
    fun checkResponse(dataResponse: String): String? {
        try {
            if(TextUtils.isEmpty(dataResponse)){
                return null
            }else{
                return dataResponse
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Method to execute an observable which executes the GET request API
     */
    fun getNotificationCount(): Observable<ConfigModel> {

        var url = PlobalFunctions.getInstance(context).getBaseUrl(context)
        if(!TextUtils.isEmpty(url))
            url+="notification?action=count"


        val preferences = Preferences.getInstance()
        // The stored "last_visited_notification_id" value is used as the time filter, falling back
        // to "first_launch" when it is -1; if both are -1 no time_after is added, and a value of
        // 5000 appends "&time_after=5000".
        val lastVisitedTime = preferences.getLong(context, context.packageName, "last_visited_notification_id", -1)
        if(lastVisitedTime == -1L){
            var firstLaunch = preferences.getLong(context, context.packageName, "first_launch",-1)
            if(firstLaunch != -1L){
                url += "&time_after="+firstLaunch
            }
        }else{
            url += "&time_after="+lastVisitedTime
        }

        // Each call builds its own client with one-minute timeouts.
        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build()

        val request = Request.Builder().url(url).get()
                .addHeader("content-type","application/json")
                .addHeader("Api-Key", "YOUR_API_KEY")
                .addHeader("App-Id","YOUR_APP_ID")
                .addHeader("sdk","true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version","17")
                .build()

        return Observable.create(NotificationCountSource(this,client, request))

    }

    /**
     * Returns an Observable of the notification list; a non-empty scroll value is appended as the
     * only query parameter, as given and not URL-encoded.
     */
    fun getNotifications(scroll: String): Observable<java.util.ArrayList<NotificationItem>> {

        var url = PlobalFunctions.getInstance(context).getBaseUrl(context)
        if(!TextUtils.isEmpty(url))
            url+="notification"


        if(!TextUtils.isEmpty(scroll))
            url += "?scroll="+scroll

        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build()

        val request = Request.Builder().url(url).get()
                .addHeader("content-type","application/json")
                .addHeader("Api-Key", "YOUR_API_KEY")
                .addHeader("App-Id","YOUR_APP_ID")
                .addHeader("sdk","true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version","17")
                .build()

        return Observable.create(NotificationsSource(this,client, request))


    }

    /**
     * Requests the constructor's url as is, without adding any query parameters, and wraps the
     * request in ApiRequestSource.
     */
    fun fetchFromUrl(): Observable<String> {

        val client = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES).build()

        val request = Request.Builder().url(url).get()
                .addHeader("content-type","application/json")
                .addHeader("Api-Key", "YOUR_API_KEY")
                .addHeader("App-Id","YOUR_APP_ID")
                .addHeader("sdk","true")
                .addHeader("Version-No", "1")
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version","70")
                .build()

        return Observable.create(ApiRequestSource(this,client, request))

    }



}
