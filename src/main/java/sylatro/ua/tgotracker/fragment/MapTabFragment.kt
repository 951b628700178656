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

        // The map centres on the signed-in user by default, unless a person was already chosen. If no
        // user is set, it falls back to an empty string.
        if (GlobalData.mapTarget.isNullOrEmpty()) GlobalData.mapTarget = GlobalData.user?.getFullName ?: ""

        // The container is in this tab's own view, so this tab's child manager holds MapFragment,
        // and its back stack entry, once; a view made again gets the one the manager restores.
        if (childFragmentManager.findFragmentByTag(MapFragment.TAG) == null) childFragmentManager
            .beginTransaction()
            .replace(R.id.mapContainer, MapFragment.newInstance(), MapFragment.TAG)
            .addToBackStack(MapFragment.TAG)
            .commit()
    }

    companion object {
        const val TAG = "MapTabFragment"

        fun newInstance(): MapTabFragment {
            return MapTabFragment()
        }
    }
}
