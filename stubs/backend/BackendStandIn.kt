/*
 * Stands in for the app's REST backend: every endpoint of ApiService, AttributionApiService and
 * OnboardingApiService, served on 127.0.0.1 by the JDK's HttpServer with Gson. Users are keyed by
 * the x-device-id request header and kept in memory (a device seen for the first time is created
 * on the spot; POST user fills in its details). Categories, prompts, avatar styles and packages,
 * Zotlo packages, the onboarding flow, the user flow and the config values are read from the JSON
 * files of stubs/backend/data on the class path, with "{base}" replaced by the base URL.
 * The AI renderer is not rebuilt: a styling result or an avatar photo is a solid-colour PNG whose
 * colour comes from a hash of the prompt (or of the photo's name), written with javax.imageio and
 * served under img/. A styling request is ready after a few polls; an avatar task moves through
 * training and generation on later GET avatar / avatar/result/state calls. The Zotlo card form
 * always answers that the payment was declined, and no subscription is ever premium. It also takes
 * the analytics events of the app's Amplitude client (its server URL points here).
 */
package stubs.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import javax.imageio.ImageIO

class BackendStandIn {

    private class HttpError(val code: Int, message: String) : Exception(message)

    private class User(val deviceId: String) {
        var pushId: String? = null
        var email: String? = null
        var createdImages = 0
    }

    private class Styling(val id: String, val prompt: String, val categoryId: Int) {
        var polls = 0
    }

    private class Task(
        val id: Int,
        val deviceId: String,
        val packageId: Int,
        val quantity: Int,
        val styleIds: List<Int>,
        val flowId: Int?,
        var paid: Boolean
    ) {
        var polls = 0
    }

    private class Part(val name: String?, val filename: String?, val data: ByteArray) {
        val text: String get() = String(data, Charsets.UTF_8).trim().trim('"')
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private val users = HashMap<String, User>()
    private val stylings = HashMap<String, Styling>()
    private val tasks = LinkedHashMap<Int, Task>()

    /** The names of the analytics events the app's Amplitude client has sent (POST amplitude). */
    val analyticsEvents = mutableListOf<String>()
    private var nextTaskId = 1

    /** What GET user/info reports besides the user's own data; tests alone set them. */
    var expiredReceipt: Map<String, Any?>? = null
    var nonUsedAvatarReceipts: List<Map<String, Any?>> = emptyList()

    /** Config values that replace those of data/config.json (POST config); tests alone set them. */
    val config = mutableMapOf<String, Any?>()

    /** Values that replace those of data/user_flow.json (GET user/flow); tests alone set them. */
    val userFlow = mutableMapOf<String, Any?>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}/"

