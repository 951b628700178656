/*
 * Feeds a ViewPager from two parallel lists of fragments and titles that addFragment fills
 * together. Index i in one list always matches index i in the other.
 */
package sylatro.ua.tgotracker.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(manager: FragmentManager) : FragmentStatePagerAdapter(manager) {

    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment = mFragmentList[position]

    override fun getCount(): Int = mFragmentList.size

    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence = mFragmentTitleList[position]

    /**
     * Only a position at or past the current count has its fragment removed through its own
     * fragment manager. For other positions the base class is not called and nothing happens.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (position >= count) {
            val manager = (obj as Fragment).fragmentManager
            manager
                ?.beginTransaction()
                ?.remove(obj)
                ?.commit()
        }
    }
}
