// Stand-in for the API server, on 127.0.0.1: it checks each call against one account and prints the links.
package com.ralvirex.premiumapp3.stubs

import com.sun.net.httpserver.HttpServer
import java.net.*
import java.util.Properties
import org.json.JSONObject

class ApiServer(account: Properties) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val form = exchange.requestBody.reader().readText().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val login = form["login"]
            val known = login in listOfNotNull(account.getProperty("email"), account.getProperty("phone"))
            val path = exchange.requestURI.path
            val code = when (path) {
                "/user" -> 200
                "/login" -> if (known && form["password"] == account["password"]) 200 else 401
                "/login/link", "/password/reset" -> if (known) 200.also { println("$path: link sent to $login") } else 404
                "/verify" -> if (form["token"] in listOfNotNull(account.getProperty(form["provider"] + ".token"))) 200 else 401
                else -> 404
            }
            val body = if (path == "/user") JSONObject(account.filterKeys { it in listOf("email", "phone", "methods") }) else ""
            exchange.sendResponseHeaders(code, 0)
            exchange.responseBody.use { it.write("$body".toByteArray()) }
        }
        server.start()
    }
}
