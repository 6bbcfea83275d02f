/*
 * Checks that binding a boolean preference to a check box keeps the two in step both ways. The box
 * starts checked for an item built with true, and unchecking it makes the stored value read false.
 * A later write to the default shared preferences checks the box again.
 */
package com.evvalor.androideye.preferences2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BooleanPreferenceItemTest {

    @Test
    public void aBoundButtonAndTheStoredValueFollowEachOther() {
        BooleanPreferenceItem item = new BooleanPreferenceItem("features.test.flag", true);
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());

        item.bindToButton(box);
        assertTrue(box.isChecked());

        box.setChecked(false);
        assertFalse(item.loadValue());

        // commit writes synchronously, so the stored true is in place before the box is checked on
        // the next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                         .edit().putBoolean("features.test.flag", true).commit();
        assertTrue(box.isChecked());
    }
}
