/*
 * Supplies the info-page and preview-video URIs a purchase dialog shows.
 */
package com.evvalor.androideye.store;

import android.net.Uri;

public interface PurchasableItem {

  public Uri getInfoPageUri();

  public Uri getPreviewVideoUri();

}
