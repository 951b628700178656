/*
 * Shows every stored track in a list, opens a track's details on tap, and wipes all stored data
 * after the user confirms. The list is read once from the inherited `realm` when the view is
 * created. Deleting swaps in an empty adapter instead of re-querying. Button handlers are attached
 * by the ButterKnife binding in `BaseFragment.onViewCreated`, which this class reaches through
 * `super`.
 */
package sylatro.ua.tgotracker.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.OnClick
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.realm.Realm
import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.adapter.HistoryAdapter
import sylatro.ua.tgotracker.model.Coordinate
import sylatro.ua.tgotracker.model.TrackerModel

class HistoryFragment : BaseFragment(), HistoryAdapter.OnItemClickListener {

    /**
     * This is a second Realm instance, separate from the inherited `realm`. It is only closed in
     * `onDestroy`; all queries go through `realm`.
     */
    private val realmMain = Realm.getDefaultInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView: RecyclerView? = requireView().findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        recyclerView?.apply {

            // `toList` copies the query results into a plain list, so tracks added later do not
            // show until the view is rebuilt.
            val list = realm.where(TrackerModel::class.java)
                .findAll()
                .toList()

            adapter = HistoryAdapter(list, this@HistoryFragment)
        }
    }

    @OnClick(R.id.deleteAllButton)
    fun deleteAll() {
        MaterialAlertDialogBuilder(context!!)
            .setMessage(R.string.message_delete_all)
            .setNegativeButton(R.string.cancel_title, null)
            .setPositiveButton(R.string.delete_all, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {

                    // Both deletes run in one transaction, so tracks and their coordinates are
                    // removed together. `delete(Class)` clears only that class's rows, which is
                    // why `Coordinate` is deleted separately.
                    realm.beginTransaction()
                    realm.delete(TrackerModel::class.java)
                    realm.delete(Coordinate::class.java)
                    realm.commitTransaction()

                    // The old adapter's list holds objects that were just deleted, so it is
                    // replaced with an empty one rather than left to read them.
                    val recyclerView: RecyclerView? = requireView().findViewById(R.id.recyclerView)
                    recyclerView?.apply {
                        adapter = HistoryAdapter(ArrayList(), this@HistoryFragment)
                    }

                }
            })
            .show()
    }

    override fun onItemClick(trackId: Int) {
        activity?.apply {
            // Replaces the whole activity content with the details screen. Adding it to the back
            // stack lets back return to this list.
            supportFragmentManager.beginTransaction()
                .replace(
                    android.R.id.content,
                    HistoryDetailsFragment.newInstance(trackId),
                    HistoryDetailsFragment.TAG
                )
                .addToBackStack(HistoryDetailsFragment.TAG)
                .commit()
        }
    }

    @OnClick(R.id.backButton)
    fun backButton() {
        activity?.supportFragmentManager?.apply {
            // Pops the last back-stack entry. The pop is asynchronous, so the screen changes after
            // this call returns.
            popBackStack()
        }
    }

    /**
     * `realmMain` closes after the superclass's destroy work has run.
     */
    override fun onDestroy() = super.onDestroy().also { realmMain.close() }

    companion object {
        const val TAG = "HistoryFragment"

        fun newInstance(): HistoryFragment = HistoryFragment()
    }

}
