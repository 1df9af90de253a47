/*
 * Runs each HTTP call on a new thread and passes the result to a callback on the main looper, so
 * callbacks may set LiveData directly. get parses the response body as JSON, and post sends form
 * fields and reports true only for status 200. An IOException in either becomes null, which post
 * turns into false.
 */
package com.ralvirex.premiumapp3.services

import android.os.*
import com.ralvirex.premiumapp3.BuildConfig
import java.io.IOException
import java.net.*
import kotlin.concurrent.thread
import org.json.JSONObject

object Api {
    fun url(path: String) = (System.getProperty("api.url") ?: BuildConfig.HTTP_SCHEME + "://" + BuildConfig.TARGET_HOST) + "/$path"

    fun get(path: String, onResult: (JSONObject?) -> Unit) = call(onResult) { JSONObject(URL(url(path)).readText()) }

    fun post(path: String, vararg fields: Pair<String, String>, onResult: (Boolean) -> Unit) = call({ onResult(it == true) }) {
        (URL(url(path)).openConnection() as HttpURLConnection).run {
            doOutput = true
            // Only the values are URL-encoded; e.g. login "a@x" and password "p w" give
            // login=a%40x&password=p+w.
            outputStream.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
            responseCode == 200
        }
    }

    private fun <T> call(onResult: (T?) -> Unit, request: () -> T) {
        thread {
            val result = try { request() } catch (exception: IOException) { null }
            Handler(Looper.getMainLooper()).post { onResult(result) }
        }
    }
}
