/*
 * Adds StorageFragment to a plain activity after sign-in and waits for its storage card to appear.
 * It then checks that the shown text is the storage label followed by the session's formatted
 * storage use, and that the demo account's limit is 5 GiB.
 */
package com.evvalor.androideye.cloud.user;

import static com.evvalor.androideye.cloud.LocalCloud.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvalor.androideye.cloud.LocalCloud;
import com.evvalor.apps.coachseye.free.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The storage card shows how much of the account's locker storage is used. */
@RunWith(RobolectricTestRunner.class)
public class StorageFragmentTest {
    @Rule
    public LocalCloud cloud = new LocalCloud();

    @Test
    public void storageUseIsShown() {
        cloud.signIn();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment and builds its view at once, so findViewById below finds
        // the card.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StorageFragment.newInstance(true)).commitNow();

        View card = activity.findViewById(R.id.storageCard);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        String text = ((TextView) activity.findViewById(R.id.accountStorage)).getText().toString();
        AccountInfo.LimitInfo storage = AccountSession.getInstance().getAccountInfo().storage;
        assertTrue(text, text.startsWith(activity.getString(R.string.account_manage_storage_label)));
        assertTrue(text, text.endsWith(storage.prettyPrint(activity)));
        // 5 × 1024³ = 5,368,709,120 bytes. The 5L keeps the product a long, because in int it
        // would pass 2,147,483,647 and wrap.
        assertEquals(5L * 1024 * 1024 * 1024, (long) storage.limit);
    }
}
