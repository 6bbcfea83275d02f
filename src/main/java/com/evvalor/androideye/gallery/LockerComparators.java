package com.evvalor.androideye.gallery;

import com.evvalor.androideye.cloud.team.Locker;

import java.util.Comparator;

/**
 * Orders for lists of lockers.
 */
public class LockerComparators {
	/**
	 * By name, ignoring case; lockers without a name come last.
	 */
	public static final Comparator<Locker> BY_NAME = (a, b) -> {
		if (a.name == null || b.name == null) {
			return a.name == null ? (b.name == null ? 0 : 1) : -1;
		}
		return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
	};
}
