/*
 * Deprecated base for a typed preference stored under a file name and key with a default,
 * optionally tied to an analytics event. Its setValue only tracks the change; subclasses add the
 * storage.
 */
package com.evvalor.androideye.preferences;

import android.content.Context;

import com.evvalor.utilities.analytics.Analytics;

@Deprecated
@SuppressWarnings("PMD.LooseCoupling")
public abstract class Preference2<T>
{
  protected final Context context;
  protected final String fileName;
  protected final String key;
  protected final T defaultValue;
  protected final Analytics.Event analytics;

  public Preference2(Context context, String fileName, String key, T defaultValue, Analytics.Event analytics)
  {
    this.context = context;
    this.fileName = fileName;
    this.key = key;
    this.defaultValue = defaultValue;
    this.analytics = analytics;
  }

  public Preference2(Context context, String fileName, String key, T defaultValue)
  {
    this(context, fileName, key, defaultValue, null);
  }

  public void setValue(T value)
  {
    // With an event set, value must not be null, since its string form is tracked.
    if (analytics != null) Analytics.track(analytics, "value", value.toString());
  }
}
