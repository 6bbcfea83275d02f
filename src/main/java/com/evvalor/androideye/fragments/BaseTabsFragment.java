/*
 * Hosts a pager whose pages come from the tabs list that subclasses fill. Each page is created by
 * class name through the child fragment manager's factory. The adapter reads the list's size and
 * entries live, so the list must be filled before onCreateView runs.
 */
package com.evvalor.androideye.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs, one fragment each; subclasses add their tabs in onCreate.
 */
public class BaseTabsFragment extends BaseFragment {

  /**
   * One tab: the fragment it shows and its title.
   */
  public static class TabSpec {
    public final Class<? extends Fragment> fragment;
    public final int titleRes;

    public TabSpec(Class<? extends Fragment> fragment, int titleRes) {
      this.fragment = fragment;
      this.titleRes = titleRes;
    }
  }

  /**
   * Read by index for each page's fragment and title, so the order of this list is the order of
   * the pages.
   */
  protected final List<TabSpec> tabs = new ArrayList<>();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.base_tabs_fragment, container, false);
    ViewPager pager = view.findViewById(R.id.pager);
    // The child manager makes the pages belong to this fragment, and this behavior resumes only
    // the page on screen.
    pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
      @Override
      public Fragment getItem(int position) {
        // Pages are created by name through the factory, the same path the manager uses when it
        // restores them. Each tab class therefore needs a constructor the factory can call.
        return getChildFragmentManager().getFragmentFactory()
          .instantiate(requireContext().getClassLoader(), tabs.get(position).fragment.getName());
      }

      @Override
      public int getCount() {
        return tabs.size();
      }

      @Override
      public CharSequence getPageTitle(int position) {
        return getString(tabs.get(position).titleRes);
      }
    });
    return view;
  }
}
