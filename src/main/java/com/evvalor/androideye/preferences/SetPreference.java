/*
 * String-set preference kept through SharedPrefs under the file name and key; setValue runs the
 * parent's tracking before storing, and getValue falls back to the default set.
 */
package com.evvalor.androideye.preferences;

import android.content.Context;

import com.evvalor.utilities.SharedPrefs;

import java.util.Set;

@Deprecated
@SuppressWarnings("PMD.LooseCoupling")
public class SetPreference extends Preference2<Set<String>>
{
  public SetPreference(Context context, String fileName, String key, Set<String> defaultValue)
  {
    super(context, fileName, key, defaultValue);
  }

  @Override
  public void setValue(Set<String> value)
  {
    super.setValue(value);
    SharedPrefs.putStringSet(context, fileName, key, value);
  }

  public Set<String> getValue()
  {
    return SharedPrefs.getStringSet2(context, fileName, key, (Set) defaultValue);
  }
}
