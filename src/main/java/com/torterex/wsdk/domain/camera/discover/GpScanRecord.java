package com.torterex.wsdk.domain.camera.discover;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.torterex.wsdk.domain.camera.GpNetworkType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A generic record for detecting a camera
 */
public class GpScanRecord implements Parcelable
{
    //Camera model id advertised over BLE
    public static final String EXTRA_BLE_CAMERA_MODEL_ID = "extra_ble_camera_model_id";

    //Boolean to indicate that the camera 2.0 camera and BLE is in central role
    public static final String EXTRA_BLE_IS_CENTRAL_ROLE = "extra_ble_is_central_role";

    //hash value of camera
    public final static String EXTRA_CAMERA_HASH = "extra_camera_hash";

    //Is BLE camera is 2.0 wireless camera
    public final static String EXTRA_BLE_IS_WIRELESS_20_CAMERA = "extra_ble_is_wireless_20_camera";

    public final static String EXTRA_PARTIAL_SERIAL_NUMBER = "extra_partial_serial_number";

    //Wifi SSID associated with camera
    public final static String EXTRA_WIFI_SSID = "extra_wifi_ssid";

    //Wifi Mac associated with camera
    public static final String EXTRA_WIFI_MAC_ADDRESS = "extra_wifi_mac_address";

    //Wifi state signals
    public static final String EXTRA_WIFI_IS_ON = "extra_wifi_is_on";

    //Wifi signal level
    public static final String EXTRA_WIFI_SIGNAL_LEVEL = "extra_wifi_signal_level";

    //Wifi RSSI value of camera
    public final static String EXTRA_WIFI_RSSI = "extra_wifi_rssi";

    //BLE power state
    public static final String EXTRA_BLE_POWER_IS_ON = "extra_ble_power_is_on";

    //Is camera pairing
    public static final String EXTRA_BLE_IS_PAIRING = "extra_ble_is_pairing";

    //BLE mac address of camera
    public static final String EXTRA_BLE_MAC_ADDRESS = "extra_ble_mac_address";

    //Partial Wifi mac address advertised over BLE
    public static final String EXTRA_BLE_PARTIAL_WIFI_MAC_ADDRESS = "extra_ble_partial_wifi_mac_address";

    //Does the BLE camera support control operations
    public static final String EXTRA_BLE_SUPPORTS_CONTROL = "extra_ble_supports_control";

    //Does the BLE camera support sensor data
    public static final String EXTRA_BLE_SUPPORTS_SENSOR_DATA = "extra_ble_supports_sensor_data";

    //Does the BLE camera support wideband audio
    public static final String EXTRA_BLE_SUPPORTS_WIDEBAND_AUDIO = "extra_ble_supports_wideband_audio";

    //BLE Signal Strength in RSSI
    public final static String EXTRA_BLE_RSSI = "extra_ble_signal_strength";

    /**
     * Compile-time marker only; keys are not validated, and any string can be stored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtraKey {}

    private static final String TAG = GpScanRecord.class.getSimpleName();

    /**
     * Sole identity of the record, since equals and hashCode use only this field. It is never null
     * after the public constructor.
     */
    private String mKey;

    private EnumSet<GpNetworkType> mNetworkTypes;

    private String mDisplayName;

    private Bundle mExtras;

    /**
     * Must read fields in exactly the order writeToParcel writes them: key, name, type count, each
     * type, then extras.
     */
    private GpScanRecord(Parcel in)
    {
        mKey = in.readString();
        mDisplayName = in.readString();

        int length = in.readInt();
        final List<GpNetworkType> types = new ArrayList<>(length);
        for (int i = 0; i < length; i++)
        {
            final GpNetworkType networkType = (GpNetworkType) in.readSerializable();
            types.add(networkType);
        }

        // copyOf on a list needs at least one element, so a parcel whose type count is 0 throws
        // IllegalArgumentException.
        mNetworkTypes = EnumSet.copyOf(types);
        mExtras = in.readBundle();
    }

    /**
     * The public constructor for creating a scan record
     *
     * @param key     The key for the camera
     * @param name    The display name for the camera
     * @param netType The network type supported by the camera
     */
    public GpScanRecord(final String key, final String name, final GpNetworkType netType)
    {
        // A null key is rejected because equals and hashCode dereference it. A null name is
        // allowed, while a null netType makes EnumSet.of throw.
        if (key == null)
        {
            throw new IllegalArgumentException("key can't be null");
        }

        mNetworkTypes = EnumSet.of(netType);
        mKey = key;
        mDisplayName = name;
        mExtras = new Bundle();
    }

