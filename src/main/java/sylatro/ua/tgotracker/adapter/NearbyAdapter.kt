/*
 * Lists nearby users by full name, each with an indicator background and a status text chosen from
 * the user's tracker status. A tap passes the user's full name, not a position, to the listener.
 */
package sylatro.ua.tgotracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.network.response.LiveDataUser
import sylatro.ua.tgotracker.network.response.TrackerStatus

class NearbyAdapter(
    private val items: List<LiveDataUser>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<NearbyAdapter.ViewHolder>() {

    /**
     * Captured from the parent when holders are created; binding itself does not read it.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_user_nearby, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        holder.textName.text = model.fullName
        // Each branch sets both the indicator and the text, so a recycled holder never keeps the
        // previous user's state. DISCONNECTED maps to the clocked-out label, and INACTIVE maps to
        // the disconnected-but-clocked-in label.
        when (model.status) {
            TrackerStatus.ACTIVE -> {
                holder.statusView.setBackgroundResource(R.drawable.shape_indicator_active)
                holder.textStatus.setText(R.string.connected_clocked_in)
            }
            TrackerStatus.DISCONNECTED -> {
                holder.statusView.setBackgroundResource(R.drawable.shape_indicator_disconnected)
                holder.textStatus.setText(R.string.clocked_out)
            }
            TrackerStatus.INACTIVE -> {
                holder.statusView.setBackgroundResource(R.drawable.shape_indicator_inactive)
                holder.textStatus.setText(R.string.disconnected_clocked_in)
            }
        }
        // Two users with the same full name report the same string on tap.
        holder.view.setOnClickListener { listener.onItemClick(model.fullName) }
    }

    /**
     * Views are looked up once per holder and reused for every binding.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView
        val textName: TextView = itemView.findViewById(neurosys.tgotracker.R.id.textName)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val statusView: View = itemView.findViewById(R.id.statusView)
    }

    interface OnItemClickListener {
        fun onItemClick(target: String)
    }
}
