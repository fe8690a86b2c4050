// Small working replacement for rxhttp's toStr().await() (served only from JitPack): performs the
// request with OkHttp off the main thread and returns the body text; an I/O error or a non-2xx
// status throws.
package rxhttp

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp

private val client = OkHttpClient()

class Await internal constructor(private val rxHttp: RxHttp) {
    suspend fun await(): String = withContext(Dispatchers.IO) {
        client.newCall(rxHttp.buildRequest()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body!!.string()
        }
    }
}

fun RxHttp.toStr(): Await = Await(this)