    fun start(port: Int = 0): BackendStandIn {
        // No executor is set, so every request runs on the server's one thread and the state
        // above needs no locking.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/") { exchange -> exchange.use { handle(it) } }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val query = parseForm(ex.requestURI.rawQuery)
        val body = ex.requestBody.readBytes()
        try {
            when ("${ex.requestMethod} $path") {
                "POST user" -> register(ex, body)
                "PUT user/email" -> updateEmail(ex, body)
                "PUT user/push" -> updatePushId(ex, body)
                "GET user/info" -> userInfo(ex)
                "GET user/flow" -> userFlow(ex)
                "GET user/liveActivity" -> liveActivity(ex)
                "PUT user/expiredLandingShowed" -> {
                    user(ex)
                    throw HttpError(404, "no expired receipt with id ${query["id"]}")
                }
                "GET user/subscriptions/restore", "GET user/subscriptions/status" -> {
                    user(ex)
                    json(ex, mapOf("premium" to false))
                }
                "GET user-attribution" -> attribution(ex)
                "POST config" -> {
                    jsonObject(body)
                    val values = data("config.json").asJsonObject
                    config.forEach { (key, value) -> values.add(key, gson.toJsonTree(value)) }
                    json(ex, mapOf("config" to values))
                }
                "POST amplitude" -> {
                    val events = jsonObject(body).getAsJsonArray("events")
                    // Unlike Amplitude's HTTP API, which checks the api_key and also reports
                    // payload_size_bytes and server_upload_time, this accepts any event list and
                    // replies with code and events_ingested alone.
                    events.forEach { analyticsEvents += it.asJsonObject.str("event_type").orEmpty() }
                    json(ex, mapOf("code" to 200, "events_ingested" to events.size()))
                }
                "GET onboarding/flow" -> json(ex, data("onboarding_flow.json"))
                "GET category" -> json(ex, data("categories.json"))
                "GET dataStore" -> {
                    val paywall = data("data_store.json").asJsonObject.get(query["key"].orEmpty())
                        ?: throw HttpError(404, "no paywall ${query["key"]}")
                    json(ex, mapOf("success" to true, "message" to "", "data" to paywall))
                }
                "POST styling" -> styling(ex, body)
                "GET styling/polling" -> polling(ex, query)
                "GET avatar/styles" -> avatarStyles(ex, query)
                "GET avatar/packages" -> json(ex, data("avatar_packages.json"))
                "POST avatar", "POST avatar/v2" -> upload(ex, body, withFlow = false)
                "POST avatar/flow" -> upload(ex, body, withFlow = true)
                "POST avatar/flow/paid" -> flowPaid(ex, body)
                "POST avatar/regenerate" -> regenerate(ex, body)
                "GET avatar" -> {
                    val mine = tasksOf(user(ex)).reversed()
                    mine.forEach { it.polls++ }
                    json(ex, mine.map { taskJson(it) })
                }
                "GET avatar/result/state" -> avatarResult(ex, query)
                "GET avatar/check/unpaid" -> {
                    val task = tasksOf(user(ex)).lastOrNull { !it.paid }
                    json(ex, mapOf("task" to task?.let { unpaidTaskJson(it) }))
                }
                "GET zotlo/packages" -> json(ex, data("zotlo_packages.json"))
                "POST zotlo/createFormUrl" -> createFormUrl(ex, body)
                "GET zotlo/form" -> html(ex, cardForm(query["packageId"].orEmpty()))
                "POST zotlo/form" -> html(ex, declined(parseForm(String(body, Charsets.UTF_8))))
                "POST zotlo/createManageSubscriptionUrl" -> {
                    val user = user(ex)
                    json(ex, mapOf("url" to "${baseUrl}zotlo/manage?device=${encode(user.deviceId)}"))
                }
                "GET zotlo/manage" -> html(
                    ex,
                    page("Manage subscription", "<p>No active subscription for this device.</p>")
                )
                else -> if (ex.requestMethod == "GET" && path.startsWith("img/") && path.endsWith(".png")) {
                    image(ex, path.removePrefix("img/").removeSuffix(".png"), query)
                } else {
                    throw HttpError(404, "no endpoint ${ex.requestMethod} /$path")
                }
            }
        } catch (e: HttpError) {
            json(ex, mapOf("message" to e.message), e.code)
        } catch (e: RuntimeException) {
            // Malformed JSON, a number that is not one, a null or a value of the wrong kind.
            val badRequest = e is JsonParseException || e is NumberFormatException ||
                e is IllegalStateException || e is UnsupportedOperationException
            if (!badRequest) throw e
            json(ex, mapOf("message" to "bad request: ${e.message}"), 400)
        }
    }

    // Users

    private fun user(ex: HttpExchange): User {
        val deviceId = ex.requestHeaders.getFirst("x-device-id")
            ?: throw HttpError(401, "x-device-id header missing")
        return users.getOrPut(deviceId) { User(deviceId) }
    }

    private fun userJson(user: User) = mapOf(
        "deviceId" to user.deviceId,
        "email" to user.email,
        "pushId" to user.pushId,
        "createdImagesCount" to user.createdImages,
        "quota" to user.createdImages,
        "stylingCount" to user.createdImages,
        "isSubscribed" to false
    )

    private fun register(ex: HttpExchange, body: ByteArray) {
        val request = jsonObject(body)
        val deviceId = request.str("deviceId") ?: throw HttpError(400, "deviceId missing")
        val user = users.getOrPut(deviceId) { User(deviceId) }
        request.str("pushId")?.let { user.pushId = it }
        json(ex, mapOf("isSaved" to true, "user" to userJson(user)))
    }

    private fun updateEmail(ex: HttpExchange, body: ByteArray) {
        val user = user(ex)
        val email = jsonObject(body).str("email")?.trim()
        if (email == null || !email.contains('@')) throw HttpError(400, "invalid email")
        user.email = email
        json(ex, userJson(user))
    }

    private fun updatePushId(ex: HttpExchange, body: ByteArray) {
        val user = user(ex)
        user.pushId = jsonObject(body).str("pushId") ?: throw HttpError(400, "pushId missing")
        json(ex, userJson(user))
    }

