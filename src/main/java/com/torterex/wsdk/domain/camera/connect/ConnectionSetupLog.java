/*
 * Records the timed steps of one camera connection setup in an immutable, parcelable snapshot, and
 * offers helpers to pass it over the app-local broadcast channel and to print it as text. A
 * producer calls Builder.setStart, then addEvent once per step, then setEnd and create, and
 * finally sendBroadcast. A consumer registers with registerReceiver and gets the log back from an
 * intent with unpackBroadcast. writeToParcel and the Parcel constructor must keep the same field
 * order, with the events nested after their count. toLogString prints header fields, followed by
 * one comma-separated line per event.
 */
package com.torterex.wsdk.domain.camera.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Maintains a log of the steps to establish a connection.
 */
public class ConnectionSetupLog implements Parcelable {
    @SuppressWarnings("unused")
    private static final String TAG = ConnectionSetupLog.class.getSimpleName();

    /**
     * sendBroadcast sends under this action and registerReceiver filters on it, and
     * unpackBroadcast returns null for an intent with any other action.
     */
    public static final String ACTION_CONNECTION_SETUP_LOG = "gopro.intent.action.CONNECTION_SETUP_LOG";
    /**
     * Key under which sendBroadcast stores this log as a Parcelable extra and unpackBroadcast
     * reads it back.
     */
    public static final String EXTRA_CONNECTION_LOG = "connection_log";


    /**
     * Result strings: addEvent(boolean) maps true to SUCCESS and false to FAIL, and the Builder
     * starts with SUCCESS as the overall result.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAIL = "FAIL";

    /**
     * Event type names meant for Builder.addEvent; the class stores any eventType string as given
     * and never checks it against this list.
     */
    public static final String EVENT_BLE_FIND_CAMERA = "BLE_FIND_CAMERA";
    public static final String EVENT_BLE_CONNECT = "BLE_CONNECT";
    public static final String EVENT_BLE_CANCEL_CONNECT = "BLE_CANCEL_CONNECT";
    public static final String EVENT_BLE_LOAD_SVC_CHAR = "BLE_LOAD_SVC_CHAR";
    public static final String EVENT_BLE_ENABLE_NOTIFY = "BLE_ENABLE_NOTIFY";
    public static final String EVENT_BLE_TEST_CONNECTION = "BLE_TEST_CONNECTION";
    public static final String EVENT_BLE_GET_CAMERA_INFO = "BLE_GET_CAMERA_INFO";
    public static final String EVENT_BLE_GET_WIFI_CONFIG = "BLE_GET_WIFI_CONFIG";
    public static final String EVENT_BLE_PAIRING = "BLE_PAIRING";
    public static final String EVENT_BLE_PAIRING_COMPLETE = "BLE_PAIRING_COMPLETE";
    public static final String EVENT_BLE_ENABLE = "BLE_ENABLE";
    public static final String EVENT_BLE_RESTART = "BLE_RESTART";
    public static final String EVENT_BLE_SET_WIFI_CONFIG = "BLE_SET_WIFI_CONFIG";
    public static final String EVENT_BLE_SET_CONNECTION_SETTINGS = "BLE_SET_CONNECTION_SETTINGS";

    /**
     * Both times come from System.currentTimeMillis when set through setStart and setEnd, and stay
     * 0 if the Builder never set them.
     */
    public final long StartTimeMs;
    public final long EndTimeMs;
    public final String ConnectionType;
    public final String Result;
    /**
     * Events appear in the order they were added, and the array is empty, never null, when no
     * event was added.
     */
    public final ConnectionSetupEvent[] Events;

    private static final String LOG_FIELD_NAME_SEPARATOR = ":";
    private static final String LOG_EVENT_VALUE_SEPARATOR = ",";

    private static final String LOG_FIELD_DURATION = "DURATION";
    private static final String LOG_FIELD_TYPE = "TYPE";
    private static final String LOG_FIELD_RESULT = "RESULT";
    private static final String LOG_FIELD_TOTAL_EVENTS = "TOTAL_EVENTS";

    private static final String LOG_NEWLINE = "\n";

    /**
     * The source-retained Value annotation marks parameters expected to hold one of these
     * constants; nothing checks this at run time.
     */
    public static class ConnectionTypeEnum {
        @Retention(RetentionPolicy.SOURCE)
        public @interface Value {}
        public static final String CONNECTION_TYPE_UNKNOWN = "UNKNOWN";
        public static final String CONNECTION_TYPE_CONNECT = "CONNECT";
        public static final String CONNECTION_TYPE_RECONNECT = "RECONNECT";

