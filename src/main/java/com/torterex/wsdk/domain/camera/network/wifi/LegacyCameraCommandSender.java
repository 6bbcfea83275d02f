/*
 * Talks to an older camera over HTTP on wifi: each query builds a URL from the camera address, a
 * path and, for most paths, a password token, then parses the binary reply field by field in a
 * fixed order with the protocol parser. The token is fetched from /bacpac/sd on first use by
 * getToken and cached in mToken; if that fetch fails it stays null and the next call tries again.
 * Replies open with a status byte where zero means success, which passFail checks and the info
 * getters test through the parser's result code before reading anything else. Commands enter
 * through process, which hands this sender back to the command so the command decides which send
 * and get methods run.
 */
package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Pair;

import androidx.collection.ArrayMap;

import com.torterex.common.GPNumberUtil;
import com.torterex.common.GPTextUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.CameraCapability;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.ParameterFlag;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.response.StatusResponseException;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;
import com.torterex.wsdk.view.PreviewWindow;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Processes legacy camera commands that are sent via wifi.
 */
public class LegacyCameraCommandSender extends HttpSenderBase 
{
        
    public static final boolean LOGGING_ENABLED = false;
    public static final String TAG = LegacyCameraCommandSender.class.getSimpleName();
        
    private static final String INDO_LTP_START_URL = "/gp/gpExec?p1=gpTsFeeder&a1=%22%22&c1=restart&p2=gpStream&a2=%22%22&c2=restart";
    /**
     * Shared reply for a null query or any exception, carrying 0 in the slot that otherwise holds
     * the HTTP status code.
     */
    private static final Pair<Boolean, Number> RESPONSE_FAILED = new Pair<Boolean, Number>(false, 0);
 

    /**
     * The %1$s slot is filled with the host address by send; model number 1 picks this root, any
     * other model the DCIM one below.
     */
    static final String MEDIA_DCIM_ROOT_HERO2 = "http://%1$s:8080/videos";
    static final String MEDIA_DCIM_ROOT = "http://%1$s:8080/videos/DCIM";

    private final IHttpClient mHttpClient;
    private final int mPort;

    private String mCameraAddress = null;
    /**
     * Filled lazily by getToken and reused for every later request, so it is fetched at most once
     * per successful read.
     */
    private String mToken;
    /**
     * Stays 0 until setModelNumber is called; only the value 1 changes the DCIM root.
     */
    private int mModelNumber;
    
    LegacyCameraCommandSender(Context context, String ipAddress, int port, IHttpClient httpClient) 
    {
        super(context, ipAddress);

        mHttpClient = httpClient;
        mPort = port;
        mCameraAddress = "http://" + ipAddress + ":" + mPort;
    }

    @Override
    public boolean isCommandSupported(String commandName) {
        // Support comes only from the static wifi command set, not from anything the camera
        // reported.
        return CommandConfig.getWifiSupportedCommands().contains(commandName);
    }