    private fun userInfo(ex: HttpExchange) {
        val user = user(ex)
        val mine = tasksOf(user)
        val active = mine.count { state(it) != COMPLETED }
        json(
            ex,
            mapOf(
                "avatarInfo" to mapOf(
                    "anyTaskInProgress" to (active > 0),
                    "activeTaskCount" to active,
                    "totalTaskCount" to mine.size
                ),
                "user" to userJson(user),
                "expiredReceipt" to expiredReceipt,
                "nonUsedAvatarReceipts" to nonUsedAvatarReceipts
            )
        )
    }

    private fun userFlow(ex: HttpExchange) {
        val used = tasksOf(user(ex)).any { it.flowId != null }
        val flow = data("user_flow.json").asJsonObject
        userFlow.forEach { (key, value) -> flow.add(key, gson.toJsonTree(value)) }
        flow.addProperty("isUsedForAvatar", used)
        flow.addProperty("shouldShow", !used)
        json(ex, flow)
    }

    private fun liveActivity(ex: HttpExchange) {
        val active = tasksOf(user(ex)).lastOrNull { state(it) != COMPLETED }
        json(
            ex,
            mapOf(
                "isActiveTaskExist" to (active != null),
                "featureType" to "AVATAR",
                "remainingDuration" to (active?.let { remaining(it) } ?: 0.0)
            )
        )
    }

    private fun attribution(ex: HttpExchange) {
        val packageId = ex.requestHeaders.getFirst("x-application-package-id")
            ?: throw HttpError(400, "x-application-package-id header missing")
        json(
            ex,
            mapOf("isOk" to true, "success" to true, "message" to "no attribution recorded for $packageId")
        )
    }

    // Text to image

    private fun styling(ex: HttpExchange, body: ByteArray) {
        val user = user(ex)
        val request = jsonObject(body)
        val prompt = request.str("prompt")?.trim().orEmpty()
        if (prompt.isEmpty()) throw HttpError(400, "prompt missing")
        val categoryId = request.get("categoryId")?.asInt ?: throw HttpError(400, "categoryId missing")
        val categories = data("categories.json").asJsonObject.getAsJsonArray("categories")
        if (categories.none { it.asJsonObject.get("id").asInt == categoryId }) {
            throw HttpError(400, "unknown category $categoryId")
        }
        val styling = Styling(UUID.randomUUID().toString(), prompt, categoryId)
        stylings[styling.id] = styling
        user.createdImages++
        json(ex, mapOf("processId" to styling.id))
    }

    private fun polling(ex: HttpExchange, query: Map<String, String>) {
        val styling = stylings[query["requestId"]] ?: throw HttpError(404, "no styling request ${query["requestId"]}")
        styling.polls++
        val ready = styling.polls >= POLLS_UNTIL_IMAGE
        json(ex, mapOf("imageUrl" to if (ready) "${baseUrl}img/styling-${styling.id}.png" else null))
    }

    private fun image(ex: HttpExchange, name: String, query: Map<String, String>) {
        val styling = stylings[name.removePrefix("styling-")]
        val seed = styling?.let { "${it.prompt}|${it.categoryId}" } ?: name
        val size = query["size"]?.toIntOrNull()?.coerceIn(1, 2048) ?: 512
        val picture = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply {
            color = Color(seed.hashCode() and 0xFFFFFF)
            fillRect(0, 0, size, size)
            dispose()
        }
        val bytes = ByteArrayOutputStream().also { ImageIO.write(picture, "png", it) }.toByteArray()
        send(ex, 200, "image/png", bytes)
    }

    // Avatars

    private fun tasksOf(user: User) = tasks.values.filter { it.deviceId == user.deviceId }

    private fun task(ex: HttpExchange, id: Int?): Task {
        val user = user(ex)
        return tasks[id]?.takeIf { it.deviceId == user.deviceId } ?: throw HttpError(404, "no avatar task $id")
    }

    private fun state(task: Task) = when {
        task.polls < 2 -> IN_TRAINING
        task.polls < POLLS_UNTIL_AVATARS -> IN_GENERATION
        else -> COMPLETED
    }

    private fun remaining(task: Task) = (POLLS_UNTIL_AVATARS - task.polls).coerceAtLeast(0) * 60.0

    private fun avatarPackage(id: Int?): JsonObject {
        val packages = data("avatar_packages.json").asJsonArray.map { it.asJsonObject }
        return packages.firstOrNull { it.get("id").asInt == id } ?: packages.first()
    }

    private fun styles(): List<JsonObject> =
        data("avatar_styles.json").asJsonObject.getAsJsonArray("styles").map { it.asJsonObject }