        /**
         * Normalises any string to one of the three constants: an exact match returns CONNECT or
         * RECONNECT, and anything else, null included, returns UNKNOWN because equals is called on
         * the constant. The Parcel constructor uses it, so a null type stored by the Builder reads
         * back as UNKNOWN after parceling.
         */
        public static String toEnum(String connectionType) {
            if (CONNECTION_TYPE_CONNECT.equals(connectionType)) {
                return CONNECTION_TYPE_CONNECT;
            } else if (CONNECTION_TYPE_RECONNECT.equals(connectionType)) {
                return CONNECTION_TYPE_RECONNECT;
            } else {
                return CONNECTION_TYPE_UNKNOWN;
            }
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(ACTION_CONNECTION_SETUP_LOG);
        // LocalBroadcastManager delivers only broadcasts sent within this app process, which is
        // where sendBroadcast sends them.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        // Any Throwable from unregistration is swallowed, so this method never throws to the
        // caller.
        try { LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver); } catch (Throwable ignored) {}
    }

    /**
     * The intent must not be null, since getAction is called on it. A matching action can still
     * yield null if the extra is absent.
     */
    public static ConnectionSetupLog unpackBroadcast(Intent intent) {
        if (!ConnectionSetupLog.ACTION_CONNECTION_SETUP_LOG.equals(intent.getAction())) {
            return null;
        } else {
            return intent.getParcelableExtra(ConnectionSetupLog.EXTRA_CONNECTION_LOG);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static class Builder {
        private String mConnectionType;
        private long mStartTimeMs = 0;
        private long mEndTimeMs = 0;
        private String mResult = RESULT_SUCCESS;
        private ArrayList<ConnectionSetupEvent> mEvents = new ArrayList<>();

        /**
         * setStart stamps the current time with the connection type, and setEnd stamps the end
         * time with the result. For example, a start at 1000 and an end at 3500 give a duration of
         * 2500 ms.
         */
        public Builder setStart(@ConnectionTypeEnum.Value String connectionType) {
            setStartTime(System.currentTimeMillis());
            setConnectionType(connectionType);
            return this;
        }

        public Builder setEnd(final String result) {
            setEndTime(System.currentTimeMillis());
            setResult(result);
            return this;
        }

        public Builder setConnectionType(@ConnectionTypeEnum.Value final String connectionType) {
            mConnectionType = connectionType;
            return this;
        }

        public Builder setResult(final String result) {
            mResult = result;
            return this;
        }

        public Builder setStartTime(long startTimeMs) {
            mStartTimeMs = startTimeMs;
            return this;
        }

        public Builder setEndTime(long endTimeMs) {
            mEndTimeMs = endTimeMs;
            return this;
        }

        public Builder addEvent(String eventType,
                                final String result,
                                final String message) {
            addEvent(System.currentTimeMillis(), eventType, result, message);
            return this;
        }

        /**
         * This overload lets the caller supply the event time; the overloads without a time use
         * the current time.
         */
        public Builder addEvent(long eventTimeMs,
                                String eventType,
                                final String result,
                                final String message) {
            mEvents.add(new ConnectionSetupEvent(
                    eventTimeMs, eventType, result, message));

            return this;
        }

        @SuppressWarnings("UnusedReturnValue")
        public Builder addEvent(String eventType,
                                boolean result,
                                final String message) {
            return addEvent(eventType, result ? RESULT_SUCCESS : RESULT_FAIL, message);
        }

        public ConnectionSetupLog create() {
            return new ConnectionSetupLog(mConnectionType, mStartTimeMs, mEndTimeMs, mResult, mEvents);
        }
    }

    private ConnectionSetupLog(String connectionType, long startTimeMs, long endTimeMs, String result,
                               ArrayList<ConnectionSetupEvent> events) {
        ConnectionType = connectionType;
        StartTimeMs = startTimeMs;
        EndTimeMs = endTimeMs;
        Result = result;
        // The array is sized exactly to the list, so toArray fills it in place; an empty list
        // leaves a zero-length array.
        Events = new ConnectionSetupEvent[events.size()];
        if (events.size() > 0) {
            events.toArray(Events);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: start, end, type, result, event count, then
     * each event's four fields.
     */
    private ConnectionSetupLog(Parcel in) {
        StartTimeMs = in.readLong();
        EndTimeMs = in.readLong();
        ConnectionType = ConnectionTypeEnum.toEnum(in.readString());
        Result = in.readString();
        final int count = in.readInt();
        Events = new ConnectionSetupEvent[count];
        for (int i = 0; i < count; i++) {
            // Each event is read directly through the nested CREATOR with no class-name header.
            // This matches writeToParcel, which calls event.writeToParcel directly instead of
            // writeParcelable.
            Events[i] = ConnectionSetupEvent.CREATOR.createFromParcel(in);
        }
    }

    /**
     * No check is made: with only a start of 5000 set, the result is 0 - 5000 = -5000.
     */
    public long getConnectDurationMs() {
        return EndTimeMs - StartTimeMs;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(StartTimeMs);
        out.writeLong(EndTimeMs);
        out.writeString(ConnectionType);
        out.writeString(Result);
        out.writeInt(Events.length);
        for (ConnectionSetupEvent event : Events) {
            event.writeToParcel(out, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ConnectionSetupLog> CREATOR
            = new Parcelable.Creator<ConnectionSetupLog>() {
        public ConnectionSetupLog createFromParcel(Parcel in) {
            return new ConnectionSetupLog(in);
        }

        public ConnectionSetupLog[] newArray(int size) {
            return new ConnectionSetupLog[size];
        }
    };

    /**
     * One recorded step. Its constructors are private, so it is created only through the Builder
     * or from a Parcel.
     */
    public static class ConnectionSetupEvent implements Parcelable {
        public final long EventTimeMs;
        public final String EventType;
        public final String Result;
        public final String Message;

        /**
         * Field order must stay in step with writeToParcel below: time, type, result, message.
         */
        private ConnectionSetupEvent(Parcel in) {
            EventTimeMs = in.readLong();
            EventType = in.readString();
            Result = in.readString();
            Message = in.readString();
        }

        private ConnectionSetupEvent(long eventTimeMs,
                                     String eventType,
                                     String result,
                                     String message) {
            EventTimeMs = eventTimeMs;
            EventType = eventType;
            Result = result;
            Message = message;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeLong(EventTimeMs);
            out.writeString(EventType);
            out.writeString(Result);
            out.writeString(Message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<ConnectionSetupEvent> CREATOR
                = new Parcelable.Creator<ConnectionSetupEvent>() {
            public ConnectionSetupEvent createFromParcel(Parcel in) {
                return new ConnectionSetupEvent(in);
            }

            public ConnectionSetupEvent[] newArray(int size) {
                return new ConnectionSetupEvent[size];
            }
        };
    }

    /**
     * Returns the events in CSV (comma separated value) format.
     */
    public String getEventsAsLogString() {
        StringBuilder sb = new StringBuilder();
        getEventsAsLogString(sb);
        return sb.toString();
    }

    /**
     * Fills the provided string builder with content in CSV (comma separated value) format.
     */
    public void getEventsAsLogString(StringBuilder sb) {
        // Each event becomes one line: the offset from StartTimeMs, the type, the result and an
        // optional message. For example, StartTimeMs 1000 and an event at 1250 with type
        // BLE_CONNECT, result SUCCESS and message "ok" give "250,BLE_CONNECT,SUCCESS,ok\n". No
        // quoting is applied to the values.
        for (int i = 0; i < Events.length; i++) {
            ConnectionSetupEvent event = Events[i];
            // If StartTimeMs was never set and is still 0, the offset equals the absolute event
            // time.
            sb.append(String.valueOf(event.EventTimeMs - StartTimeMs));
            sb.append(LOG_EVENT_VALUE_SEPARATOR);
            sb.append(event.EventType);
            sb.append(LOG_EVENT_VALUE_SEPARATOR);
            sb.append(event.Result);
            // A null or empty message adds no trailing separator, so such lines have three values.
            if (!TextUtils.isEmpty(event.Message)) {
                sb.append(LOG_EVENT_VALUE_SEPARATOR);
                sb.append(event.Message);
            }
            sb.append(LOG_NEWLINE);
        }
    }

    /**
     * Writes header lines such as "DURATION:2500", "TYPE:CONNECT", "RESULT:SUCCESS" and
     * "TOTAL_EVENTS:2", then the event lines. A null type or result is appended as the text
     * "null".
     */
    public String toLogString() {
        StringBuilder sb = new StringBuilder();
        sb.append(LOG_FIELD_DURATION);
        sb.append(LOG_FIELD_NAME_SEPARATOR);
        sb.append(getConnectDurationMs());
        sb.append(LOG_NEWLINE);
        sb.append(LOG_FIELD_TYPE);
        sb.append(LOG_FIELD_NAME_SEPARATOR);
        sb.append(ConnectionType);
        sb.append(LOG_NEWLINE);
        sb.append(LOG_FIELD_RESULT);
        sb.append(LOG_FIELD_NAME_SEPARATOR);
        sb.append(Result);
        sb.append(LOG_NEWLINE);
        sb.append(LOG_FIELD_TOTAL_EVENTS);
        sb.append(LOG_FIELD_NAME_SEPARATOR);
        sb.append(String.valueOf(Events.length));
        sb.append(LOG_NEWLINE);

        getEventsAsLogString(sb);

        return sb.toString();
    }

    /**
     * Sends this log as the extra of a local broadcast, so only receivers added with
     * registerReceiver in the same process get it.
     */
    public void sendBroadcast(Context ctx) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
        Intent messageEvent = new Intent(ACTION_CONNECTION_SETUP_LOG);
        messageEvent.putExtra(ConnectionSetupLog.EXTRA_CONNECTION_LOG, this);
        localBroadcastManager.sendBroadcast(messageEvent);
    }
}
