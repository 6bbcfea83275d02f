/*
 * Static HTTP calls against the current user's devices URL: POST to register, DELETE on the
 * device's sub-path to unregister, and GET to list. Each requires a non-null Authenticator, builds
 * the URL from its username, authenticates the request and executes it. Each call also updates the
 * cached registration flag: register sets it after the status check, unregister clears it only
 * when the removed id is this device's, and listDevices sets it from whether the returned list
 * contains this device's id.
 */
package com.evvalor.androideye.cloud.device;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.cloud.CoachsEyeServerInfo;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;
import com.evvalor.cloudsdk.authenticator.Authenticator;
import com.evvalor.cloudsdk.transport.GetRequest;
import com.evvalor.cloudsdk.transport.HttpRequest;
import com.evvalor.cloudsdk.transport.JsonRequest;
import com.evvalor.utilities.DebugLogger;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.utilities.preferences.OnboardingPreferences;

import java.net.HttpURLConnection;

import lombok.SneakyThrows;

public class DeviceRegistrationClient {

    //Locally cached flag telling whether this device is registered; it is
    //updated when registering, unregistering and listing devices
    public static final OnboardingPreferences
            registrationFlag = new OnboardingPreferences(AndroidEyeApplication.getInstance(),
            "isDeviceRegistered");


    public static String getLocalDeviceId() {
        return DeviceUtils.getDeviceId(AndroidEyeApplication.getInstance());
    }

    /**
     * SneakyThrows lets the checked exceptions from JSON writing and request execution propagate
     * undeclared. The flag is set only after checkStatus returns normally, and the device passed
     * in is returned, not a server response.
     */
    @SneakyThrows
    public static DeviceInformation register(Authenticator auth, DeviceInformation device)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        if(auth == null) throw new NotAuthorizedException();
        String serviceUrl = devicesUrl(auth.getUsername());

        JsonRequest req = new JsonRequest(serviceUrl, HttpRequest.HttpMethod.POST);
        auth.authenticate(req);
        req.setBody(new ObjectMapper().writeValueAsString(device));
        req.execute();
        req.checkStatus();
        registrationFlag.set(true);
        return device;
    }

    public static DeviceInformation unregister(Authenticator auth, DeviceInformation device)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        if(auth == null) throw new NotAuthorizedException();
        // The deviceId is appended as given and must not be null, since it is dereferenced after
        // the response arrives.
        String serviceUrl = devicesUrl(auth.getUsername()) + "/" + device.deviceId;

        JsonRequest req = new JsonRequest(serviceUrl, HttpRequest.HttpMethod.DELETE);
        auth.authenticate(req);
        req.execute();

        try {
            // Only 204 counts as success; a 200 with a body, for instance, throws
            // UnexpectedStatusException and leaves the flag unchanged.
            if(req.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT) {
                throw new UnexpectedStatusException(req.getResponseCode(), req.getResponseMessage());
            }

            if (device.deviceId.equals(getLocalDeviceId())) {
                DebugLogger.logDebugIfEnabled(DeviceRegistrationClient.class,
                        "Local device is unregistered");
                registrationFlag.set(false);
            }
        } finally {
            // In finally so the connection is released even when the status check throws.
            req.disconnect();
        }
        return device;
    }

    /**
     * SneakyThrows covers the IOException that readValue can throw.
     */
    @SneakyThrows
    public static DeviceInformation.DeviceInformationList listDevices(Authenticator auth)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        if(auth == null) throw new NotAuthorizedException();
        String serviceUrl = devicesUrl(auth.getUsername());

        GetRequest req = new GetRequest(serviceUrl);
        auth.authenticate(req);
        req.execute();

        DeviceInformation.DeviceInformationList out;
        try {
            ObjectMapper mapper = new ObjectMapper();
            out = mapper.readValue(req.getInputStream(), DeviceInformation.DeviceInformationList.class);
            // Sets the flag to true or false from the server's list, so it can also clear a stale
            // true.
            registrationFlag.set(out.containsDeviceId(getLocalDeviceId()));

            // Reads the flag back from the preferences to choose the log message.
            String msg = registrationFlag.get() ?
                    "Device is registered" : "Device is not registered";
            DebugLogger.logDebugIfEnabled(DeviceRegistrationClient.class, msg);

        } finally { req.disconnect(); }
        return out;
    }

//Helpers
    private static String devicesUrl(String username) {
        // register, unregister and listDevices all start from this one URL.
        return CoachsEyeServerInfo.buildUrl(CoachsEyeServerInfo.EndpointType.USER, username, "devices");
    }
}