    @Override
    public boolean isCommandAvailable(String commandName) {
        // No live camera state is consulted, so availability always equals support.
        return isCommandSupported(commandName);
    }

    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command) {
        // The command calls back into this sender, so the command, not this method, chooses the
        // requests sent.
        return command.execute(this);
    }

    public <T> HttpResponse<T> send(String urlFormat, int connectTimeoutMillis, int readTimeoutMillis,
            IHttpResponseHandler<T> handler) throws IOException {
        String url = String.format(Locale.US, urlFormat, mIpAddress);
        return mHttpClient.send(url, connectTimeoutMillis, readTimeoutMillis, handler);
    }

    public void setModelNumber(int modelNumber) {
        this.mModelNumber = modelNumber;
    }

    public String getDCIMRootFormatString() {
        return mModelNumber == 1 ? MEDIA_DCIM_ROOT_HERO2 : MEDIA_DCIM_ROOT;
    }

    /**
     * Rethrows only the two timeout types so callers can tell an unreachable camera apart; every
     * other failure, and a non-OK result code, yields null.
     */
    public BackPack getBackPackInfo() throws SocketTimeoutException, ConnectTimeoutException
    {

        byte[] bp;
        BackPack backPack = new BackPack();

        try
        {
            // sendGET rethrows checked exceptions unchanged, so the instanceof checks below can
            // still see the timeout types.
            bp = sendGET("http://" + mIpAddress + "/bacpac/cv");
        }
        catch (Exception ex)
        {
            Log.d(TAG, "bacpac cv error: " + ex.toString());

            if(ex instanceof  SocketTimeoutException ) {
                throw (SocketTimeoutException)ex;
            }

            if(ex instanceof  ConnectTimeoutException ) {
                throw (ConnectTimeoutException)ex;
            }

            return null;
        }

        // Each extract call advances the parser, so the setter order below must match the reply
        // layout byte for byte.
        GoProProtocolParser parser = new GoProProtocolParser(bp);
        int result = parser.extractResultCode();
        if (result != GoProProtocolParser.RESULT_IS_OK)
            return null;

        backPack.setVersion(parser.extractUnsignedByte()); // BP Protocol Version
        backPack.setModel(parser.extractUnsignedByte()); // BP Model Number
        backPack.setId(parser.extractFixedLengthString(2)); // BP Serial Number

        backPack.setBootLoaderMajor(parser.extractUnsignedByte()); // BP Bootloader Major Version

        backPack.setBootLoaderMinor(parser.extractUnsignedByte()); // BP Bootloader Minor Version

        backPack.setBootLoaderBuild(parser.extractUnsignedByte()); // BP Bootloader build

        backPack.setRevision(parser.extractUnsignedByte()); // BP Version Revision

        backPack.setMajorversion(parser.extractUnsignedByte()); // BP Firmware Major Version

        backPack.setMinorversion(parser.extractUnsignedByte()); // BP Firmware Minor Version

        backPack.setBuildversion(parser.extractUnsignedByte()); // BP Firmware Build

        backPack.setWifimac(parser.extractFixedLengthString(6)); // BP MAC address

        // The SSID is the only variable-length field and is read last.
        backPack.setSSID(parser.extractString()); //BP SSID


        return backPack;
    }

    /**
     * Unlike the other getters, request failures are not caught here: the exception reaches the
     * caller, including checked ones passed through sendGET. Null is returned only for a non-OK
     * result code.
     */
    public BacPacStatus getBacpacStatus() {

        byte[] bp;
        BacPacStatus status = new BacPacStatus();

        try
        {
            bp = sendGET(mCameraAddress + "/bacpac/se?t=" + getToken());
            hexDump(bp, "BacPac SE");
        }
        catch (Exception ex)
        {
            throw ex;
        }


        GoProProtocolParser parser = new GoProProtocolParser(bp);
        int result = parser.extractResultCode();
        if (result != GoProProtocolParser.RESULT_IS_OK)
            return null;

        // Fifteen unsigned bytes in fixed reply order; reordering these lines would misassign
        // every later field.
        status.setBacPacBattery(parser.extractUnsignedByte());
        status.setWifiMode(parser.extractUnsignedByte());
        status.setBlueToothMode(parser.extractUnsignedByte());
        status.setRSSI(parser.extractUnsignedByte());
        status.setShutterStatus(parser.extractUnsignedByte());
        status.setAutoPowerOff(parser.extractUnsignedByte());
        status.setBlueToothAudioChannel(parser.extractUnsignedByte());
        status.setFileServer(parser.extractUnsignedByte());
        status.setCameraPower(parser.extractUnsignedByte());
        status.setCameraI2CError(parser.extractUnsignedByte());
        status.setCameraReady(parser.extractUnsignedByte());
        status.setCameraModel(parser.extractUnsignedByte());
        status.setCameraProtocolVersion(parser.extractUnsignedByte());
        status.setCameraAttached(parser.extractUnsignedByte());
        status.setBOSSReady(parser.extractUnsignedByte());

        return status;
    }

    /**
     * Any request failure is logged and turned into null, as is a non-OK result code.
     */
    public CamFields getCameraInfo() {

        byte[] bp;
        CamFields fields = new CamFields();

        try
        {
            bp = sendGET(mCameraAddress + "/camera/cv?t=" + getToken());
        }
        catch (Exception ex)
        {
            Log.d(GoProCamera.TAG, "Legacy camera info fail: " + ex.toString());
            return null;
        }

        GoProProtocolParser parser = new GoProProtocolParser(bp);
        int result = parser.extractResultCode();
        if (result != GoProProtocolParser.RESULT_IS_OK)
            return null;

        fields.setProtocol(parser.extractUnsignedByte());
        fields.setModel(parser.extractUnsignedByte());

        // Version and name are variable-length strings that follow the two single-byte fields.
        fields.setVersion(parser.extractString());

        fields.setCamname(parser.extractString());

        return fields;
    }



    /**
     * The /camera/sx reply begins with the same layout as /camera/se, so the shared parser reads
     * that prefix and the code below continues from the position it stopped at. A failed request
     * or a non-OK prefix returns null.
     */
    public CamFields getCameraSettingsExtended() {

        byte[] bp;

        try {
            bp = sendGET(mCameraAddress + "/camera/sx?t=" + getToken());
        } catch (Exception ex) {
            return null;
        }

        GoProProtocolParser parser = new GoProProtocolParser(bp);

        CamFields fields = getCameraSettings(parser);
        if (fields == null)
            return fields;

        // The extra keys go into the same map the prefix parse created, so the result holds both
        // sets.
        Map<String, Number> dict = fields.getSettingsBag();

        dict.put("camera/SS", parser.extractUnsignedByte());
        dict.put("camera/BU", parser.extractUnsignedByte());
        dict.put("camera/CS", parser.extractUnsignedByte());
        dict.put("camera/WB", parser.extractUnsignedByte());
        dict.put("camera/BR", parser.extractUnsignedByte());
        dict.put("camera/PN", parser.extractUnsignedByte());
        dict.put("camera/LO", parser.extractUnsignedByte());
        dict.put("camera/PS", parser.extractUnsignedByte());
        dict.put("camera/BX", parser.extractUnsignedByte());
        dict.put("camera/TS", parser.extractUnsignedByte());
        // The loop counter is a wider integer field, not a single byte.
        dict.put("video_loop_counter", parser.extractInteger());
        dict.put("external_battery", parser.extractUnsignedByte());

        byte fs = parser.extractByte();
        // Each entry keeps the masked bit's weight, not 0 or 1: for fs = 0x12, camera_3D_ready is
        // 0x10, is_boradcasting is 0x02 and the rest are 0.
        dict.put("camera_3D_incompatible", fs & 0x20);
        dict.put("camera_3D_ready", fs & 0x10);
        dict.put("bombie_attached", fs & 0x08);
        dict.put("lcd_attached", fs & 0x04);
        dict.put("is_boradcasting", fs & 0x02);
        dict.put("is_uploading", fs & 0x01);

        dict.put("camera/LV", parser.extractUnsignedByte());
        dict.put("camera/LN", parser.extractUnsignedByte());
        dict.put("camera/LS", parser.extractUnsignedByte());
        dict.put("camera/VV", parser.extractUnsignedByte());
        dict.put("camera/FS", parser.extractUnsignedByte());

        // Three two-bit fields packed in one byte; for ps = 0x1B, SP = (0x1B >> 2) & 3 = 2, GA =
        // 0x1B & 3 = 3, and bits 4 and 5 give 1. The & 3 mask also drops the sign bits a negative
        // byte spreads on shifting.
        byte ps = parser.extractByte();
        int sp = (ps >> 2) & 3;
        dict.put("camera/SP", sp);
        int ga = (ps >> 0) & 3;
        dict.put("camera/GA", ga);

        int co = (ps >> 4) & 3;
        // Protune counts as default only when bits 4 and 5 are both zero, so the example above
        // gives false.
        fields.setProtuneDefault(co == 0);

        dict.put("camera/EV", parser.extractUnsignedByte());

        return fields;
    }

    /**
     * Any request failure returns null; the result code is checked by the shared parser below.
     */
    public CamFields getCameraSettings() {

        byte[] bp;
        try {
            bp = sendGET(mCameraAddress + "/camera/se?t=" + getToken());
        } catch (Exception ex) {
            return null;
        }

        GoProProtocolParser parser = new GoProProtocolParser(bp);
        return getCameraSettings(parser);
    }

    /**
     * Parses the common settings layout from the parser's current position; both public settings
     * getters use it, and the extended one keeps reading after it returns.
     */
    private CamFields getCameraSettings(GoProProtocolParser parser) {

        CamFields fields = new CamFields();

        int result = parser.extractResultCode();
        if (result != GoProProtocolParser.RESULT_IS_OK)
            return null;

        // The map is attached before it is filled, so callers get the same instance and can add
        // keys to it.
        Map<String, Number> dict = new ArrayMap<>();
        fields.setSettingsBag(dict);

        // The mode goes on the fields object, not into the map.
        fields.setMode(parser.extractUnsignedByte());

        dict.put("camera/MM", parser.extractUnsignedByte());
        dict.put("camera/DM", parser.extractUnsignedByte());
        dict.put("camera/EX", parser.extractUnsignedByte());
        dict.put("camera/TI", parser.extractUnsignedByte());
        dict.put("camera/AO", parser.extractUnsignedByte());
        dict.put("camera/FV", parser.extractUnsignedByte());
        dict.put("camera/PR", parser.extractUnsignedByte());
        dict.put("camera/VR", parser.extractUnsignedByte());
        dict.put("camera/AI", parser.extractUnsignedByte());

        dict.put("camera/PM", parser.extractUnsignedByte());
        // Read as a wider integer; the same stored value is reused below as the playback position.
        dict.put("camera/PB", parser.extractInteger());
        dict.put("camera/BS", parser.extractUnsignedByte());
        dict.put("camera/LB", parser.extractUnsignedByte());

        byte fs = parser.extractByte();   //Flags
        // Map values keep the bit weight, e.g. 0x10 when set; only the 0x40 locate bit is turned
        // into a boolean.
        dict.put("camera/DS", fs & 0x10);  // Digital_Zoom_Status
        dict.put("camera/OB", fs & 0x08);  // OSD_ONOFF_Status
        dict.put("camera/UP", fs & 0x04);     // upgrade_password_protected
        dict.put("is_live_feed", fs & 0x02);     // preview started
        fields.setLocateOn( (fs & 0x40) > 0 ); // locate status
        dict.put("camera/VM", fs & 0x20);  // VF Mode / Video Mode
        dict.put("is_preview_active", fs & 0x01); // preview (or playback) is running

        dict.put("camera/blx", parser.extractUnsignedByte());

        dict.put("camera/UM", parser.extractUnsignedByte());

        fields.setPhotosAvailable(parser.extractShort());
        fields.setPhotosOncard(parser.extractShort());
        fields.setVideoAvailable(parser.extractShort());
        fields.setVideoOncard(parser.extractShort());
        // Reads back the value stored under camera/PB instead of parsing again, so this must stay
        // after the PB put; the cast needs that boxed value to be a Long.
        fields.setPlaybackPos((Long) dict.get("camera/PB"));
        // Any nonzero byte counts as shutter on.
        fields.setShutterOn(parser.extractUnsignedByte() > 0);

        // Bit 0 becomes a boolean, bit 7 is shifted down to 0 or 1, and bits 1 to 6 keep their
        // weight; for s = 0xC1 the camera is busy, CO is 1 and LW is 64.
        short s = parser.extractUnsignedByte();   // second set of flags
        fields.setCameraBusy((s & 1) != 0);
        dict.put("camera/PT", s & 2);  // protune_is_flat
        dict.put("is_preview_available", s & 4);  // preview_is_available
        dict.put("is_sderror", s & 8);  // is_sderror

        dict.put("camera/CO", (s >> 7) & 1);

        dict.put("camera/LW", s & (1 << 6));
        dict.put("ota_cancelled", s & (1 << 5));
        dict.put("camera/OM", s & (1 << 4));

        return fields;
    }

    /**
     * Returns null when the request fails or the result code is not OK; otherwise a fresh map in
     * reply order.
     */
    public Map<String, Number> getSecondaryCameraSettings() {

        byte[] bp;
        Map<String, Number> dict = null;

        try {
            bp = sendGET(mCameraAddress + "/camera/xs?t=" + getToken());
        } catch (Exception ex) {
            return dict;
        }

        GoProProtocolParser parser = new GoProProtocolParser(bp);

        int result = parser.extractResultCode();
        if (result != GoProProtocolParser.RESULT_IS_OK)
            return null;

        dict = new ArrayMap<>();

        dict.put("secondary_camera_battery_level", parser.extractUnsignedByte());
        dict.put("secondary_camera_available_photo_count", parser.extractShort());
        dict.put("secondary_camera_stored_photo_count", parser.extractShort());
        dict.put("secondary_camera_available_video_minutes", parser.extractShort());
        dict.put("secondary_camera_stored_video_count", parser.extractShort());
        dict.put("dual_hero_bacpac_major_version", parser.extractUnsignedByte());
        dict.put("dual_hero_bacpac_minor_version", parser.extractUnsignedByte());
        // Only the low bit of the last byte is kept, giving 0 or 1.
        dict.put("secondary_camera_is_sderror", parser.extractUnsignedByte() & 1);

        return dict;
    }

    /**
     * Retries the password fetch on each call while mToken is still null.
     */
    String getToken() {
        if (mToken == null)
            mToken = getBacPacPassword(mIpAddress, mPort, mHttpClient);
        return mToken;
    }

    /**
     * Uses a fixed 5000 ms timeout and checks the status class by integer division, so 204 passes
     * and 304 becomes an IOException. Every exception, including that one, ends as null.
     */
    private static String getBacPacPassword(String ipAddress, int port, IHttpClient httpClient) {

        String password = null;
        String url = "http://" + ipAddress + ":" + port + "/bacpac/sd";

        try {
            Pair<byte[], Integer> response = httpClient.sendGETHttpResponse(url, 5000);
            int statusCode = response.second;
            int result = statusCode / 100;
            if (result != 2) {
                throw new IOException("bacpac/sd HTTP error " + statusCode);
            }

            GoProProtocolParser parser = new GoProProtocolParser(response.first);
            // The status byte is wrapped in a one-element array so passFail can test it; the
            // password string that follows is read only when that byte is 0.
            if (passFail(new byte[] {parser.extractByte()})) {
                password = parser.extractString();
            }
        } catch (Exception e) {
            return null;
        }

        return password;
    }

    /**
     * Returns null on a failed request or a nonzero first byte; parsing starts at offset 1 to skip
     * that status byte.
     */
    public EnumSet<CameraCapability> getCapabilities() {
        EnumSet<CameraCapability> cap = null;

        try {
            byte[] bp = sendGET(mCameraAddress + "/camera/cc?t=" + getToken());
            if (passFail(bp)) {
                cap = CameraCapability.parseCapabilities(bp, 1);

                // These two capabilities are added whatever the reply contains.
                cap.add(CameraCapability.HAS_HLS);
                cap.add(CameraCapability.CLIPPING);
            }
        } catch (Exception ex) {
            Log.w(TAG, "getCapabilities " + ex.getMessage());
        }

        return cap;
    }

    /**
     * The value goes out as a two-digit hex escape, e.g. 10 becomes "%0a"; only the pass flag of
     * the reply is returned.
     */
    public boolean sendCommand(String query, int value) {
        Pair<Boolean, Number> result = sendCommandHttpResponse(query, value);
        return result.first;
    }

    public boolean sendCommand(String query, String param, ParameterFlag flag) {
        return sendCommand(query, param, flag, 5000);
    }

    public boolean sendCommand(String query, String param, ParameterFlag flag, int timeoutMs) {
        // A non-numeric param parses as 0 and becomes "%00"; "12" becomes "%0c". %02x sets a
        // minimum width, so values above 255 give more digits.
        if (flag == ParameterFlag.FLAG_TWO_DIGIT) {
            int p = GPNumberUtil.tryParseInt(param, 0);
            param = "%" + String.format("%02x", p);
        }
        Pair<Boolean, Number> result = sendCommandHttpResponse(query, param, flag, timeoutMs);
        return result.first;
    }

    public boolean sendCommand(String query) {
        return sendCommandWithTimeout(query, 5000);
    }

    /**
     * Sends the path with only the token, no p parameter; success means the reply's first byte is
     * 0, the HTTP status is not looked at, and any exception gives false.
     */
    public boolean sendCommandWithTimeout(String query, int timeoutMs) {
        // Normalizes the path so "camera/x" and "/camera/x" build the same URL.
        if (!query.startsWith("/"))
            query = "/" + query;
        try {
            String url = mCameraAddress + query + "?t=" + getToken();
            // the token is left out of the log
            Log.i(TAG, "Sending GET to: " + mCameraAddress + query);

            Pair<byte[], Integer> result = mHttpClient.sendGETHttpResponse(url, timeoutMs);
            byte[] response = result.first;
            return passFail(response);

        } catch (Exception ex) {
            return false;
        }
    }

    public boolean sendToBoss(String query) {
        return sendToBoss(query, 5000, 5000);
    }

    /**
     * True only when the client call returns normally; StatusResponseException and IOException
     * give false, and unchecked exceptions reach the caller.
     */
    public boolean sendToBoss(String query, int connTimeoutMs, int readTimeoutMs) {
        try {
            mHttpClient.sendToBoss(mIpAddress, query, connTimeoutMs, readTimeoutMs);
            return true;
        } catch (StatusResponseException e) {
            Log.d(PreviewWindow.TAG, "Hero3+ send " + INDO_LTP_START_URL + ", result: false");
            return false;
        } catch (IOException e) {
            Log.d(PreviewWindow.TAG, "Hero3+ send " + INDO_LTP_START_URL + ", result: false");
            return false;
        }

    }

    public Pair<Boolean, Number> sendCommandHttpResponse(String query, int param) {
        // Encodes the number as a hex escape, e.g. 3 becomes "%03", and sends it unchanged with
        // FLAG_NONE.
        String qparam = "%" + String.format("%02x", param);
        return sendCommandHttpResponse(query, qparam, ParameterFlag.FLAG_NONE);
    }

    /**
     * ContinuousShot shares Photo's value 1 and VideoPlusPhoto shares Video's value 0; any mode
     * without a case returns -1.
     */
    public int getModeValue(CameraModes mode) {
        switch (mode) {
            case Photo:
                return 1;
            case Video:
                return 0;
            case Burst:
                return 2;
            case TimeLapse:
                return 3;
            case SelfTimer:
                return 4;
            case Playback:
                return 5;
            case Settings:
                return 7;
            case ContinuousShot:
                return getModeValue(CameraModes.Photo);
            case DualHero:
                return 8;
            case VideoPlusPhoto:
                return getModeValue(CameraModes.Video);
        }
        return -1;
    }

    private Pair<Boolean, Number> sendCommandHttpResponse(String query, String param, ParameterFlag flag)
            {
        return sendCommandHttpResponse(query, param, flag, 5000);
    }

    /**
     * The returned pair holds the pass flag from the reply's first byte and the HTTP status; a
     * non-2xx status does not by itself turn the flag false.
     */
    private Pair<Boolean, Number> sendCommandHttpResponse(String query, String param, ParameterFlag flag, int timeoutMs)
    {

        if (query == null)
            return RESPONSE_FAILED;

        if (!query.startsWith("/"))
            query = "/" + query;
        try {


            StringBuilder urlBuf = new StringBuilder();
            urlBuf.append(mCameraAddress).append(query).append("?t=").append(getToken()).append("&p=");

            // FLAG_PREPEND_LENGTH has the utility write a length-prefixed form of param; every
            // other flag appends param as given.
            if ( flag == ParameterFlag.FLAG_PREPEND_LENGTH ) {
                GPTextUtil.appendLengthEncodedString(urlBuf, param);
            } else {
                urlBuf.append(param);
            }

            String url = urlBuf.toString();
            // the token is left out of the log
            Log.i(TAG, "Sending GET to: " + mCameraAddress + query);

            Pair<byte[], Integer> result = mHttpClient.sendGETHttpResponse(url, timeoutMs);
            Boolean isPass = passFail(result.first);
            return new Pair<Boolean, Number>(isPass, result.second);
        } catch (Exception ex) {
            Log.w(TAG, "Failed: " + query + ex.toString());
            return RESPONSE_FAILED;
        }
    }

    /**
     * Null or empty data counts as failure; only a leading zero byte is a pass.
     */
    private static boolean passFail(byte[] data) {
        return data != null && data.length > 0 && data[0] == 0;
    }

    /**
     * Uses a fixed 5000 ms timeout and turns any non-2xx status into an IOException; every
     * throwable, checked or not, is rethrown unchanged through sneakyThrow although this method
     * declares none.
     */
    private byte[] sendGET(String url) {

        try {
            Pair<byte[], Integer> result = mHttpClient.sendGETHttpResponse(url, 5000);

            int statusCode = result.second;
            int hundreds = statusCode / 100;
            if (hundreds != 2) {
                throw new IOException("sendGET " + url + " HTTP error " + statusCode);
            }

            return result.first;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void hexDump(byte[] data, String label) {
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as is; the
        // return type only lets callers write "throw sneakyThrow(t)".
        throw (T) t;
    }
}
