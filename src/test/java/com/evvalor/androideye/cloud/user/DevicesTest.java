/*
 * Drives the device screens against LocalCloud: registering this device from a launched screen,
 * listing and unregistering it, and replacing one of three other devices. Each test checks both
 * the screen and the server's own device list, read through serverDevices. Setup forces RxJava's
 * IO work onto the calling thread and starts from a cleared session. It then signs in and waits
 * for account info, so each test begins with the account loaded. The scheduler hook is reset after
 * each test.
 */
package com.evvalor.androideye.cloud.user;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.evvalor.androideye.AndroidEyeApplication;
import com.evvalor.androideye.MissionControl;
import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.androideye.cloud.device.DeviceInformation;
import com.evvalor.androideye.cloud.device.DeviceRegistrationClient;
import com.evvalor.androideye.fragments.GenericFragmentActivity;
import com.evvalor.apps.coachseye.free.R;
import com.evvalor.utilities.DeviceUtils;
import com.evvalor.widget.CardViewActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** Registering this device, listing the account's devices, unregistering and replacing one. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    private Context context;

    @Before
    public void signIn() {
        // The screen's fetches run in the order they are asked for, so none lands after a later one.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // The account session outlives each test's application: start without one.
        AccountSession.getInstance().clearSession();
        context = RuntimeEnvironment.getApplication();
        cloud.signIn();
        AccountSession.getInstance().refreshAccountInfo(context);
        // Waits until the account info has arrived, so the screens open with it already loaded.
        waitFor(() -> AccountSession.getInstance().getAccountInfo() != null);
    }

    @After
    public void resetSchedulers() {
        // Undoes the immediate IO scheduler, since RxJavaHooks is global and would otherwise carry
        // into other tests in the same process.
        RxJavaHooks.reset();
    }

    /**
     * Asks the server directly, with no screen involved, for the devices on the account.
     */
    private static DeviceInformation.DeviceInformationList serverDevices() throws Exception {
        return DeviceRegistrationClient.listDevices(AndroidEyeApplication.getAuthenticator());
    }

    @Test
    public void registersThisDevice() throws Exception {
        // launch starts an activity. Robolectric records the started intent instead of opening it,
        // so the test builds the activity from that intent.
        MissionControl.launch(context, false);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class, intent).setup().get();
        CardViewActionButton myDevices = activity.findViewById(R.id.myDevicesButton);
        // Zero registered devices at first; the button text formats that count.
        waitFor(() -> myDevices.textView.getText().toString().equals(context.getString(R.string.account_device_my_devices_format, 0)));

        activity.findViewById(R.id.registerDeviceButton).performClick();
        // After the register click, the same text reads a count of 1.
        waitFor(() -> myDevices.textView.getText().toString().equals(context.getString(R.string.account_device_my_devices_format, 1)));

        assertTrue(serverDevices().containsDeviceId(DeviceUtils.getDeviceId(context)));
        // With this device registered, the same button now offers to unregister it.
        assertEquals(context.getString(R.string.account_unregister_device),
                ((CardViewActionButton) activity.findViewById(R.id.registerDeviceButton)).textView.getText().toString());
    }

    @Test
    public void listsAndUnregistersDevices() throws Exception {
        // Registers this device on the server first, so the list has exactly one row.
        DeviceRegistrationClient.register(AndroidEyeApplication.getAuthenticator(), new DeviceInformation(context));
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                RegisteredDevicesFragment.createIntent(context)).setup().get();
        assertEquals(context.getString(R.string.device_registered_title), activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(DeviceUtils.getDeviceId(context), ((DeviceInformation) list.getAdapter().getItem(0)).deviceId);

        // Clicking the row unregisters that device, so the list empties and so does the server's.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertTrue(serverDevices().isEmpty());
    }

    @Test
    public void replacesADevice() throws Exception {
        // Three other devices on the account, none of them this one.
        for (String id : new String[]{"old-phone", "old-tablet", "old-laptop"}) {
            DeviceInformation other = new DeviceInformation(context);
            other.deviceId = id;
            other.description = id;
            DeviceRegistrationClient.register(AndroidEyeApplication.getAuthenticator(), other);
        }
        GenericFragmentActivity activity = Robolectric.buildActivity(GenericFragmentActivity.class,
                ReplaceDeviceFragment.createIntent(context)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        // Clicking the first row replaces that device with this one and closes the screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(activity::isFinishing);

        DeviceInformation.DeviceInformationList devices = serverDevices();
        // 3 - 1 + 1 = 3: old-phone is gone and this device is added, so the first row was
        // old-phone.
        assertEquals(3, devices.size());
        assertFalse(devices.containsDeviceId("old-phone"));
        assertTrue(devices.containsDeviceId(DeviceUtils.getDeviceId(context)));
    }
}
