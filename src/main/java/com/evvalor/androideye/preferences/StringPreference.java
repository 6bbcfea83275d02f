/*
 * String preference kept through SharedPrefs under the file name and key; getValue returns the
 * stored string or the default, and setValue stores without analytics tracking.
 */
package com.evvalor.androideye.preferences;

import android.content.Context;

import com.evvalor.utilities.SharedPrefs;

@Deprecated
@SuppressWarnings("PMD.LooseCoupling")
public class StringPreference extends Preference2<String>
{
  public StringPreference(Context context, String fileName, String key, String defaultValue)
  {
    super(context, fileName, key, defaultValue);
  }

  @Override
  public void setValue(String value)
  {
    SharedPrefs.putString(context, fileName, key, value);
  }

  public String getValue()
  {
    return SharedPrefs.getString(context, fileName, key, defaultValue);
  }
}
