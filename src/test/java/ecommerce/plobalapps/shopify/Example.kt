/*
 * Starts StubBackend from a JSON data file and points the app at it through shared preferences and
 * Constants, then runs each job in turn and prints its first value or error. Every input can be
 * overridden by a system property of the same name. The order matters: the login creates the
 * customer that the update then changes, and the last id of the first notification page picks the
 * next page.
 */
package ecommerce.plobalapps.shopify

import android.content.Context
import backend.StubBackend
import ecommerce.plobalapps.shopify.api.CustomerSocialLogin
import ecommerce.plobalapps.shopify.api.ShopRequest
import ecommerce.plobalapps.shopify.api.handler.ApiRequestHandler
import ecommerce.plobalapps.shopify.model.customer.Customer
import io.reactivex.Observable
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.Constants
import plobalapps.android.baselib.utils.PlobalFunctions

/**
 * Runs every job against the stub backend: mvn -q test -Dtest=Example [-Dname=value ...]
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val context: Context = RuntimeEnvironment.getApplication()
        val backend = StubBackend(property("data", "stubs/backend/backend.json"))
        // The base url goes under the key that PlobalFunctions reads, in the preferences named
        // after the package; the count job sends the last visited id as time_after.
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                .putString(PlobalFunctions.BASE_URL, backend.baseUrl)
                .putLong("last_visited_notification_id", property("lastVisited", "1765050000000").toLong()).commit()
        Constants.clientBasicInfo = Constants.ClientBasicInfo("demo-key", property("shop", "demo-store.myshopify.com"), false)
        val appDetails = JSONObject().put("api_key", "demo-key").put("app_id", "demo-app")
        val customer = Customer(property("fbUserId", "1001"), property("email", "jane@example.com"),
                property("firstName", "Jane"), property("lastName", "Doe"))

        show("social login", CustomerSocialLogin(context, appDetails, customer, "").socialLogin().map { "${it.email} has password ${it.password}" })
        customer.password = property("newPassword", "new-secret")
        // The stub backend refuses a PUT for an email it has not seen, so this succeeds only after
        // the login above.
        show("customer update", CustomerSocialLogin(context, appDetails, customer, "UPDATE").socialLogin().map { "${it.email} has password ${it.password}" })
        show("shop request", ShopRequest(backend.baseUrl + "shop").fetch())
        val handler = ApiRequestHandler(context, backend.baseUrl + "notification")
        show("notification count", handler.getNotificationCount().map { it.count })
        var last = ""
        // show blocks until the page arrives, so last holds its last id before the next line
        // builds its request; page.last() fails on an empty page.
        show("notification list", handler.getNotifications("").map { page -> last = page.last().id.toString(); page.map { "${it.id} ${it.title}" } })
        show("next page", handler.getNotifications(last).map { page -> page.map { "${it.id} ${it.title}" } })
        show("fetch from url", handler.fetchFromUrl())
        backend.stop()
    }

    private fun property(name: String, default: String) = System.getProperty(name, default)

    /**
     * blockingFirst wraps a checked exception, such as the plain Exception the sources throw, in a
     * RuntimeException, so the cause is printed when there is one.
     */
    private fun show(job: String, result: Observable<*>) =
            println("$job: " + try { result.blockingFirst() } catch (e: Exception) { "error ${e.cause ?: e}" })
}
