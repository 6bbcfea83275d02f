/*
 * Checks that the tag bubble view ignores a repeated tag, and that tapping a bubble removes its
 * tag and hands that tag to the listener. The view is built on the application context wrapped
 * with the app theme.
 */
package com.evvalor.androideye.views;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.appcompat.view.ContextThemeWrapper;

import com.evvalor.apps.coachseye.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TagBubblesTest {

    @Test
    public void tappingAFilterBubbleRemovesItsTagAndTellsTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        TagBubbles bubbles = new TagBubbles(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> removed = new ArrayList<>();
        bubbles.setListener(removed::add);
        bubbles.addBubble("Golf");
        bubbles.addBubble("Swing");
        // The second Golf is not added, so the tags stay Golf then Swing.
        bubbles.addBubble("Golf");
        assertEquals(Arrays.asList("Golf", "Swing"), bubbles.getTags());

        // Tapping child 0 must remove Golf, so the child order follows the order in which tags
        // were added.
        bubbles.getChildAt(0).performClick();

        assertEquals(Arrays.asList("Golf"), removed);
        assertEquals(Arrays.asList("Swing"), bubbles.getTags());
    }
}