    private fun addTask(user: User, packageId: Int?, styleIds: List<Int>, flowId: Int?, paid: Boolean): Task {
        val avatarPackage = avatarPackage(packageId)
        val task = Task(
            nextTaskId++, user.deviceId, avatarPackage.get("id").asInt, avatarPackage.get("quantity").asInt,
            styleIds, flowId, paid
        )
        tasks[task.id] = task
        return task
    }

    private fun upload(ex: HttpExchange, body: ByteArray, withFlow: Boolean) {
        val user = user(ex)
        val parts = multipart(ex, body)
        if (parts.none { it.filename != null && it.data.isNotEmpty() }) throw HttpError(400, "no images uploaded")
        val params = parts.filter { it.filename == null }
        val styleIds = params.filter { it.name == "styles[]" }.mapNotNull { it.text.toIntOrNull() }
        val packageId = params.firstOrNull { it.name == "packageId" }?.text?.toIntOrNull()
        val flowId = if (withFlow) data("user_flow.json").asJsonObject.get("id").asInt else null
        // A flow upload comes before the purchase, so its task is unpaid until avatar/flow/paid.
        json(ex, taskJson(addTask(user, packageId, styleIds, flowId, paid = !withFlow)))
    }

    private fun flowPaid(ex: HttpExchange, body: ByteArray) {
        val request = jsonObject(body)
        val task = task(ex, request.get("taskId")?.asInt)
        if (request.str("transactionId").isNullOrEmpty()) throw HttpError(400, "transactionId missing")
        task.paid = true
        json(ex, taskJson(task))
    }

    private fun regenerate(ex: HttpExchange, body: ByteArray) {
        val request = jsonObject(body)
        val reference = task(ex, request.get("referencePackId")?.asInt)
        if (request.str("transactionId").isNullOrEmpty()) throw HttpError(400, "transactionId missing")
        val styleIds = request.getAsJsonArray("styles")?.map { it.asInt } ?: reference.styleIds
        val task = addTask(users.getValue(reference.deviceId), request.get("packageId")?.asInt, styleIds, null, true)
        json(ex, taskJson(task))
    }

    private fun avatarResult(ex: HttpExchange, query: Map<String, String>) {
        val task = task(ex, query["id"]?.toIntOrNull())
        task.polls++
        json(
            ex,
            mapOf(
                "state" to state(task),
                "paid" to task.paid,
                "flowId" to task.flowId,
                "quantity" to task.quantity,
                "result" to resultPacks(task),
                "availableStyles" to styles().filter { it.get("id").asInt !in task.styleIds }.map {
                    mapOf("id" to it.get("id").asInt, "style" to it.get("style").asString)
                }
            )
        )
    }

    private fun titles(task: Task): List<String> {
        val names = styles().associate { it.get("id").asInt to it.get("style").asString }
        return task.styleIds.mapNotNull { names[it] }.ifEmpty { listOf("Avatars") }
    }

    private fun photoUrl(task: Task, title: String, number: Int) =
        "${baseUrl}img/avatar-${task.id}-${title.lowercase().replace(' ', '-')}-$number.png"

    /**
     * One pack per chosen style (or one "Avatars" pack when none was chosen), the quantity split
     * between them; empty until the task is completed.
     */
    private fun resultPacks(task: Task): List<Map<String, Any>> {
        if (state(task) != COMPLETED) return emptyList()
        val titles = titles(task)
        val perTitle = (task.quantity / titles.size).coerceAtLeast(1)
        return titles.map { title ->
            val photos = (1..perTitle).map {
                val url = photoUrl(task, title, it)
                mapOf("image" to url, "image4k" to "$url?size=2048")
            }
            mapOf("title" to title, "photos" to photos)
        }
    }

    private fun coverImage(task: Task) =
        if (state(task) == COMPLETED) photoUrl(task, titles(task).first(), 1) else null

    private fun taskJson(task: Task): Map<String, Any?> {
        val packs = resultPacks(task)
        return mapOf(
            "id" to task.id,
            "key" to "task-${task.id}",
            "state" to state(task),
            "coverImage" to coverImage(task),
            "remainingDuration" to remaining(task),
            "avatarPackage" to mapOf("id" to task.packageId, "quantity" to task.quantity),
            "paid" to task.paid,
            "userAppFlowUsage" to task.flowId?.let { mapOf("id" to it, "isUsedForAvatar" to true) },
            "result" to packs.ifEmpty { null }
        )
    }

    private fun unpaidTaskJson(task: Task) = mapOf(
        "id" to task.id,
        "paid" to task.paid,
        "state" to state(task),
        "quantity" to task.quantity,
        "remainingDuration" to remaining(task),
        "flowId" to (task.flowId ?: 0),
        "coverImage" to coverImage(task),
        "result" to resultPacks(task)
    )

