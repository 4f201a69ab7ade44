/*
 * Feeds a ViewPager2 with fragments chosen purely by position: 0 gives ChecklistFragment, 1 gives
 * DocumentFragment and any other position gives IssuesFragment. addFragment records fragments and
 * titles in two parallel lists, which set the page count and answer getItem and getPageTitle.
 * createFragment builds fresh instances instead of returning the stored ones.
 */
package com.velranex.trackd.UnsyncedDataModule.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.velranex.trackd.UnsyncedDataModule.Fragments.ChecklistFragment
import com.velranex.trackd.UnsyncedDataModule.Fragments.DocumentFragment
import com.velranex.trackd.UnsyncedDataModule.Fragments.IssuesFragment

/**
 * fm must not be null, because the !! throws before the adapter is built.
 */
class ViewPagerAdapterFrag(fm: FragmentActivity?) :
  FragmentStateAdapter(fm!!) {
  override fun getItemCount(): Int = fragments.count()
  fun addFragment(fragment: Fragment, title: String) {
    fragments.add(fragment)
    fragmentTitle.add(title)
  }
  private val fragments: MutableList<Fragment> = ArrayList()
  private val fragmentTitle: MutableList<String> = ArrayList();

  override fun createFragment(position: Int): Fragment {
    return when (position) {
      0 -> ChecklistFragment()
      1 -> DocumentFragment()
      else -> IssuesFragment()
    }
  }

  fun getItem(position: Int): Fragment = fragments[position]

  fun getCount(): Int {
    TODO("Not yet implemented")
  }

  fun getPageTitle(position: Int): CharSequence = fragmentTitle[position]

}
