/*
 * Accepts blank text or text that Patterns.WEB_URL matches in full; any other text gets the
 * website error string.
 */
package com.evvalor.utilities.validation;

import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.utilities.Resources2;
import com.evvalor.utilities.StringUtils;

public class WebsiteValidator extends FieldValidator {

	public WebsiteValidator(EditText editText, TextView errorView) {
		super(editText, errorView);
	}

	@Override
	protected String checkText(String text) {
		// Blank text passes here, so this check alone does not require a value.
		if (!StringUtils.isBlank(text) && !Patterns.WEB_URL.matcher(text).matches()) {
			String message = getContext().getString(Resources2.Strings2.website_validation_error);
			return message;
		}

		return null;
	}
}
