/*
 * Performs blocking GET and POST requests through HttpURLConnection and turns each outcome into a
 * Response. A 2xx body goes through the caller's ResponseParser into Success, while any other
 * status has its error body parsed by ResultError.Parser into Error. I/O failures, including
 * timeouts and missing streams, become NetworkError. Both methods run the same sequence: open the
 * connection, set the method and headers, write the body for POST only, read responseCode (which
 * sends the request), then read the stream that matches the status.
 */
package app.json.util

import android.util.Log
import app.auth.flow.core.parser.ResponseParser
import com.talvevik.wemixauth.a2a.WemixSdk
import com.talvevik.wemixauth.a2a.data.Response
import com.talvevik.wemixauth.a2a.data.ResultError
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

object HttpClient {
    /**
     * Each parameter is appended to the URL as a query string, and the request carries no body.
     */
    fun <T> get(url: String, params: Map<String, String>?, header: Map<String, String>?, parser: ResponseParser<T>): Response<T> {
        var requestUrl = url
        if (params != null) {
            // An empty but non-null map still appends the question mark, so only the bare "?" is
            // added.
            requestUrl += "?"
            for (key in params.keys) {
                // Keys and values are joined as given, with no encoding, and every pair ends with
                // an ampersand: {a=1, b=2} yields url?a=1&b=2&.
                requestUrl += ("$key=" + params[key] + "&")
            }
        }

        // The URL is built before the try, so a malformed URL throws MalformedURLException to the
        // caller instead of becoming NetworkError.
        val connectionUrl = URL(requestUrl)
        val conn: HttpURLConnection
        try {
            // When the URL's scheme does not yield an HttpURLConnection, the safe cast returns
            // Error instead of throwing.
            conn = connectionUrl.openConnection() as? HttpURLConnection
                ?: return Response.Error(Exception("Cannot open HttpURLConnection"))
            conn.requestMethod = "GET"
            // Only the base url is logged here, without the appended query.
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "[HTTP] GET URL : $url")

            // Headers must be set before responseCode is first read, because that read connects
            // and request properties can no longer be changed afterward.
            if (header != null) {
                for (key in header.keys) {
                    conn.setRequestProperty(key, header[key])
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Header) $key : " + header[key])
                }
            }

            conn.doOutput = false

            // The first read of responseCode sends the request and waits for the status, and the
            // connection caches the value for the check that follows.
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Code : " + conn.responseCode)

            if (conn.responseCode in 200..299) {
                try {
                    val stream = conn.inputStream ?: throw IOException("Input stream must not be null")
                    // use closes the stream even if reading fails, and String decodes the bytes
                    // with the platform default charset.
                    val buffer = stream.use { it.readBytes() }
                    val data = String(buffer)
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Data : $data")

                    return Response.Success(parser.parse(data))
                } catch (e: java.lang.Exception) {
                    // An IOException while reading the body counts as NetworkError, and an
                    // exception thrown by the parser is returned inside Error.
                    return if (e is IOException) {
                        Response.NetworkError
                    } else {
                        Response.Error(e)
                    }
                }
            } else {
                try {
                    // errorStream is null when the server sent no error body, and the IOException
                    // thrown for that case is caught just below as NetworkError.
                    val stream = conn.errorStream ?: throw IOException("Input stream must not be null")
                    val buffer = stream.use { it.readBytes() }
                    val data = String(buffer)
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Data : $data")

                    // Only the error field of the parsed ResultError becomes the exception
                    // message.
                    val error = ResultError.Parser().parse(data)
                    return Response.Error(Exception(error.error))
                } catch (e: java.lang.Exception) {
                    return if (e is IOException) {
                        Response.NetworkError
                    } else {
                        Response.Error(e)
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            // SocketTimeoutException is an IOException, so it is caught before the general
            // handler, and only timeouts are logged before both return NetworkError.
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "err $e")
            return Response.NetworkError
        } catch (e: IOException) {
            // Non-IO exceptions raised outside the inner tries are not caught here and reach the
            // caller.
            return Response.NetworkError
        }
    }

    /**
     * Follows the same flow as get, except that the body is sent and the URL is used unchanged.
     */
    fun <T> post(urlString: String, header: Map<String, String>?, body: String, parser: ResponseParser<T>): Response<T> {
        // As in get, a malformed URL throws here, before the try.
        val url = URL(urlString)
        val conn: HttpURLConnection

        try {
            conn = url.openConnection() as? HttpURLConnection
                ?: return Response.Error(Exception("Cannot open HttpURLConnection"))
            conn.requestMethod = "POST"
            // doOutput must be true before outputStream is requested, otherwise the connection
            // refuses to open an output stream.
            conn.doOutput = true
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "[HTTP] POST URL : $url")

            // Headers are set before outputStream is opened, because opening it connects the
            // request.
            if (header != null) {
                for (key in header.keys) {
                    conn.setRequestProperty(key, header[key])
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Header) $key : " + header[key])
                }
            }

            // The body is fully written and the writer closed before responseCode is read, because
            // that read completes the exchange.
            val writer = OutputStreamWriter(conn.outputStream)
            // OutputStreamWriter encodes the body with the platform default charset.
            writer.write(body)
            writer.close()
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Body: $body")

            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Code : " + conn.responseCode)

            if (conn.responseCode in 200..299) {
                try {
                    val stream = conn.inputStream ?: throw IOException("Input stream must not be null")
                    val buffer = stream.use { it.readBytes() }
                    val data = String(buffer)
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Data : $data")

                    return Response.Success(parser.parse(data))
                } catch (e: java.lang.Exception) {
                    return if (e is IOException) {
                        Response.NetworkError
                    } else {
                        Response.Error(e)
                    }
                }
            } else {
                try {
                    // A missing error stream is reported as NetworkError here, as it is in get.
                    val stream = conn.errorStream ?: throw IOException("Input stream must not be null")
                    val buffer = stream.use { it.readBytes() }
                    val data = String(buffer)
                    if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "Response Data : $data")

                    val error = ResultError.Parser().parse(data)
                    return Response.Error(Exception(error.error))
                } catch (e: java.lang.Exception) {
                    return if (e is IOException) {
                        Response.NetworkError
                    } else {
                        Response.Error(e)
                    }
                }
            }
        } catch (e: SocketTimeoutException) {
            if (WemixSdk.logEnabled) Log.d("WEMIX_LOG", "err $e")
            return Response.NetworkError
        } catch (e: IOException) {
            return Response.NetworkError
        }
    }
}
