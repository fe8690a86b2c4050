// Small working replacement for rxhttp's RxHttp (served only from JitPack): a GET request with
// headers and query parameters, performed by OkHttp through rxhttp.toStr().
package rxhttp.wrapper.param

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request

class RxHttp private constructor(url: String) {
    private val urlBuilder = url.toHttpUrl().newBuilder()
    private val requestBuilder = Request.Builder()

    fun addHeader(name: String, value: String): RxHttp {
        requestBuilder.addHeader(name, value)
        return this
    }

    fun add(key: String, value: Any?): RxHttp {
        urlBuilder.addQueryParameter(key, value?.toString())
        return this
    }

    internal fun buildRequest(): Request = requestBuilder.url(urlBuilder.build()).get().build()

    companion object {
        fun get(url: String): RxHttp = RxHttp(url)
    }
}
