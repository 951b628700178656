/*
 * Checks ApiServiceInitializer and RetrofitSubscriber against a MockWebServer. The tests cover
 * base URL validation, the header set by setToken, and how each kind of failure becomes an
 * ApiException message. Each test enqueues as many responses as it makes requests.
 */
package sylatro.ua.tgotracker

import okhttp3.mockwebserver.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sylatro.ua.apiservice.exception.InitException
import sylatro.ua.apiservice.initializer.ApiServiceInitializer
import sylatro.ua.apiservice.network.*
import sylatro.ua.apiservice.util.GlobalData
import sylatro.ua.tgotracker.network.Api
import sylatro.ua.tgotracker.network.response.User

@RunWith(RobolectricTestRunner::class)
class ApiServiceTest {
    private val web = MockWebServer()

    @After
    fun tearDown() = web.shutdown()

    private fun api() = ApiServiceInitializer.init(web.url("/").toString()).create(Api::class.java)

    @Test
    fun initRejectsEmptyAndInvalidUrls() {
        val url = "https://ok.example/"
        assertEquals(url, ApiServiceInitializer.init(url).baseUrl().toString())
        val empty = "Url must be not null or empty"
        // null and the empty string share one message; a string that is not a URL gets another.
        mapOf(null to empty, "" to empty, "not a url" to "Invalid Url").forEach { (bad, message) ->
            assertEquals(message, assertThrows(InitException::class.java) { ApiServiceInitializer.init(bad) }.message)
        }
        // The failed calls leave the last good base URL in place.
        assertEquals(url, GlobalData.baseUrl)
    }

    @Test
    fun tokenHeaderOnEveryLaterRequest() {
        val api = api()
        repeat(3) { web.enqueue(MockResponse().setBody("{}")) }
        // Requests are taken back in order. A later label replaces the earlier header, and an
        // empty value sends no header at all.
        for (token in listOf("Authorization" to "Basic x", "Token" to "abc", "Token" to "")) {
            ApiServiceInitializer.setToken(token.first, token.second)
            api.login().toBlocking().first()
        }
        assertEquals("Basic x", web.takeRequest().getHeader("Authorization"))
        web.takeRequest().let { assertEquals("abc", it.getHeader("Token")); assertNull(it.getHeader("Authorization")) }
        assertNull(web.takeRequest().getHeader("Token"))
    }

    @Test
    fun subscriberTurnsFailuresIntoApiException() {
        val api = api()
        val got = mutableListOf<String?>()
        // Three failures: a 401 with a JSON message, a 500 whose body is not JSON, and a 200 whose
        // array body cannot become a User.
        listOf(MockResponse().setResponseCode(401).setBody("""{"message":"Wrong password"}"""),
                MockResponse().setResponseCode(500).setBody("oops"), MockResponse().setBody("[]")).forEach {
            web.enqueue(it)
            api.login().subscribe(object : RetrofitSubscriber<User>() {
                override fun onNext(t: User) {}
                override fun apiException(apiException: ApiException) { got += apiException.message }
            })
        }
        // The 500 falls back to its status line, and the parse failure keeps Gson's own message.
        assertEquals(listOf("Wrong password", "HTTP 500 Server Error"), got.take(2))
        assertTrue(got[2]!!.contains("Expected BEGIN_OBJECT"))
    }
}
