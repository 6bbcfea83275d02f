/*
 * Pairs with a camera using a PIN in three steps. An HTTPS "start" request to gpPair returns a
 * password, that password is checked against a plain HTTP status URL on port 8080 and saved by
 * SSID through Hero4PasswordProvider, and then a "finish" request completes pairing. The HTTPS
 * connections trust only the certificates in a bundled BKS keystore; the socket factory built from
 * it is created on first use and cached in a field. Each step that gets a non-2xx status returns
 * early, and every outcome, failures included, is reported in a Parcelable WifiPairingResult.
 */
package com.torterex.wsdk.domain.camera.network.wifipair;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.torterex.common.Log;
import com.torterex.wsdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class WifiPairingHelper {
    public static final String TAG = WifiPairingHelper.class.getSimpleName();

    /**
     * Password used to load either bundled keystore resource.
     */
    private static final String KEYSTORE_PASSWORD = "<keystore-password>";
    /**
     * %1$s is filled with the host name; buildUrl appends the query string.
     */
    private static final String GP_PAIR_URL = "https://%1$s/gpPair";
    private static final String QUERY_C = "c=";
    private static final String QUERY_PIN = "pin=";
    private static final String QUERY_MODE = "mode=";
    private static final String COMMAND_START = "start";
    private static final String COMMAND_FINISH = "finish";
    /**
     * Sent as mode= on both the start and finish requests.
     */
    private static final String MODE_WIFI_PAIR = "0";
    /**
     * Built lazily by pair; it stays null after a failed build, so the next pair call tries again.
     */
    private SSLSocketFactory mSslSocketFactory = null;
    /**
     * Plain HTTP on port 8080, used to check the password returned by the start request.
     */
    private static final String CAMERA_STATUS_URL = "http://%1$s:8080/gp/gpCamera?cmd=cv";

    /**
     * failureCode starts as NOT_SET; the two codes below are set only when the secure connection
     * cannot be set up and when a socket timeout occurs.
     */
    public static final int NOT_SET = -1;
    public static final int COULD_NOT_ESTABLISH_SECURE_CONNECTION = 101;
    public static final int SOCKET_TIMEOUT = 102;
    /**
     * Base delay in ms between keystore load attempts; retry n waits n times this, giving 100,
     * 200, 300, 400 and 500 ms.
     */
    private static final int RETRY_DELAY = 100;
    private final Context mContext;

    /**
     * Outcome of one pair call. httpStatus stays 0 when no HTTP status was recorded, and message
     * can be null, for example after a socket timeout.
     */
    public static class WifiPairingResult implements Parcelable {
        public boolean success;
        public int httpStatus;
        public int failureCode;
        public String message;

        public WifiPairingResult() {
            failureCode = NOT_SET;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them (flag byte, httpStatus,
         * failureCode, message); changing one side without the other corrupts the result.
         */
        private WifiPairingResult(Parcel in) {
            success = in.readByte() != 0;
            httpStatus = in.readInt();
            failureCode = in.readInt();
            message = in.readString();
        }

        /**
         * httpStatus becomes 401 either from a 401 response or from an IOException whose message
         * contains "No authentication challenges found". This method and isPinInvalid are both
         * true in either case.
         */
        public boolean isInPairingMode() {
            return (httpStatus == 401);
        }

        public boolean isPinInvalid() {
            return (httpStatus == 401);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean travels as one byte: 1 for true, 0 for false.
            dest.writeByte((byte) (success ? 1 : 0));
            dest.writeInt(httpStatus);
            dest.writeInt(failureCode);
            dest.writeString(message);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WifiPairingResult> CREATOR = new Creator<WifiPairingResult>() {
            @Override
            public WifiPairingResult createFromParcel(Parcel in) {
                return new WifiPairingResult(in);
            }

            @Override
            public WifiPairingResult[] newArray(int size) {
                return new WifiPairingResult[size];
            }
        };
    }




    public WifiPairingHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Runs start, password check and finish in that order. I/O and JSON errors are caught and
     * turned into the returned result rather than thrown.
     */
    public WifiPairingResult pair(String pin, String ssid, final String hostName) {
        HttpsURLConnection conn = null;
        HttpURLConnection camConn = null;
        WifiPairingResult result = new WifiPairingResult();

        try {
            // The socket factory is built once and reused by later calls on the same helper.
            if (mSslSocketFactory == null) {
                mSslSocketFactory = getSSLSocketFactory();

                if (mSslSocketFactory == null) {
                    Log.d(TAG, "Could not create the SSL socket factory, fail gracefully.");
                    result.success = false;
                    result.message = "Could not initialize SSL Socket Factory.";
                    result.failureCode = COULD_NOT_ESTABLISH_SECURE_CONNECTION;
                    return result;
                }
            }

            String startUrl = buildUrl(COMMAND_START, pin, hostName);
            // Only configures the connection; getResponseCode below sends the request.
            conn = getHttpsURLConnection(startUrl, mSslSocketFactory, hostName);
            if (conn == null) {
                Log.d(TAG, "Connection was null.");
                result.success = false;
                result.message = "Could not establish connection to the camera.";
                result.failureCode = COULD_NOT_ESTABLISH_SECURE_CONNECTION;
                return result;
            }

            try {
                Log.d(TAG, "Getting Response Code.");

                int responseCode = conn.getResponseCode();
                InputStream is = null;
                GpPairSslResponse response = null;

                Log.d(TAG, "Checking Response Code.");
                // Integer division keeps the hundreds digit, so 200 and 204 pass while 302, 401
                // and 500 fail.
                if (responseCode / 100 != 2) {
                    result.httpStatus = responseCode;
                    Log.d(TAG, "Getting ErrorStream.");
                    // The error stream is read only in the 500 case, where it is parsed as JSON
                    // with a message field.
                    InputStream errorStream = conn.getErrorStream();

                    switch (responseCode) {
                        case 401:
                            result.message = mContext.getString(R.string.pairing_message_error_invalid_pin);
                            break;
                        case 403:
                            result.message = mContext.getString(R.string.pairing_message_error_camera_not_in_pairing_mode);
                            break;

                        case 500:
                            BufferedReader br;
                            br = new BufferedReader(new InputStreamReader(errorStream));
                            // An empty body makes Gson return null, which leaves message null.
                            GpPairError e = new Gson().fromJson(br, GpPairError.class);
                            br.close();
                            result.message = e != null ? e.message : null;
                            break;

                        default:
                            result.message = mContext.getString(R.string.pairing_message_error_pairing_failed) + "\nURL: " + startUrl;
                            break;
                    }
                    return result;
                }

                Log.d(TAG, "Getting InputStream.");
                is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // The body holds username, password and realm; only password is used below.
                response = new Gson().fromJson(br, GpPairSslResponse.class);
                br.close();
                // Gson returns null when the body is empty.
                if (response == null) {
                    result.message = mContext.getString(R.string.pairing_message_error_pairing_failed) + "\nURL: " + startUrl;
                    return result;
                }
                Log.d(TAG, "Call to " + String.format(Locale.ENGLISH, GP_PAIR_URL, hostName) + " succeeded.\n\n");

                // check password

                String password = response.password;

                String cameraUrl = buildCameraStatusUrl(hostName);
                // The password is set as the value of a request property whose name is literally
                // "Authorization: Digest"; no request is sent until getResponseCode.
                camConn = getHttpURLConnectionWithDigest(cameraUrl, password);
                if (camConn == null) {
                    result.message = mContext.getString(R.string.pairing_message_error_pairing_failed) + "\nURL: " + cameraUrl;
                    return result;
                }
                responseCode = camConn.getResponseCode();
                // Any non-2xx status here is recorded, and the method returns before the password
                // is stored.
                if (responseCode / 100 != 2) {
                    result.httpStatus = responseCode;
                    result.message = mContext.getString(R.string.pairing_message_error_pairing_failed) + "\nURL: " + cameraUrl;
                    return result;
                }

                is = camConn.getInputStream();
                Log.d(TAG, "Password verified. (" + cameraUrl + ").\n\n");

                // The password is stored under the SSID before the finish request, so it stays
                // saved even if finish fails.
                new Hero4PasswordProvider(mContext).putPassword(ssid, password);

            } catch (SocketTimeoutException e) {
                result.failureCode = SOCKET_TIMEOUT;
                e.printStackTrace();
                return result;
            } catch (IOException ioe) {
                // An IOException with this text is recorded as status 401 with no message; any
                // other IOException gets a generic message.
                if (ioe.getMessage() != null && ioe.getMessage().contains("No authentication challenges found")) {
                    result.httpStatus = 401;
                } else {
                    result.message = "IOException thrown.";
                    ioe.printStackTrace();
                }
                return result;
            } catch (JsonSyntaxException jse) {
                result.message = "JsonSyntaxException thrown.";
                jse.printStackTrace();
                return result;
            }

            String finishUrl = buildUrl(COMMAND_FINISH, pin, hostName);
            // The start connection is closed and conn is reassigned, so the finally block closes
            // the finish connection instead.
            conn.disconnect();
            conn = getHttpsURLConnection(finishUrl, mSslSocketFactory, hostName);

            int finishResponseCode = conn.getResponseCode();
            // Same status handling as the start step, except that the default message is fixed
            // English text rather than a string resource.
            if (finishResponseCode / 100 != 2) {
                result.httpStatus = finishResponseCode;
                Log.d(TAG, "Getting ErrorStream.");
                InputStream errorStream = conn.getErrorStream();

                switch (finishResponseCode) {
                    case 401:
                        result.message = mContext.getString(R.string.pairing_message_error_invalid_pin);
                        break;
                    case 403:
                        result.message = mContext.getString(R.string.pairing_message_error_camera_not_in_pairing_mode);
                        break;

                    case 500:
                        BufferedReader br;
                        br = new BufferedReader(new InputStreamReader(errorStream));
                        GpPairError e = new Gson().fromJson(br, GpPairError.class);
                        br.close();
                        result.message = e != null ? e.message : null;
                        break;

                    default:
                        result.message = "Pairing failed. \nURL: " + finishUrl;
                        break;
                }
                return result;
            }
            InputStream is = conn.getInputStream();

            // success
            result.success = true;
            // On success, httpStatus holds the finish step's 2xx code.
            result.httpStatus = finishResponseCode;
            result.message = mContext.getString(R.string.pairing_message_success);


        } catch (SocketTimeoutException e) {
            result.failureCode = SOCKET_TIMEOUT;
            e.printStackTrace();
        } catch (IOException ioe) {
            if (ioe.getMessage() != null && ioe.getMessage().contains("No authentication challenges found")) {
                result.httpStatus = 401;
            } else {
                result.message = "IOException thrown.";
                ioe.printStackTrace();
            }
        } catch (JsonSyntaxException jse) {
            result.message = "JsonSyntaxException thrown.";
            jse.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so both connections are
            // disconnected on every path.
            if (conn != null) {
                conn.disconnect();
            }
            if (camConn != null) {
                camConn.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns a connection with 5 s connect and read timeouts, no-cache, the keystore-backed
     * socket factory and a custom host name check. Any exception, including a non-HTTPS URL
     * failing the cast, gives null.
     */
    private HttpsURLConnection getHttpsURLConnection(String urlStr, SSLSocketFactory sslSocketFactory, final String myHostName) {
        try {
            URL urlTmp = new URL(urlStr);
            HttpsURLConnection uc = (HttpsURLConnection) urlTmp.openConnection();
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(5000);
            uc.addRequestProperty("Cache-Control", "no-cache");
            uc.setSSLSocketFactory(sslSocketFactory);
            uc.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // A host exactly equal to the one passed to pair passes host name
                    // verification; any other host is checked by the platform default verifier.
                    if (hostname.equals(myHostName)) {
                        return true;
                    }
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });
            return uc;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds but does not send the status request, with the same 5 s timeouts and no-cache as the
     * HTTPS connection; any exception gives null.
     */
    private HttpURLConnection getHttpURLConnectionWithDigest(String urlStr, String password) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            uc.setConnectTimeout(5000);
            uc.setReadTimeout(5000);
            uc.addRequestProperty("Cache-Control", "no-cache");

            uc.setRequestProperty("Authorization: Digest", password);
            return uc;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Loads the bundled BKS keystore and builds a TLS socket factory whose trust managers come
     * only from it. Any failure, including the last retry, leaves the returned factory null.
     */
    private SSLSocketFactory getSSLSocketFactory() {
        InputStream is = null;
        SSLContext sslContext = null;
        SSLSocketFactory sslSocketFactory = null;
        try {

            boolean keystoreLoaded = false;
            int tryNumber = 0;
            KeyStore keystore = KeyStore.getInstance("BKS");
            while (keystoreLoaded == false) {
                // Below API 17 (JELLY_BEAN_MR1) the _146 resource is opened; otherwise the _150
                // resource is used.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Log.d("KeystoreVersion", "Using version 146");
                    is = mContext.getResources().openRawResource(R.raw.hero4keystore_146);
                } else {
                    Log.d("KeystoreVersion", "Using version 150");
                    is = mContext.getResources().openRawResource(R.raw.hero4keystore_150);
                }
                // The load is tried up to six times. Failures 1 to 5 sleep 100, 200, 300, 400 and
                // 500 ms (1.5 s in all), and the sixth failure is rethrown to the outer catch.
                try {
                    keystore.load(is, KEYSTORE_PASSWORD.toCharArray());
                    keystoreLoaded = true;
                } catch (Exception ex) {
                    if (tryNumber < 5) {
                        tryNumber++;
                        Thread.sleep(RETRY_DELAY * tryNumber);
                    } else {
                        throw ex;
                    }
                } finally {
                    // The stream is closed after every attempt, so each retry reopens the resource
                    // at the top of the loop.
                    if (is != null) {
                        is.close();
                    }
                }
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keystore);
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client key material is offered.
            sslContext.init(null, tmf.getTrustManagers(), null);
            sslSocketFactory = sslContext.getSocketFactory();

        } catch (Exception ex) {
            // factory stays null; callers treat that as failure
        }
        return sslSocketFactory;
    }

    private String buildUrl(String cmd, String pin, String hostName) {
        StringBuilder url = new StringBuilder();
        url.append(String.format(Locale.ENGLISH, GP_PAIR_URL, hostName));
        url.append("?");
        url.append(QUERY_C);
        url.append(cmd);
        url.append("&");
        url.append(QUERY_PIN);
        url.append(pin);
        url.append("&");
        url.append(QUERY_MODE);
        url.append(MODE_WIFI_PAIR);
        return url.toString();
    }

    private String buildCameraStatusUrl(String hostName){
        return String.format(Locale.ENGLISH, CAMERA_STATUS_URL, hostName);
    }





    /**
     * JSON body of a 500 reply; only its message field is read.
     */
    private static class GpPairError {
        @SerializedName("message")
        public String message;
    }

    /**
     * JSON body of a successful start reply; pair reads only password.
     */
    private static class GpPairSslResponse {
        @SerializedName("username")
        public String username;

        @SerializedName("password")
        public String password;

        @SerializedName("realm")
        public String realm;

    }

}
