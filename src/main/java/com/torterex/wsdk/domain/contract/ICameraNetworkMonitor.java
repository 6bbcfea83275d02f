/*
 * Reports whether to watch Wi-Fi strength and whether the current network is a camera; EMPTY
 * answers false to both and equals only null or itself.
 */
package com.torterex.wsdk.domain.contract;

public interface ICameraNetworkMonitor {
	public static final ICameraNetworkMonitor EMPTY = new ICameraNetworkMonitor() {

		@Override
		public boolean shouldMonitorWifiStrength() {
			return false;
		}

		@Override
		public boolean isCurrentNetworkACamera() {
			return false;
		}

		@Override
		public boolean equals(Object o) {
			return o == null || o == this;
		}
	};

	boolean shouldMonitorWifiStrength();

	boolean isCurrentNetworkACamera();
}
