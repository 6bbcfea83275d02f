/*
 * Flags blank text with a fixed message; mode 1 holds the error back until focus leaves or an
 * editor action fires.
 */
package com.evvalor.utilities.validation;

import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.utilities.StringUtils;

public class RequiredValidator extends FieldValidator {
	private final String message;

	public RequiredValidator(EditText editText, TextView errorView, int errorMsgId) {
		// only show errors once the field has been edited
		super(editText, errorView, 1);
		// Resolved once here; checkText returns this same string for every blank input.
		message = getContext().getString(errorMsgId);
	}

	@Override
	protected String checkText(String text) {
		return StringUtils.isBlank(text) ?
				message :
				null;
	}
}
