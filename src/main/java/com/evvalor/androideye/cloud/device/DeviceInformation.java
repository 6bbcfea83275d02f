/*
 * Describes one device as a Jackson-mapped record for the account's devices endpoint, and unknown
 * JSON properties are ignored when reading it. The Context constructor fills it for this device
 * from the stored device name, the device id, a string resource and Build data, and it always
 * starts with push notifications off. Identity is the deviceId alone, both in equals/hashCode and
 * in the list subclass used to read a list response.
 */
package com.evvalor.androideye.cloud.device;

import android.content.Context;
import android.os.Build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.preferences2.PreferenceKeys;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DeviceUtils;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceInformation {
    public enum Platform {
        ANDROID,
        IOS,
        /**
         * Unlike the other constants this one is lowercase, so name() gives "windows".
         */
        windows
    }
	public String description;
	public String deviceId;
    public String notificationClientId;
    public String asnDeviceToken;
	public String platform;
    public String hardwareType;
    public Boolean pushNotificationsEnabled;
    public ArrayList<String> tags = new ArrayList<>();

    /**
     * Used when Jackson reads the devices list, which needs a no-argument constructor.
     */
    public DeviceInformation() {}

    public DeviceInformation(Context context) {
        this.description =  PreferenceKeys.AccountKeys.DEVICE_NAME.loadValue();
        this.deviceId = DeviceUtils.getDeviceId(context);
        this.notificationClientId = context.getString(R.string.cloud_notification_client_id);
        this.asnDeviceToken = null;
        // Stored as the enum name, the string "ANDROID", not as the enum.
        this.platform = Platform.ANDROID.name();
        this.hardwareType = Build.BOARD;
        this.pushNotificationsEnabled = false;
        // Tags are prefixed strings, e.g. SDK_INT 30 gives "SDK_INT_30".
        this.tags.add("VersionCode_" + (AndroidEyeApplication.getInstance().getVersionCode()));
        this.tags.add("SDK_INT_" + Build.VERSION.SDK_INT);
    }


	public static class DeviceInformationList extends ArrayList<DeviceInformation> {
		private static final long serialVersionUID = 2179307239506429735L;
		
		/**
		 * A linear scan with null-safe equality, so a null id matches an entry whose deviceId is
		 * also null.
		 */
		public boolean containsDeviceId(String deviceId) {
			for(DeviceInformation di : this) {
				if(Objects.equal(di.deviceId, deviceId)) return true;
			}
			return false;
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when their deviceIds match, whatever their other fields hold.
		return (obj instanceof DeviceInformation && Objects.equal(deviceId, ((DeviceInformation)obj).deviceId));
	}

	 @Override
	public int hashCode() {
		// A null id hashes like the empty string, so two instances with null ids, which equals
		// treats as equal, also share a hash code.
		return Strings.nullToEmpty(deviceId).hashCode();
	}
}
