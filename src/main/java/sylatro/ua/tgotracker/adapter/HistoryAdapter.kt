/*
 * Binds a fixed list of tracking sessions to history rows. Each row shows the start time, an
 * active or inactive label with the elapsed duration, and an icon for the upload state. The
 * parent's context is stored when a holder is created, and string() then uses it to resolve labels
 * during binding. Tapping a valid row passes the model's id to the supplied listener.
 */
package sylatro.ua.tgotracker.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import sylatro.ua.tgotracker.R
import sylatro.ua.tgotracker.helper.Formatter
import sylatro.ua.tgotracker.helper.TrackerState
import sylatro.ua.tgotracker.model.TrackerModel

class HistoryAdapter(
    private val items: List<TrackerModel>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    companion object {
        const val SPACE = " "
        const val POINT_SPACE = ". "
        const val COMMA_SPACE = ", "
    }

    /**
     * Set in onCreateViewHolder; until then string() resolves every label to an empty string.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.item_history, parent, false)
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * A single white tint shared by the status icon of every active row.
     */
    private val colorStateList = ColorStateList.valueOf(Color.WHITE)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = items[position]
        // Models that are no longer valid leave the row empty, with no click action.
        if (!model.isValid) {
            // Holders are recycled, so text and the click action left from a previous model must
            // be cleared here.
            holder.textDate.text = ""
            holder.textStatus.text = ""
            holder.view.setOnClickListener(null)
            return
        }
        val buffer = StringBuffer()
        holder.textDate.text = model.started?.let { Formatter.TimeDate.format(it) }

        // A missing end time marks a session that is still running; it gets the indicator
        // background and the white tint.
        if (model.ended == null) {
            buffer.append(string(R.string.active))
            holder.statusView.setBackgroundResource(R.drawable.shape_indicator)
            ImageViewCompat.setImageTintList(holder.statusView, colorStateList)
        } else {
            // Elapsed time is ended.time minus started.time in milliseconds, so a start of 1000
            // and an end of 61000 pass 60000 to Formatter.Elapsed.
            buffer.append(string(R.string.inactive))
            buffer.append(COMMA_SPACE)
            buffer.append(string(R.string.duration))
            buffer.append(SPACE)
            buffer.append(model.started?.time?.let {
                val time = model.ended?.time?.minus(it)
                if (time != null) {
                    Formatter.Elapsed.format(time)
                } else {
                    null
                }
            })
            // Clearing the background and tint undoes what an earlier active binding may have set
            // on this recycled holder.
            holder.statusView.setBackgroundResource(0)
            ImageViewCompat.setImageTintList(holder.statusView, null)
        }

        // The upload label follows this separator. PENDING and LAUNCHED share one label and icon,
        // and any other state sets image resource 0 and adds no label.
        buffer.append(POINT_SPACE)
        holder.statusView.setImageResource(
            when {
                model.state == TrackerState.NOT_UPLOADED -> {
                    buffer.append(string(R.string.not_uploaded))
                    R.drawable.svg_cloud_not_uploaded
                }
                model.state == TrackerState.UPLOADED -> {
                    buffer.append(string(R.string.uploaded))
                    R.drawable.svg_cloud_uploaded
                }
                model.state == TrackerState.PENDING || model.state == TrackerState.LAUNCHED -> {
                    buffer.append(string(R.string.pending))
                    R.drawable.svg_cloud_pending
                }
                else -> 0
            }
        )
        holder.textStatus.text = buffer.toString()

        // The listener gets the model's id, which is force-unwrapped, so a valid model must carry
        // a non-null id when its row is tapped.
        holder.view.setOnClickListener { listener.onItemClick(model.id!!) }
    }

    private fun string(resId: Int): String = context?.getString(resId) ?: ""

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val view: View = itemView
        val textDate: TextView = itemView.findViewById(R.id.textDate)
        val textStatus: TextView = itemView.findViewById(R.id.textStatus)
        val statusView: ImageView = itemView.findViewById(R.id.statusView)
    }

    /**
     * Receives the id of the tapped session.
     */
    interface OnItemClickListener {
        fun onItemClick(trackId: Int)
    }
}
