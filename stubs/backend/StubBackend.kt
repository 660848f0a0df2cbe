// Stand-in for the app's backend API: a small working server on 127.0.0.1 at a free port. It keeps the
// customers that it is sent and answers shops and notifications from a JSON data file (stubs/backend/backend.json).
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID

class StubBackend(dataFile: String) {
    private val data = JSONObject(File(dataFile).readText())
    private val passwords = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/social-login") { answer(it, socialLogin(it)) }
        server.createContext("/notification") { answer(it, notifications(it)) }
        server.createContext("/shop") {
            val shop = data.getJSONObject("shops").optJSONObject(it.requestHeaders.getFirst("x-plobal-shop-url") ?: "")
            if (shop == null) answer(it, error("unknown shop"), 404) else answer(it, ok(shop))
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun socialLogin(exchange: HttpExchange): JSONObject {
        val body = JSONObject(exchange.requestBody.reader().readText())
        val email = body.optString("email")
        if (email.isEmpty()) return error("email is required")
        if (exchange.requestMethod == "PUT") {
            if (email !in passwords) return error("unknown customer")
            val sent = body.getString("password")
            passwords[email] = String(Base64.getDecoder().decode(sent.substring(0, sent.length / 2)))
        }
        val password = passwords.getOrPut(email) { UUID.randomUUID().toString().take(12) }
        val encoded = Base64.getEncoder().encodeToString(password.toByteArray())
        return ok(JSONObject().put("password", encoded + encoded))
    }

    private fun notifications(exchange: HttpExchange): JSONObject {
        val query = (exchange.requestURI.query ?: "").split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
        val all = data.getJSONArray("notifications")
        val items = (0 until all.length()).map { all.getJSONObject(it) }.sortedByDescending { it.getLong("id") }
        if (query["action"] == "count") {
            val after = query["time_after"]?.toLong() ?: Long.MIN_VALUE
            return ok(JSONObject().put("count", items.count { it.getLong("id") > after }))
        }
        val before = query["scroll"]?.toLong() ?: Long.MAX_VALUE
        return ok(JSONArray(items.filter { it.getLong("id") < before }.take(PAGE_SIZE)))
    }

    private fun ok(data: Any) = JSONObject().put("error", 0).put("data", data)

    private fun error(message: String) = JSONObject().put("error", 1).put("message", message)

    private fun answer(exchange: HttpExchange, json: JSONObject, status: Int = 200) {
        val bytes = json.toString().toByteArray()
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PAGE_SIZE = 2
    }
}
