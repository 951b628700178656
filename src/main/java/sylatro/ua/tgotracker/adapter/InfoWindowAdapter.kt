/*
 * Supplies Google Maps with a custom info window for user markers. The card colour and the weight
 * of the name font come from the characters found in the marker's snippet. getInfoWindow builds
 * the whole window, so getInfoContents returns null.
 */
package sylatro.ua.tgotracker.adapter

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.android.material.card.MaterialCardView

import sylatro.ua.tgotracker.R

class InfoWindowAdapter(private val inflater: LayoutInflater) : GoogleMap.InfoWindowAdapter {

    companion object {
        const val SELF = "*"
        const val ACTIVE = "0"
        const val INACTIVE = "1"
        const val DISCONNECTED = "2"
    }

    @SuppressLint("InflateParams")
    override fun getInfoWindow(marker: Marker): View {
        val view = inflater.inflate(R.layout.item_user_info, null)
        val snippet = marker.snippet
        // INACTIVE is tested first, so a snippet "12", which contains both characters, turns
        // yellow. A snippet containing neither, such as "0", gets the accent colour.
        val color = ContextCompat.getColor(
            view.context,
            when {
                snippet.contains(INACTIVE) -> R.color.yellow
                snippet.contains(DISCONNECTED) -> R.color.red
                else -> R.color.colorAccent
            }
        )
        // A SELF character "*" anywhere in the snippet makes the title bold, independent of the
        // colour chosen above.
        val style = if (snippet.contains(SELF)) Typeface.BOLD else Typeface.NORMAL
        view.findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(color)
        view.findViewById<TextView>(R.id.textName).text = marker.title
        view.findViewById<TextView>(R.id.textName)
            .setTypeface(view.findViewById<TextView>(R.id.textName).typeface, style)
        return view
    }

    override fun getInfoContents(marker: Marker): View? = null
}
