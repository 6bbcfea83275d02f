package com.torterex.wsdk.domain.camera.network.wifi;

import android.content.Context;
import android.util.Base64;
import android.util.Pair;

import com.torterex.common.GPStreamUtil;
import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.HttpResponse;
import com.torterex.wsdk.domain.camera.IHttpClient;
import com.torterex.wsdk.domain.camera.IHttpResponseHandler;
import com.torterex.wsdk.domain.camera.network.WolMagicPacket;
import com.torterex.wsdk.domain.camera.operation.CameraCommandResult;
import com.torterex.wsdk.domain.camera.operation.ICameraCommand;
import com.torterex.wsdk.domain.camera.response.CameraHttpResponse;
import com.torterex.wsdk.domain.camera.response.StatusResponseException;
import com.torterex.wsdk.domain.camera.sender.CommandConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Sends gpControl commands to the camera as HTTP GET requests under mAddressBase and treats any
 * 2xx status as success.
 */
public class GpControlHttpCommandSender extends HttpSenderBase
{
    public static final String TAG = GpControlHttpCommandSender.class.getSimpleName();

    /** Port used to wake up the camera. */
    private static final int PORT_WOL = 9;

    private static final int TIMEOUT_SETTINGS = 5000;


    private final IHttpClient mClient;

    /** HTTP command request URL base */
    private final String mAddressBase;

    private final WolMagicPacket mMagicPacket;


    public GpControlHttpCommandSender(Context context, String ipAddress, String cameraMac, IHttpClient client)
    {
        super(context, ipAddress);

        // The base ends with a slash, so commands are appended as relative paths (see
        // sendCameraCommandWithResponse).
        mAddressBase = "http://" + ipAddress + "/gp/gpControl/";
        mMagicPacket = new WolMagicPacket(cameraMac, ipAddress, PORT_WOL);
        mClient = client;
    }

    @Override
    public boolean isCommandSupported(String feature)
    {
        return CommandConfig.getWifiSupportedCommands().contains(feature);
    }

    @Override
    public boolean isCommandAvailable(String feature)
    {
        return isCommandSupported(feature);
    }

    /**
     * Command processing entry point for consumers.
     * Commands are processed here and the response type
     * is determined by the command passed in.
     *
     * @param command   command to process
     * @param <T>   type to return
     * @return command result
     */
    @Override
    public <T> CameraCommandResult<T> process(ICameraCommand<T> command)
    {
        return command.execute(this);
    }

    public <T> com.torterex.wsdk.domain.camera.HttpResponse<T> send(String uriPath, int connectTimeoutMs, int readTimeoutMs, IHttpResponseHandler<T> handler) throws IOException
    {
        // uriPath is a format string whose only argument is the IP address, so it may contain %s
        // where the address goes; a literal '%' in the path must be written as %%.
        return mClient.send(String.format(Locale.US, uriPath, mIpAddress), connectTimeoutMs, readTimeoutMs, handler);
    }

    /**
     * Sends a command to the camera with a value appended to its path.
     * @param command to be sent
     * @param value to be appended to the command
     * @return status of the command (success if the status code is 2XX)
     */
    public boolean sendCommand(String command, int value)
    {
        return sendCommandHttpResponse(command, value).first;
    }

    /**
     * Sends a command to the camera.
     * @param command to be sent
     * @return status of the command (success if the status code is 2XX)
     */
    public boolean sendCommand(String command)
    {
        return sendCameraCommand(command).first;
    }

    /**
     * Sends a command to the camera.
     * @param command to be sent
     * @return status of the command (success if the status code is 2XX)
     */
    public boolean sendCommandWithTimeout(String command, int timeoutInMs)
    {
        return sendCameraCommand(command, timeoutInMs).first;
    }

    /**
     * Sends a command with response to the camera.
     * @param command to be sent
     * @return status of the command (success if the status code is 2XX)
     */
    public CameraHttpResponse sendCommandWithResponse(String command)
    {
        return sendCommandWithResponse(command, TIMEOUT_SETTINGS);
    }

    public CameraHttpResponse sendCommandWithResponse(String command, int timeoutMs)
    {
        try
        {
            Pair<byte[], Integer> result = sendCameraCommandWithResponse(command, timeoutMs);
            return new CameraHttpResponse(result.second, result.first);
        }
        catch (SocketTimeoutException|ConnectException e)
        {
            // A read timeout and a refused connection both map to TIMEOUT; any other exception,
            // including runtime ones, maps to FAIL.
            return CameraHttpResponse.TIMEOUT;
        }
        catch (Exception e)
        {
            return CameraHttpResponse.FAIL;
        }
    }

    /**
     * Sends a command to the camera with parameters.
     * @param command to be sent
     * @param parameters with the command (do not need to be URL-encoded)
     * @return status of the command (success if the status code is 2XX)
     */
    public boolean sendCommand(String command, String parameters)
    {
        return sendCommand(command, parameters, TIMEOUT_SETTINGS);
    }

