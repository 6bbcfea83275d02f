/*
 * Tests the text-field validators and ValidatorGroup on EditText and TextView views placed in a
 * layout of a live activity. Each validator is built around a field and an error view, which
 * starts GONE. Setting the field's text triggers the check, which shows or hides the error view;
 * validate() returns the result. The group test checks that every member is run and that the group
 * fails if any one fails.
 */
package com.evvalor.utilities.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvalor.apps.coachseye.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ValidatorsTest {
    private LinearLayout layout;

    @Before
    public void showLayout() {
        // Attached views, so that isShown() works as on a screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
    }

    /**
     * Each field and error view is added to the shared layout, so both count as shown on screen.
     */
    private EditText field() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        layout.addView(text);
        return text;
    }

    private TextView errorView() {
        TextView error = new TextView(RuntimeEnvironment.getApplication());
        // Error views start hidden, so VISIBLE after a change means the validator turned it on.
        error.setVisibility(View.GONE);
        layout.addView(error);
        return error;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void twitterHandleGetsAnAtAndMustBeAtMostFifteenWordCharacters() {
        EditText handle = field();
        TextView error = errorView();
        TwitterHandleValidator validator = new TwitterHandleValidator(handle, error);

        handle.setText("team_kit");
        // The validator adds the leading '@' itself and moves the cursor to the end of the new
        // text.
        assertEquals("@team_kit", handle.getText().toString());
        assertEquals(handle.length(), handle.getSelectionEnd());
        assertEquals(View.GONE, error.getVisibility());

        // Sixteen letters after the '@' is one too many; the fifteen-letter value below passes.
        handle.setText("@abcdefghijklmnop");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(string(R.string.twitter_validation_error), error.getText().toString());
        assertFalse(validator.validate());
        handle.setText("@abcdefghijklmno");
        assertTrue(validator.validate());
        assertEquals(View.GONE, error.getVisibility());
        // Blank text counts as valid, so the field is optional.
        handle.setText("  ");
        assertTrue(validator.validate());
    }

    @Test
    public void websiteMustBeAUrlOrBlank() {
        EditText site = field();
        TextView error = errorView();
        WebsiteValidator validator = new WebsiteValidator(site, error);

        site.setText("not a website");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(string(R.string.website_validation_error), error.getText().toString());
        site.setText("https://www.example.com/team?id=3");
        assertEquals(View.GONE, error.getVisibility());
        // An empty website is also accepted.
        site.setText("");
        assertTrue(validator.validate());
    }

    @Test
    public void requiredFieldShowsItsErrorOnlyAfterAnEditorActionThenClearsWhileTyping() {
        EditText name = field();
        TextView error = errorView();
        new RequiredValidator(name, error, R.string.ok);

        name.setText("a");
        // Typing and then clearing does not show the error; only an editor action does.
        name.setText("");
        assertEquals(View.GONE, error.getVisibility());

        // IME_ACTION_NEXT stands for leaving the field with the keyboard, and the error then shows
        // the string id given to the constructor.
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(string(R.string.ok), error.getText().toString());

        name.setText("Ann");
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void groupRunsEveryValidatorAndFailsIfAnyFails() {
        EditText site = field();
        TextView siteError = errorView();
        EditText name = field();
        TextView nameError = errorView();
        ValidatorGroup group = new ValidatorGroup();
        group.add(new WebsiteValidator(site, siteError));
        group.add(new RequiredValidator(name, nameError, R.string.ok));

        site.setText("bad site");
        // The required field has not been checked yet, so its error stays hidden until validate()
        // runs.
        assertEquals(View.GONE, nameError.getVisibility());
        // Both errors become visible, which shows the group runs every validator instead of
        // stopping at the first failure.
        assertFalse(group.validate());
        assertEquals(View.VISIBLE, siteError.getVisibility());
        assertEquals(View.VISIBLE, nameError.getVisibility());

        site.setText("example.com");
        name.setText("Ann");
        // An address without a scheme passes, and validateAll() hides the errors of the now-valid
        // fields.
        assertTrue(group.validateAll());
        assertEquals(View.GONE, siteError.getVisibility());
        assertEquals(View.GONE, nameError.getVisibility());
    }
}
