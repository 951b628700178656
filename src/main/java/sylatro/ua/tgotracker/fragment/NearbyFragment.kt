/*
 * Lists the live tracker data in a RecyclerView with pull-to-refresh and passes a tapped name to
 * the map. onViewCreated starts a fetch and sets up the list and the refresh gesture. Each
 * response replaces the adapter and is cached in GlobalData.liveDataUsers, which MapFragment also
 * draws from. A tap stores the name in GlobalData.mapTarget and switches the activity's ViewPager.
 */
package sylatro.ua.tgotracker.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import sylatro.ua.apiservice.network.ApiException
import sylatro.ua.apiservice.network.RetrofitSubscriber
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.activity.MainActivity
import sylatro.ua.tgotracker.adapter.NearbyAdapter
import sylatro.ua.tgotracker.helper.GlobalData
import sylatro.ua.tgotracker.network.response.Base

import kotlinx.android.synthetic.main.fragment_nearby.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class NearbyFragment : BaseFragment(), NearbyAdapter.OnItemClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nearby, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getData()

        // The response is delivered through the main-thread scheduler after this method returns,
        // so the layout manager is in place before any adapter.
        recyclerView?.layoutManager = LinearLayoutManager(context)

        pullRefresh?.setOnRefreshListener {
            // The spinner is turned off again in onNext or onError.
            pullRefresh?.isRefreshing = true
            getData()
        }
    }

    fun getData() {
        GlobalData.apiService?.liveDataAsync()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.unsubscribeOn(Schedulers.io())
            ?.subscribe(object : RetrofitSubscriber<Base>() {
                override fun apiException(apiException: ApiException) {
                    Toast.makeText(context, apiException.message, Toast.LENGTH_LONG).show()
                }

                override fun onNext(response: Base) {
                    pullRefresh?.isRefreshing = false

                    GlobalData.liveDataUsers = response.liveData

                    // A new adapter is built for each response rather than updating the old one.
                    recyclerView?.adapter = NearbyAdapter(response.liveData, this@NearbyFragment)
                }

                // Stops the spinner on failure before the base subscriber's own error handling
                // runs.
                override fun onError(e: Throwable) {
                    pullRefresh?.isRefreshing = false
                    super.onError(e)
                }
            })
            ?.let { subscriptions.add(it) }
    }

    override fun onItemClick(target: String) {
        // MapFragment's show reads this name to pick the marker it centres on.
        GlobalData.mapTarget = target
        // With no host activity the name is still stored but the page does not change; otherwise
        // index 2 is set on the pager with id viewPager.
        if (activity != null) {
            (activity as MainActivity).findViewById<ViewPager>(R.id.viewPager)?.currentItem = 2
        }
    }

    companion object {
        const val TAG = "NearbyFragment"

        fun newInstance(): NearbyFragment {
            return NearbyFragment()
        }
    }
}
