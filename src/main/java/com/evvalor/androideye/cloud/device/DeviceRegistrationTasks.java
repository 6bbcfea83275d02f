/*
 * Wraps device register and unregister calls in Callables so they can be run later, for example on
 * a background executor. The application's authenticator is fetched only when a callable runs, not
 * when it is created; if it is null, the client throws NotAuthorizedException.
 */
package com.evvalor.androideye.cloud.device;

import android.content.Context;

import com.evvalor.android.cloudsdk.authentication.AccountBasedAuthProvider;
import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.cloudsdk.NotAuthorizedException;
import com.evvalor.cloudsdk.UnexpectedStatusException;

import java.util.concurrent.Callable;

public class DeviceRegistrationTasks {
    public static Callable<DeviceInformation> registerTask(final Context context,
                                                         final DeviceInformation device) {
        // Nothing runs until call() is invoked; checked exceptions from the client surface from
        // call().
        return () -> registerDevice(device);
    }

    private static DeviceInformation registerDevice(DeviceInformation device)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException {
        return DeviceRegistrationClient.register(AndroidEyeApplication.getAuthenticator(), device);
    }

    private static DeviceInformation unregisterDevice(DeviceInformation device)
            throws AccountBasedAuthProvider.AccountResolutionException, NotAuthorizedException, UnexpectedStatusException {
        return DeviceRegistrationClient.unregister(AndroidEyeApplication.getAuthenticator(), device);
    }

    public static Callable<DeviceInformation> unregisterTask(final Context context,
                                                         final DeviceInformation device) {
        // The device must carry its deviceId, which the client uses to build the DELETE URL.
        return () -> unregisterDevice(device);
    }
}