    private fun multipart(ex: HttpExchange, body: ByteArray): List<Part> {
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"')
        if (!type.startsWith("multipart/") || boundary.isEmpty()) throw HttpError(400, "multipart body expected")
        // ISO-8859-1 maps every byte to one char, so file bytes survive the split unchanged.
        return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).dropLast(1).map { chunk ->
            val head = chunk.substringBefore("\r\n\r\n")
            val data = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            Part(
                Regex("""(?<!file)name="([^"]*)"""").find(head)?.groupValues?.get(1),
                Regex("""filename="([^"]*)"""").find(head)?.groupValues?.get(1),
                data.toByteArray(Charsets.ISO_8859_1)
            )
        }
    }

    private fun avatarStyles(ex: HttpExchange, query: Map<String, String>) {
        val gender = query["gender"]?.toIntOrNull() ?: throw HttpError(400, "gender missing")
        val file = data("avatar_styles.json").asJsonObject
        val styles = styles().filter { style -> style.getAsJsonArray("genders").any { it.asInt == gender } }
        json(
            ex,
            mapOf(
                "thumbUrl" to file.get("thumbUrl").asString,
                "styles" to styles.map {
                    mapOf(
                        "id" to it.get("id").asInt,
                        "style" to it.get("style").asString,
                        "image" to it.get("image").asString,
                        "selected" to false
                    )
                }
            )
        )
    }

    // Zotlo web payment

    private fun createFormUrl(ex: HttpExchange, body: ByteArray) {
        user(ex)
        val packageId = jsonObject(body).str("packageId") ?: throw HttpError(400, "packageId missing")
        val packages = data("zotlo_packages.json").asJsonObject.getAsJsonArray("packages")
        if (packages.none { it.asJsonObject.get("packageId").asString == packageId }) {
            throw HttpError(404, "no Zotlo package $packageId")
        }
        json(ex, mapOf("formUrl" to "${baseUrl}zotlo/form?packageId=${encode(packageId)}"))
    }

    private fun cardForm(packageId: String) = page(
        "Card payment",
        """
        <p>Package: ${escape(packageId)}</p>
        <form method="post" action="form">
            <input type="hidden" name="packageId" value="${escape(packageId)}">
            <p><input name="cardHolder" placeholder="Name on card"></p>
            <p><input name="cardNumber" placeholder="Card number" inputmode="numeric"></p>
            <p><input name="expiry" placeholder="MM/YY"> <input name="cvc" placeholder="CVC"></p>
            <p><button type="submit">Pay</button></p>
        </form>
        """
    )

    private fun declined(form: Map<String, String>): String {
        val digits = form["cardNumber"].orEmpty().filter { it.isDigit() }
        val card = if (digits.length >= 4) "The card ending in ${digits.takeLast(4)}" else "The card"
        return page(
            "Payment declined",
            "<p>$card was declined for ${escape(form["packageId"].orEmpty())}. No payment was taken.</p>"
        )
    }

    private fun page(title: String, content: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1>$content</body></html>"

    private fun escape(text: String) =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    // Plumbing

    private fun data(name: String): JsonElement {
        val stream = BackendStandIn::class.java.getResourceAsStream("/stubs/backend/data/$name")
            ?: throw HttpError(500, "data file $name is not on the class path")
        val text = stream.use { String(it.readBytes(), Charsets.UTF_8) }
        return JsonParser.parseString(text.replace("{base}", baseUrl))
    }

    private fun jsonObject(body: ByteArray): JsonObject {
        val element = JsonParser.parseString(String(body, Charsets.UTF_8))
        if (!element.isJsonObject) throw HttpError(400, "JSON object expected")
        return element.asJsonObject
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun parseForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }

    private fun decode(text: String) = URLDecoder.decode(text, Charsets.UTF_8)

    private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8)

    private fun json(ex: HttpExchange, value: Any?, code: Int = 200) =
        send(ex, code, "application/json; charset=utf-8", gson.toJson(value).toByteArray(Charsets.UTF_8))

    private fun html(ex: HttpExchange, text: String) =
        send(ex, 200, "text/html; charset=utf-8", text.toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private companion object {
        const val IN_TRAINING = 1
        const val IN_GENERATION = 2
        const val COMPLETED = 3
        const val POLLS_UNTIL_IMAGE = 3
        const val POLLS_UNTIL_AVATARS = 4
    }
}