    /**
     * Add string data to the scan record
     *
     * @param key   The key
     * @param value The value
     */
    public void putExtra(@ExtraKey String key, String value)
    {
        mExtras.putString(key, value);
    }

    /**
     * Add boolean data to the scan record
     *
     * @param key   The key
     * @param value The value
     */
    public void putExtra(@ExtraKey String key, boolean value)
    {
        mExtras.putBoolean(key, value);
    }

    /**
     * Add int data to the scan record
     *
     * @param key   The key
     * @param value The value
     */
    public void putExtra(@ExtraKey String key, int value)
    {
        mExtras.putInt(key, value);
    }

    /**
     * Get string data from the scan record
     *
     * @param key The key
     * @return The value
     */
    public String getExtra(@ExtraKey String key)
    {
        return mExtras.getString(key);
    }

    /**
     * Get int data from the scan record
     *
     * @param key The key
     * @param defaultValue The default value if the scan record does not contain the value
     * @return The value
     */
    public int getIntExtra(@ExtraKey String key, int defaultValue)
    {
        return mExtras.getInt(key, defaultValue);
    }

    /**
     * Get boolean data from the scan record
     *
     * @param key The key
     * @param defaultValue The default value if the scan record does not contain the value
     * @return The value
     */
    public boolean getBooleanExtra(@ExtraKey String key, boolean defaultValue)
    {
        boolean result = defaultValue;

        // Any throwable from the read yields defaultValue instead of propagating.
        try
        {
            result = mExtras.getBoolean(key, defaultValue);
        }
        catch (Throwable ex)
        {
            //Do nothing
        }

        return result;
    }

    /**
     * Key for the camera
     */
    public String getKey()
    {
        return mKey;
    }

    /**
     * Name of the camera
     */
    public String getDisplayName()
    {
        return mDisplayName;
    }

    /**
     * Network type of the camera.  Preferentially WiFi
     */
    public GpNetworkType getType()
    {
        final GpNetworkType type;

        // Wi-Fi wins whenever present. Otherwise the first type in enum declaration order is used,
        // since EnumSet iterates that way, and an empty set gives UNKNOWN.
        if (mNetworkTypes.size() > 0)
        {
            if (mNetworkTypes.contains(GpNetworkType.WIFI))
            {
                type = GpNetworkType.WIFI;
            }
            else
            {
                type = mNetworkTypes.iterator().next();
            }
        }
        else
        {
            type = GpNetworkType.UNKNOWN;
        }

        return type;
    }

    /**
     * Returns the live set, not a copy. Changes made through it alter this record, and mergeWith
     * relies on that.
     */
    public EnumSet<GpNetworkType> getTypes()
    {
        return mNetworkTypes;
    }

    /**
     * Only the display name is taken; key, types and extras stay as they are.
     */
    void replaceNameWith(GpScanRecord value)
    {
        this.mDisplayName = value.mDisplayName;
    }

    /**
     * Adds additional information to the scan record
     * @param value Another scan record containing more network type information
     */
    void mergeWith(GpScanRecord value)
    {
        // Types are unioned, so merging twice changes nothing; for example {BLE} merged with
        // {WIFI} gives {BLE, WIFI}.
        for (GpNetworkType newType : value.getTypes())
        {
            if (!getTypes().contains(newType))
                getTypes().add(newType);
        }
        // Extras from value overwrite ours on equal keys, and keys only we hold are kept.
        mExtras.putAll(value.mExtras);
    }

    @Override
    public String toString()
    {
        return getDisplayName();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mKey);
        dest.writeString(mDisplayName);
        int length = mNetworkTypes.size();
        dest.writeInt(length);

        if (length > 0)
        {
            for (GpNetworkType networkType : mNetworkTypes)
            {
                dest.writeSerializable(networkType);
            }
        }
        dest.writeBundle(mExtras);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // getClass rather than instanceof, so a subclass instance never equals a GpScanRecord.
        if (o == null || getClass() != o.getClass())
            return false;

        GpScanRecord that = (GpScanRecord) o;

        // Names, types and extras are ignored. Records for one camera seen over different networks
        // compare equal if they share a key.
        return mKey.equals(that.mKey);
    }

    @Override
    public int hashCode()
    {
        return mKey.hashCode();
    }

    public static final Creator<GpScanRecord> CREATOR = new Creator<GpScanRecord>()
    {
        @Override
        public GpScanRecord createFromParcel(Parcel in)
        {
            return new GpScanRecord(in);
        }

        @Override
        public GpScanRecord[] newArray(int size)
        {
            return new GpScanRecord[size];
        }
    };
}
