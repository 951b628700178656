/*
 * Drives one Robolectric test that runs the real app against a local stub server reached as an
 * HTTP proxy. open follows activities that forward and finish at once, show and print dump every
 * visible non-empty text, and the optional login waits for a result before printing the next
 * screen.
 */
package sylatro.ua.tgotracker

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import trackerstub.TrackerServer

/**
 * Starts the app as Android would, with Robolectric as its host: the stubs/ server, then the
 * manifest's Application and launcher activity, printing what each screen shows. With
 * -Dstart.login=username:password it also logs in through the login screen. It asserts nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // tracker.port picks the stub's port; the default 0 leaves the choice to the server, whose
        // port() is read afterwards.
        val server = TrackerServer.start(Integer.getInteger("tracker.port", 0))
        // All HTTP traffic goes through the stub, whatever host the app's base URL names.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port().toString())
        println("Tracker stub server on port ${server.port()}")

        val app = RuntimeEnvironment.getApplication()
        var screen = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show(screen)
        // limit 2 keeps further colons in the password; the value needs at least one colon for the
        // destructuring.
        System.getProperty("start.login")?.split(":", limit = 2)?.let { (username, password) ->
            screen.findViewById<TextView>(R.id.username).text = username
            screen.findViewById<TextView>(R.id.password).text = password
            screen.findViewById<View>(R.id.buttonLogin).performClick()
            // Captured because screen is reassigned below while the wait still reads this
            // activity.
            val login = screen
            // The login screen either finishes or reports through a toast.
            waitUntil { login.isFinishing || ShadowToast.getLatestToast() != null }
            ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
            if (login.isFinishing) {
                screen = open(shadowOf(login).nextStartedActivity)
                // Lets the pages' first requests come back before the screen is printed.
                repeat(100) {
                    shadowOf(android.os.Looper.getMainLooper()).idle()
                    Thread.sleep(20)
                }
                show(screen)
            }
        }
        server.stop()
    }

    /** Starts the activity an intent names, and follows it on to the next when it finishes at once. */
    private fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Example: MainActivity without a user starts AuthActivity and finishes during setup, so
        // AuthActivity is returned.
        return if (activity.isFinishing) open(shadowOf(activity).nextStartedActivity) else activity
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        // Hidden or gone views are skipped with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
