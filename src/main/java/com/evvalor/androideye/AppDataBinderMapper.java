/*
 * Maps layout resource ids and view tags to generated data binding classes for three layouts:
 * locker nav header, locker settings and roster item. A layout id is first turned into a small
 * internal constant through a sparse lookup. The view's root tag must then equal that layout's tag
 * string before its binding is built. Reverse maps turn a tag back into a layout id and a binding
 * id into its property name. collectDependencies chains the library's base adapters mapper so that
 * its ids are handled too.
 */
package com.evvalor.androideye;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.evvalor.androideye.binding.LockerNavHeaderBindingImpl;
import com.evvalor.androideye.binding.LockerSettingsBindingImpl;
import com.evvalor.androideye.binding.RosterItemBindingImpl;
import com.evvalor.apps.coachseye.free.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  final static int LAYOUT_LOCKERNAVHEADER = 1;

  final static int LAYOUT_LOCKERSETTINGS = 2;

  final static int LAYOUT_ROSTERITEM = 3;

  /**
   * Keys are R.layout ids and values are the constants above. SparseIntArray.get returns 0 for a
   * missing key, which is why no constant uses 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.locker_nav_header, LAYOUT_LOCKERNAVHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.locker_settings, LAYOUT_LOCKERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.roster_item, LAYOUT_ROSTERITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // A result of 0 means the layout is not one of these three, so the method skips to the null
    // return.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Each generated layout carries a tag naming it and its variant, and an untagged view cannot
      // be matched to a binding class.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_LOCKERNAVHEADER: {
          // Each layout has only the _0 variant, so any other tag throws instead of returning
          // null.
          if ("layout/locker_nav_header_0".equals(tag)) {
            return new LockerNavHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for locker_nav_header is invalid. Received: " + tag);
        }
        case  LAYOUT_LOCKERSETTINGS: {
          if ("layout/locker_settings_0".equals(tag)) {
            return new LockerSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for locker_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_ROSTERITEM: {
          if ("layout/roster_item_0".equals(tag)) {
            return new RosterItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for roster_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // After the tag check, this multi-root overload returns null for every layout id.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Returns 0 for a null or unknown tag; 0 is the value getDataBinder treats as no known layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdLookup.LAYOUT_TAGS.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Gives null for any id other than 0, 1 or 2.
    String tmpVal = BrIdLookup.BR_NAMES.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }

  /**
   * Being a nested holder class, its map is filled only when convertBrIdToString first touches it.
   */
  private static class BrIdLookup {
    static final SparseArray<String> BR_NAMES = new SparseArray<>(3);

    static {
      BR_NAMES.put(0, "_all");
      BR_NAMES.put(1, "locker");
      BR_NAMES.put(2, "member");
    }
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>(3);

    static {
      LAYOUT_TAGS.put("layout/locker_nav_header_0", R.layout.locker_nav_header);
      LAYOUT_TAGS.put("layout/locker_settings_0", R.layout.locker_settings);
      LAYOUT_TAGS.put("layout/roster_item_0", R.layout.roster_item);
    }
  }
}
