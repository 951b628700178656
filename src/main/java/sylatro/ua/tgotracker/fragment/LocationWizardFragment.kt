/*
 * Shows a location prompt with cancel and allow buttons. Each button first tells `listener` which
 * choice was made, then removes this fragment from the activity. The host must set `listener`
 * before a tap; if it is null, a tap only removes the prompt.
 */
package sylatro.ua.tgotracker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import sylatro.ua.tgotracker.R

class LocationWizardFragment : Fragment() {

    var listener: LocationWizardListened? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.location_wizard_fragment, container, false)

    /**
     * The views are looked up here, after `onCreateView` has returned a view, so `requireView` has
     * something to return.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val cancelButton: MaterialButton? = requireView().findViewById(R.id.cancelButton)
        cancelButton?.setOnClickListener {
            listener?.onCancel()

            activity?.supportFragmentManager?.apply {
                // Committing with state loss allowed means the removal does not throw if the
                // activity has already saved its state.
                beginTransaction()
                    .remove(this@LocationWizardFragment)
                    .commitAllowingStateLoss()
            }
        }

        val allowButton: MaterialButton? = requireView().findViewById(R.id.allowButton)
        allowButton?.setOnClickListener {
            listener?.onAllow()

            activity?.supportFragmentManager?.apply {
                beginTransaction()
                    .remove(this@LocationWizardFragment)
                    .commitAllowingStateLoss()
            }
        }
    }

    /**
     * These are the callbacks the host implements; each is invoked once per matching button tap,
     * before the fragment removes itself.
     */
    interface LocationWizardListened {
        fun onCancel()
        fun onAllow()
    }

    companion object {
        fun newInstance(): LocationWizardFragment = LocationWizardFragment()
    }

}