    /**
     * Sends a command to the camera with parameters.
     * @param command to be sent
     * @param parameters with the command (do not need to be URL-encoded)
     * @param timeoutInMs how long to wait before timing out trying to connect
     * @return status of the command (success if the status code is 2XX)
     */
    public boolean sendCommand(String command, String parameters, int timeoutInMs)
    {
        // The parameters go into the single query parameter p as given, e.g. ("setting", "abc")
        // becomes .../gpControl/setting?p=abc.
        return sendCameraCommand(command + "?p=" + parameters, timeoutInMs).first;
    }

    public boolean sendToBoss(String path)
    {
        return sendToBoss(path, 5000, 5000);
    }

    public boolean sendToBoss(String path, int connectTimeoutMillis, int readTimeoutMillis)
    {
        try
        {
            // Success means sendToBoss returned without throwing; an IOException or
            // StatusResponseException is logged and reported as false.
            mClient.sendToBoss(mIpAddress, path, connectTimeoutMillis, readTimeoutMillis);
            return true;
        }
        catch (IOException | StatusResponseException e)
        {
            Log.e(TAG, "sendToBoss: error", e);
            return false;
        }

    }

    /**
     * Sends a command to the camera.
     * @param command to be sent
     * @param value to be sent
     * @return status of the command (success if the status code is 2XX)
     */
    public Pair<Boolean, Number> sendCommandHttpResponse(String command, int value)
    {
        // The value becomes the last path segment, e.g. ("command/x", 2) sends "command/x/2".
        return sendCameraCommand(command + "/" + value);
    }

    /**
     * Sends a request for the current camera configurations, statuses, settings, and commands.
     * @return json retrieved from the camera
     */
    public HttpResponse<byte[]> fetchSettings() throws IOException
    {
        // Settings are read from port 8080 at a fixed path rather than through mAddressBase, with
        // 5000 ms for both connect and read.
        return mClient.send("http://" + mIpAddress + ":8080/gp/gpControl", TIMEOUT_SETTINGS, TIMEOUT_SETTINGS, new IHttpResponseHandler<byte[]>()
        {
            @Override public byte[] handleResponse(InputStream inputStream)
            {
                String s = GPStreamUtil.readString(inputStream);
                // A null string from the stream gives an empty array, so callers never get a null
                // body.
                if (s == null)
                {
                    return new byte[0];
                }
                else
                {
                    return s.getBytes();
                }
            }
        });
    }

    /**
     * Sends a magic packet to wake the camera.
     */
    public void sendWolPacket() throws IOException
    {
        String packet = mMagicPacket.send();
        Log.d(TAG, "WOL packet sent to: " + packet);
    }

    /**
     * Encodes a byte array using Base64 into a URL-encoded string
     */

    public String encodeBytes(byte[] bytes)
    {
        try
        {
            // NO_WRAP keeps line breaks out of the Base64 text. URL-encoding then escapes its '+',
            // '/' and '=' so the result can go into a query value.
            return URLEncoder.encode(Base64.encodeToString(bytes, Base64.NO_WRAP), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e(TAG, "couldn't encode byte array to UTF-8 - can't send", e);
            // An empty string is returned rather than null, so callers can still build a request.
            return "";
        }
    }

    private Pair<Boolean, Number> sendCameraCommand(String command)
    {
        return sendCameraCommand(command, TIMEOUT_SETTINGS);
    }

    private Pair<Boolean, Number> sendCameraCommand(String command, int timeoutInMs)
    {
        Pair<byte[], Integer> result;
        try
        {
            result = sendCameraCommandWithResponse(command, timeoutInMs);
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception sending command: " + command + "\n" + e.toString() + "\n" + e.getMessage());
            // Any failure is reported as status 500 with an empty body, so passFail gives false
            // and callers see 500 as the Number.
            result = new Pair<>(new byte[0], 500);
        }

        boolean pass = passFail(result.second);

        Log.i(TAG, pass ? "Success" : "Fail");

        return new Pair<Boolean, Number>(pass, result.second);
    }

    private Pair<byte[], Integer> sendCameraCommandWithResponse(String command, int timeoutInMs) throws IOException
    {
        if (command == null)
        {
            // A null command is answered locally with 400 and no request is made.
            return new Pair<>(new byte[0], 400);
        }

        // The URL base already ends with a slash, so drop a leading one from the command.
        String fullUrl = mAddressBase + (command.startsWith("/") ? command.substring(1) : command);

        Log.i(TAG, "Sending GET to: " + fullUrl);
        return mClient.sendGETHttpResponse(fullUrl, timeoutInMs);
    }

    private boolean passFail(Number status)
    {
        // Integer division keeps only the hundreds digit: 200 to 299 give 2 and pass, while 199
        // gives 1 and 300 gives 3.
        return status.intValue() / 100 == 2;
    }
}
