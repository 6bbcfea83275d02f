/*
 * Accepts blank text or an @ handle of 1 to 15 letters, digits or underscores, and writes a
 * missing @ back into the field itself.
 */
package com.evvalor.utilities.validation;

import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.utilities.Resources2;
import com.evvalor.utilities.StringUtils;

import java.util.regex.Pattern;

public class TwitterHandleValidator extends FieldValidator {
	private final String pattern = "@([A-Za-z0-9_]{1,15})";

	public TwitterHandleValidator(EditText handle, TextView errorView) {
		super(handle, errorView);
	}

	@Override
	protected String checkText(String text) {
		if (!StringUtils.isBlank(text)) {
			if (!text.startsWith("@")) {
				text = "@" + text;
				// setText fires the text watcher, which validates again; the text now starts with
				// @, so this branch does not run a second time. For example, abc becomes @abc, and
				// the cursor moves to the end.
				editText.setText(text);
				editText.setSelection(text.length());
			}

			if (!Pattern.matches(pattern, text)) {
				String message = getContext().getString(Resources2.Strings2.twitter_validation_error);
				return message;
			}
		}

		return null;
	}
}
