/*
 * Groups VideoItem entries as one list for a map marker, together with an id, a centre-of-mass
 * coordinate and a recently-updated flag. The centre is only stored through setCenterOfMass and is
 * not recomputed when items are added or removed, so callers must reset it after changing the
 * list.
 */
package com.evvalor.androideye.cloud.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.evvalor.androideye.cloud.presentation.VideoItem;

import java.util.LinkedList;

public class Cluster extends LinkedList<VideoItem> {

    private static final long serialVersionUID = -2572029257659026521L;

    private long mId;
    /**
     * Both fields stay 0.0 until setCenterOfMass runs, so the centre is latitude 0, longitude 0 by
     * default.
     */
    private double mCenterOfMassLat;
    private double mCenterOfMassLon;
    private boolean mRecentlyUpdated;

	/**
	 * Only the stored centre is tested, not the items, so a cluster whose centre lies just outside
	 * the bounds returns false even if some of its items are inside.
	 */
	public boolean isInRegion(VisibleRegion visibleRegion) {
		return visibleRegion.latLngBounds.contains(new LatLng(mCenterOfMassLat, mCenterOfMassLon));
    }

    public void setId(long aId) {
        mId = aId;
    }

    public long getId() {
        return mId;
    }

	public double getCenterOfMassLat() {
		return mCenterOfMassLat;
	}

	public double getCenterOfMassLon() {
		return mCenterOfMassLon;
	}

    public boolean isRecentlyUpdated() {
        return mRecentlyUpdated;
    }

    public void setRecentlyUpdated(boolean recentlyUpdated) {
        mRecentlyUpdated = recentlyUpdated;
    }

	/**
	 * Latitude comes first and longitude second, the same order as LatLng.
	 */
	public void setCenterOfMass(double lat, double lon) {
        mCenterOfMassLat = lat;
        mCenterOfMassLon = lon;
    }
    
}
