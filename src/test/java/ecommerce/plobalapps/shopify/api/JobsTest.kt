/*
 * Checks each job against a MockWebServer. Before every test, the server's base url goes into the
 * shared preferences that the jobs read, and Constants gets a fixed client info. Each test then
 * queues answers and inspects the requests the server received and the values or errors emitted.
 * MockWebServer replies in the order the answers were queued, so each answer must be queued before
 * its job runs.
 */
package ecommerce.plobalapps.shopify.api

import android.content.Context
import ecommerce.plobalapps.shopify.R
import ecommerce.plobalapps.shopify.api.handler.ApiRequestHandler
import ecommerce.plobalapps.shopify.model.customer.Customer
import io.reactivex.Observable
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.utils.Constants
import plobalapps.android.baselib.utils.PlobalFunctions

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val server = MockWebServer()
    private val context: Context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
    private val customer = Customer("fb1", "jane@example.com", "Jane", "Doe", "n3w")

    @Before
    fun setUp() {
        server.start()
        preferences.edit().putString(PlobalFunctions.BASE_URL, server.url("/").toString()).commit()
        // Constants is static, so it is reset here after previewAppSendsThePreviewCode switches on
        // the preview flag.
        Constants.clientBasicInfo = Constants.ClientBasicInfo("key", "shop.test", false)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun answer(body: String, status: Int = 200) = server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /**
     * appDetails is empty, yet the request body carries app_key "key", so the key comes from
     * Constants.
     */
    private fun login(type: String = "") = CustomerSocialLogin(context, JSONObject(), customer, type).socialLogin()

    /**
     * Only fetchFromUrl uses this url; the count and list requests go to /notification on the same
     * server, as the asserted paths show.
     */
    private fun handler() = ApiRequestHandler(context, server.url("/page").toString())

    /**
     * test() subscribes at once, so the job consumes the answer queued just before.
     */
    private fun fails(observable: Observable<*>) = observable.test().assertNoValues().assertError(Throwable::class.java)

    @Test
    fun socialLoginPostsTheCustomerAndDecodesThePassword() {
        answer("""{"error":0,"data":{"password":"c2VjcmV0c2VjcmV0"}}""")
        assertEquals("secret", login().blockingFirst().password)
        val request = server.takeRequest()
        val body = JSONObject(request.body.readUtf8())
        assertEquals("POST /social-login jane@example.com key", "${request.method} ${request.path} ${body["email"]} ${body["app_key"]}")
    }

    @Test
    fun updatePutsTheEncodedPassword() {
        answer("""{"error":0,"data":{"password":"bjN3bjN3"}}""")
        assertEquals("n3w", login("UPDATE").blockingFirst().password)
        val request = server.takeRequest()
        // The update is expected to send the password in the same encoded form the answer carries.
        assertEquals("PUT bjN3bjN3", "${request.method} ${JSONObject(request.body.readUtf8())["password"]}")
    }

    @Test
    fun previewAppSendsThePreviewCode() {
        Constants.clientBasicInfo = Constants.ClientBasicInfo("key", "shop.test", true)
        // The preview code is stored under the key named by the string resource and is expected
        // both as the code query parameter and in the body.
        preferences.edit().putString(context.getString(R.string.preview_activity_preview_code), "4711").commit()
        answer("""{"error":0,"data":{"password":"c2VjcmV0c2VjcmV0"}}""")
        login().blockingFirst()
        val request = server.takeRequest()
        assertEquals("/social-login?code=4711 4711", "${request.path} ${JSONObject(request.body.readUtf8())["code"]}")
    }

    @Test
    fun shopRequestSendsTheShopDomain() {
        answer("shop")
        assertEquals("shop", ShopRequest(server.url("/shop").toString()).fetch().blockingFirst())
        assertEquals("shop.test", server.takeRequest().getHeader("x-plobal-shop-url"))
    }

    @Test
    fun notificationCountAsksForTheNotificationsAfterTheLastVisit() {
        // Three answers for three calls. The first request has no time_after; first_launch 7 then
        // adds time_after=7, and last_visited_notification_id 9 takes precedence over it.
        repeat(3) { answer("""{"error":0,"data":{"count":3}}""") }
        assertEquals(3, handler().getNotificationCount().blockingFirst().count)
        preferences.edit().putLong("first_launch", 7).commit()
        handler().getNotificationCount().blockingFirst()
        preferences.edit().putLong("last_visited_notification_id", 9).commit()
        handler().getNotificationCount().blockingFirst()
        // takeRequest returns requests in arrival order, so the three paths line up with the three
        // calls.
        assertEquals(listOf("", "&time_after=7", "&time_after=9"), List(3) { server.takeRequest().path!!.removePrefix("/notification?action=count") })
    }

    @Test
    fun notificationsAreReadFromThePageAfterTheScroll() {
        answer("""{"error":0,"data":[{"id":5,"title":"Sale","message":"Half price"}]}""")
        val item = handler().getNotifications("6").blockingFirst().single()
        assertEquals("5 Sale Half price", "${item.id} ${item.title} ${item.message}")
        assertEquals("/notification?scroll=6", server.takeRequest().path)
    }

    @Test
    fun fetchFromUrlEmitsTheBody() {
        answer("page")
        assertEquals("page", handler().fetchFromUrl().blockingFirst())
        assertEquals("/page", server.takeRequest().path)
    }

    @Test
    fun everyJobFailsOnAnHttpError() {
        // The observables are built first but send nothing until fails subscribes, so each one
        // gets the 500 queued just before it.
        listOf(login(), ShopRequest(server.url("/shop").toString()).fetch(), handler().getNotificationCount(),
                handler().getNotifications(""), handler().fetchFromUrl()).forEach { answer("{}", 500); fails(it) }
    }

    @Test
    fun jsonJobsFailWhenTheAnswerIsRefusedOrIncomplete() {
        listOf(login(), handler().getNotificationCount(), handler().getNotifications("")).forEach {
            answer("""{"error":1,"message":"no"}"""); fails(it)
        }
        // error 0 with no password in data still fails the login.
        answer("""{"error":0,"data":{}}""")
        fails(login())
        answer("")
        fails(handler().fetchFromUrl())
    }
}
