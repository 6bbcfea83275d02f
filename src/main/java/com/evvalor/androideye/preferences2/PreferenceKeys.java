/*
 * Declares the app's preference items as static constants, grouped in nested classes by feature
 * area, so callers load and save through a shared key and default. Each nested class is
 * initialized separately on first use. Several initializers call
 * AndroidEyeApplication.getInstance() or read resources at that point, so defaults such as the
 * device name are fixed at that moment. ServerKeys also maps stored server-type strings to
 * TSCServerInfo.ServerType.
 */
package com.evvalor.androideye.preferences2;

import android.content.Context;
import android.os.Build;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.androideye.config.flags.FlagAnnotation;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.cloudsdk.TSCServerInfo;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.prefs.LongPreference;

public class PreferenceKeys {
	public static class AccountKeys {
		@Deprecated
		public static final BooleanPreferenceItem ACCOUNT_AUTO_BACKUP =
				new BooleanPreferenceItem("account.autoBackup");

		/**
		 * The default device name is computed once, when AccountKeys is first loaded, not on each
		 * read.
		 */
		public static final StringPreferenceItem DEVICE_NAME = new StringPreferenceItem("deviceName",
				DeviceUtils.getDeviceName(AndroidEyeApplication.getInstance().getApplicationContext()));

		public static final BooleanPreferenceItem ACCOUNT_BACKUP_OVER_MOBILE_DATA =
			new BooleanPreferenceItem("account.backupOverMobileData");
	}

	public static class PromoKeys {
		/**
		 * Defaults to true only on API levels below Lollipop; on newer devices the default is
		 * false.
		 */
		public static final BooleanPreferenceItem PLAY_PROMO_VIDEOS =
				new BooleanPreferenceItem("features.store.play_premium_promos", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
	}

	public static class DeveloperKeys {
		public static final BooleanPreferenceItem ENABLE_STRICT_MODE =
            new BooleanPreferenceItem("enable_strict_mode", false);

		public static final BooleanPreferenceItem ENABLE_BACKUP_LOGGING =
				new BooleanPreferenceItem("features.developer.backup_log", false);

		public static final BooleanPreferenceItem AUTO_FILL_ORDER_FORMS =
				new BooleanPreferenceItem("features.developer.auto_fill_order_forms", false);
	}

	/**
	 * Items built with the single-argument constructor default to false. Among these critique
	 * items, only the slow-motion selector defaults to true.
	 */
	public static class CritiqueKeys {
		public static final BooleanPreferenceItem TEXT_CALLOUT_KEY = new BooleanPreferenceItem("features.critique.textCallout");
		public static final BooleanPreferenceItem ENABLE_DOTS_TOOL = new BooleanPreferenceItem("features.tool.dots");
		public static final BooleanPreferenceItem ENABLE_PAN_TOOL = new BooleanPreferenceItem("features.critique.enablePanTool");
		public static final BooleanPreferenceItem ENABLE_REVERSE = new BooleanPreferenceItem("features.critique.enableReverse");
		public static final BooleanPreferenceItem ENABLE_MARKERS = new BooleanPreferenceItem("features.critique.enableMarkers");
		public static final BooleanPreferenceItem ENABLE_VIEWPORT_SELECTOR = new BooleanPreferenceItem("features.critique.viewport_selector");
		public static final BooleanPreferenceItem SPOTLIGHT_ZOOM_IN = new BooleanPreferenceItem("features.tools.spotlight.zoom_in");
		public static final BooleanPreferenceItem ENABLE_TRANSITIONS = new BooleanPreferenceItem("features.transitions");
		public static final BooleanPreferenceItem ENABLE_CHANNEL_TAGS = new BooleanPreferenceItem("features.channelTags");
		public static final BooleanPreferenceItem ENABLE_DETAILS_PREVIEW = new BooleanPreferenceItem("features.details.preview");
		public static final BooleanPreferenceItem USE_EXTERNAL_CONTENT_URIS = new BooleanPreferenceItem("features.useExternalContentUris");
		public static final BooleanPreferenceItem ENABLE_TAG_GROUPING = new BooleanPreferenceItem("features.app.gallery.enableTagGrouping");
		public static final BooleanPreferenceItem ENABLE_SLOMO_SELECTOR =
		        new BooleanPreferenceItem("features.sloMoSelector", true);
		public static final BooleanPreferenceItem DELETE_ABANDONED_FILES =
			new BooleanPreferenceItem("features.deleteAbandonedFiles", false);
	}

