// Stand-in for the app's backend, a Strapi-style REST service that can't be had here, and for
// Google's OAuth token endpoint (a sign-in service): an HTTP server on 127.0.0.1, in memory, serving
// the calls of NetworkApi and GoogleNetworkApi. Articles and gifts come from data.json beside this
// file. start() runs it on a free port and points the app's base-URL settings at it.
package ru.calratro.loverules.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

object Backend {

    class User(val id: Long, val provider: String, val key: String, val email: String?) {
        val profile = mutableMapOf<String, Any?>()
        val events = mutableListOf<MutableMap<String, Any?>>()
        val firebaseTokens = mutableListOf<String>()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private val gson = Gson()
    /** Articles and gifts, read from data.json once; a test may add to them. */
    val data: JsonObject by lazy { JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject }
    val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private var nextId = 1L
    private var server: HttpServer? = null

    /** While set, every call fails with 503, as a backend that is down. */
    @Volatile
    var down = false

    /** The stand-in's address, e.g. http://127.0.0.1:40123/ */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> handle(exchange) }
            executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            start()
            server = this
        }
        val url = "http://127.0.0.1:${running.address.port}/"
        System.setProperty("loverules.api.url", url)
        System.setProperty("loverules.google.url", url)
        return url
    }

    /** The user that a token given by a sign-in belongs to, if it is still live. */
    @Synchronized
    fun userOf(token: String?): User? = tokens[token]

    private fun handle(exchange: HttpExchange) {
        val (code, body) = try {
            200 to synchronized(this) {
                if (down) throw HttpError(503, "Service Unavailable")
                route(exchange)
            }
        } catch (e: HttpError) {
            e.code to mapOf("error" to mapOf("status" to e.code, "message" to e.message))
        }
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): Any? {
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath.trimEnd('/')
        val query = params(exchange.requestURI.rawQuery)
        val bodyText = exchange.requestBody.readBytes().decodeToString()
        when {
            method == "POST" && path == "/token" -> {
                val authCode = params(bodyText)["code"]
                if (authCode.isNullOrEmpty()) throw HttpError(400, "invalid_grant")
                // Only the code field is checked here, and the access token is built from it.
                // Google's token endpoint also requires grant_type, client_id, client_secret and
                // redirect_uri, and returns an opaque token that is not derived from the code.
                return mapOf("access_token" to "google-$authCode", "expires_in" to 3599, "token_type" to "Bearer")
            }
            // Any non-empty access_token is accepted for either provider. Strapi's provider
            // callbacks check the token with the provider itself before signing anyone in.
            method == "GET" && path == "/api/auth/vk/callback" -> {
                val userId = query["user_id"]
                if (query["access_token"].isNullOrEmpty() || userId.isNullOrEmpty()) throw HttpError(400, "Bad credentials")
                return signIn("vk", userId, query["email"])
            }
            method == "GET" && path == "/api/auth/google/callback" -> {
                val accessToken = query["access_token"]
                if (accessToken.isNullOrEmpty()) throw HttpError(400, "Bad credentials")
                return signIn("google", accessToken, null)
            }
        }
        val header = exchange.requestHeaders.getFirst("Authorization") ?: ""
        val user = tokens[header.removePrefix("Bearer ")] ?: throw HttpError(401, "Unauthorized")
        val body = if (bodyText.isBlank()) JsonObject() else JsonParser.parseString(bodyText).asJsonObject
        val id = path.substringAfterLast('/')
        return when {
            method == "POST" && path == "/api/firebase-tokens" -> {
                user.firebaseTokens += body.get("token").asString
                emptyMap<String, Any>()
            }
            method == "GET" && path == "/api/explore" -> {
                val now = Date()
                val nearest = user.events.filter { !parseDate(it["date"]).before(now) }.minByOrNull { parseDate(it["date"]) }
                mapOf("data" to mapOf("startDate" to user.profile["startDate"], "defaultEvent" to nearest))
            }
            method == "GET" && path == "/api/events" -> list(user.events.sortedBy { parseDate(it["date"]) })
            method == "POST" && path == "/api/events" -> {
                val event = eventFields(body)
                event["id"] = nextId++
                user.events += event
                mapOf("data" to event)
            }
            method == "PUT" && path.startsWith("/api/events/") -> {
                val event = user.events.find { it["id"].toString() == id } ?: throw HttpError(404, "Not Found")
                event.putAll(eventFields(body))
                mapOf("data" to event)
            }
            method == "GET" && path == "/api/articles" -> list(data.getAsJsonArray("articles").toList())
            method == "GET" && path.startsWith("/api/articles/") ->
                mapOf("data" to (data.getAsJsonArray("articles").find { it.asJsonObject.get("id").asString == id }
                    ?: throw HttpError(404, "Not Found")))
            method == "GET" && path == "/api/gifts" -> list(data.getAsJsonArray("gifts").toList())
            method == "GET" && path == "/api/profile" -> mapOf("data" to profileOf(user))
            method == "PUT" && path == "/api/profile" -> {
                val sent = body.getAsJsonObject("data") ?: throw HttpError(400, "No data")
                for (field in listOf("firstName", "birthdate", "partnerName", "partnerBirthdate", "startDate")) {
                    user.profile[field] = sent.get(field)?.takeUnless { it.isJsonNull }?.asString
                }
                mapOf("data" to profileOf(user))
            }
            method == "DELETE" && path == "/api/profile" -> {
                users -= user
                tokens.values.removeAll { it === user }
                mapOf("data" to profileOf(user))
            }
            else -> throw HttpError(404, "Not Found")
        }
    }

    private fun signIn(provider: String, key: String, email: String?): Any {
        val user = users.find { it.provider == provider && it.key == key }
            ?: User(nextId++, provider, key, email).also { users += it }
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("jwt" to token, "user" to userInfo(user))
    }

    private fun userInfo(user: User) = mapOf(
        "id" to user.id, "username" to "${user.provider}-${user.key}", "email" to user.email,
        "provider" to user.provider, "confirmed" to true, "blocked" to false
    )

    private fun profileOf(user: User) = user.profile + mapOf("id" to user.id, "user" to userInfo(user))

    private fun eventFields(body: JsonObject): MutableMap<String, Any?> {
        val sent = body.getAsJsonObject("data") ?: throw HttpError(400, "No data")
        if (sent.get("name")?.asString.isNullOrBlank()) throw HttpError(400, "name is required")
        return listOf("name", "notes", "date").associateWith { sent.get(it)?.takeUnless { v -> v.isJsonNull }?.asString }
            .toMutableMap()
    }

    /**
     * Every item goes on page 1 with pageCount 1, however many there are. Strapi by default splits
     * a list into pages of 25.
     */
    private fun list(items: List<Any?>) = mapOf(
        "data" to items,
        "meta" to mapOf("pagination" to mapOf("page" to 1, "pageSize" to 25, "pageCount" to 1, "total" to items.size))
    )

    /** Dates come as the app writes them: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", or a plain "yyyy-MM-dd". */
    private fun parseDate(value: Any?): Date {
        val text = value?.toString() ?: return Date(0)
        return runCatching { SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(text) }
            .recoverCatching { SimpleDateFormat("yyyy-MM-dd").parse(text) }.getOrNull() ?: Date(0)
    }

    private fun params(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
}
