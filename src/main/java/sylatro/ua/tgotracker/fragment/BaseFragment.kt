/*
 * Base class for the app's fragments: it binds ButterKnife views when the view is created, and
 * when the view is destroyed it hides the keyboard, unbinds, and cancels the running requests. It
 * also provides a spinner helper that blocks touches on the window. The `isShownProcess` and
 * `frameAnimation` flags make `showSpinner` and `hideSpinner` a pair, so a second show does
 * nothing until a hide runs. Subclasses query through the shared `realm` instance, which is opened
 * when the fragment is constructed.
 */
package sylatro.ua.tgotracker.fragment

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import butterknife.Unbinder
import io.realm.Realm
import rx.subscriptions.CompositeSubscription

open class BaseFragment : Fragment() {

    val realm: Realm = Realm.getDefaultInstance()
    /**
     * Starts as `EMPTY` so that `onDestroyView` can call `unbind` even if `onViewCreated` never
     * bound anything.
     */
    private var unbinder: Unbinder = Unbinder.EMPTY
    private var frameAnimation: AnimationDrawable? = null
    private var isShownProcess = false

    /**
     * Requests still running that only update this view; cleared with the view, so no response
     * reaches a detached fragment.
     */
    protected val subscriptions = CompositeSubscription()

    private val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            activity?.apply {
                if (supportFragmentManager.backStackEntryCount == 0) {
                    // The callback disables itself before re-dispatching. Otherwise
                    // `onBackPressed` would route straight back into this callback and loop.
                    isEnabled = false
                    onBackPressed()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        unbinder = ButterKnife.bind(this, view)
    }

    override fun onDestroyView() {
        hideKeyboard()
        super.onDestroyView()
        unbinder.unbind()
        // `clear` rather than `unsubscribe`: the composite stays usable, so a view recreated for
        // the same fragment can add new subscriptions.
        subscriptions.clear()
    }

    fun hideKeyboard() {
        try {
            // With no activity, the null result fails the non-null cast and throws. The catch
            // below absorbs that, so the method is a no-op once the fragment is detached.
            val inputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            inputMethodManager.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Blocks touches on the window while the spinner animation runs
    protected fun showSpinner(drawable: Drawable) {
        try {
            // Repeated calls are ignored until `hideSpinner` resets both fields.
            if (frameAnimation == null && !isShownProcess) {
                activity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                isShownProcess = true
                frameAnimation = drawable as AnimationDrawable
                frameAnimation?.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Even on failure the window is left untouchable, so `hideSpinner` is what restores
            // touches in every case.
            activity?.window?.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }
    }

    protected fun hideSpinner() {
        try {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            frameAnimation?.stop()
            frameAnimation = null
            isShownProcess = false
        } catch (e: Exception) {
            // The state is reset even when `stop` throws, so the next `showSpinner` can pass its
            // guard.
            frameAnimation = null
            isShownProcess = false
            e.printStackTrace()
        }
    }

    companion object {
        const val TRACK_ID = "track_id"
        const val TARGET_ON_MAP = "target_on_map"
    }
}