	public static class ServerKeys {
		/**
		 * The default comes from a string resource and the choices from a string array, both read
		 * when ServerKeys loads.
		 */
		public static final ListPreferenceItem MESSAGES_ENDPOINT =
				new ListPreferenceItem("features.messages_endpoint", R.string.messages_endpoint,
						R.array.message_endpoint_values);
		/**
		 * The choices come from CoachsEyeServerInfo.SERVER_TYPES, and the default Live maps to
		 * LIVE in getServerType.
		 */
		public static final ListPreferenceItem CLOUD_SERVER =
				new ListPreferenceItem("features.cloud.server_type", "Live", CoachsEyeServerInfo.SERVER_TYPES);

		/**
		 * Maps a stored server name to a server type. Local and Stage map directly and VDev1 gives
		 * DEVELOPMENT. Both Retired names, Live and any unknown string give LIVE; for example, a
		 * lower-case "stage" falls to the default and returns LIVE. A null name throws
		 * NullPointerException, as a switch on a String does.
		 */
		public static TSCServerInfo.ServerType getServerType(Context context, String serverType) {
			switch (serverType) {
				case "Local":
					return TSCServerInfo.ServerType.LOCAL;
				case "Stage":
					return TSCServerInfo.ServerType.STAGE;
				case "Retired w/ Sign In":
				case "Retired NO SIGN IN":
					return TSCServerInfo.ServerType.LIVE;
				case "VDev1":
                    return TSCServerInfo.ServerType.DEVELOPMENT;
				case "Live":
				default:
					return TSCServerInfo.ServerType.LIVE;
			}
		}
	}

	public static class ExploreKeys {
		/**
		 * Both defaults come from string resources when ExploreKeys is first loaded.
		 */
		public static final StringPreferenceItem DEFAULT_PASSWORD_KEY =
				new StringPreferenceItem("features.explore.default_password", R.string.cloud_login_password);
		public static final StringPreferenceItem DEFAULT_USERNAME_KEY =
				new StringPreferenceItem("features.explore.default_username", R.string.cloud_login_email);
	}

	public static class GeneralKeys {
		/**
		 * Reviewing footage defaults to on; the camera2 flag defaults to off.
		 */
		public static final BooleanPreferenceItem REVIEW_FOOTAGE =
				new BooleanPreferenceItem("review_footage", true);
		public static final BooleanPreferenceItem CAMERA2_ENABLED =
				new BooleanPreferenceItem("camera2_enabled");
	}

	public static class ScrubwheelKeys {
		public static final BooleanPreferenceItem FLAT_SCRUBWHEEL =
				new BooleanPreferenceItem("features.critique.wheel.flat", true);
	}

	public static class AppKeys {
		/**
		 * Unlike the other items, this is a LongPreference, built with the application instance
		 * and a default of Long.MAX_VALUE.
		 */
		public static final LongPreference OLDEST_FILE = new LongPreference(AndroidEyeApplication.getInstance(), "com.evvalor.apps.oldestFile", Long.MAX_VALUE);

		@FlagAnnotation()
		public static final BooleanPreferenceItem PURCHASES_ENABLE_ONLY = new BooleanPreferenceItem("features.app.purchasesEnableOnly", false);

		public static final BooleanPreferenceItem FREE_VERSION_KEY =
				new BooleanPreferenceItem("features.app.free", false);
	}
}
