package sylatro.ua.tgotracker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.helper.GlobalData

class MapTabFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tab_map_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map centres on the signed-in user by default. If no user is set, it falls back to an
        // empty string.
        GlobalData.mapTarget = GlobalData.user?.getFullName ?: ""

        // addToBackStack makes Back remove MapFragment before it leaves this tab.
        activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.mapContainer, MapFragment.newInstance(), MapFragment.TAG)
            ?.addToBackStack(MapFragment.TAG)
            ?.commit()
    }

    companion object {
        const val TAG = "MapTabFragment"

        fun newInstance(): MapTabFragment {
            return MapTabFragment()
        }
    }
}
