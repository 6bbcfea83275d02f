package com.evvalor.utilities.validation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evvalor.utilities.StringUtils;

public abstract class FieldValidator {
	/**
	 * Visibility restored when an error clears; stays GONE if the error view started out VISIBLE.
	 */
	protected int visibility = View.GONE;
	protected final EditText editText;
	protected final TextView errorView;
	protected final ValidationWatcher watcher;
	/**
	 * Bit flags: 1 defers errors until focus leaves or an editor action, 2 accepts a blank field.
	 */
	private final int mode;

	public FieldValidator(EditText text, TextView errorMessage) {
		this(text, errorMessage, 0);
	}

	public FieldValidator(EditText edittext, TextView errorMessage, int mode) {
		this.editText = edittext;
		this.errorView = errorMessage;
		this.mode = mode;
		if (errorMessage.getVisibility() != View.VISIBLE) {
			// If they set the error message to VISIBLE when creating, they are doing something weird
			// since this is hidden at the start
			this.visibility = errorMessage.getVisibility();
		}
		watcher = new ValidationWatcher();
		edittext.addTextChangedListener(watcher);

		// flag 1: only show errors once the field has been edited
		if (hasFlag(1)) {
			final FocusAndActionListener listener = new FocusAndActionListener();
			// Replaces any focus or editor-action listener already set on this EditText.
			edittext.setOnFocusChangeListener(listener);
			edittext.setOnEditorActionListener(listener);
		}
	}

	public boolean validate() {
		// flag 2: a blank field counts as valid
		if (hasFlag(2) && !hasText()) {
			showError(null);
			return true;
		}
		// Only the subclass check decides validity; a null return means valid and hides the error.
		String error = checkText(editText.getEditableText().toString());
		showError(error);
		return error == null;
	}

	public void showError(String error) {
		if (error != null) {
			errorView.setVisibility(View.VISIBLE);
			errorView.setText(error);
		} else {
			errorView.setVisibility(visibility);
		}
	}

	private boolean hasFlag(int flag) {
		// All bits of flag must be set, so hasFlag(3) needs both 1 and 2.
		return (mode & flag) == flag;
	}

	public boolean hasText() {
		return !StringUtils.isBlank(editText.getText().toString());
	}

	protected abstract String checkText(String text);

	protected Context getContext() {
		return editText.getContext();
	}

	private class ValidationWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (hasFlag(1)) { // we wait until the field is basically not in focus
				// Once an error is showing, revalidate on each edit so it clears as soon as the
				// text is fixed.
				if (errorView.isShown()) {
					validate(); // we still need to show errors that have appeared, otherwise we wait until onEditorAction or onFocusChanged
				}
			} else {
				validate();
			}
		}
	}

	private class FocusAndActionListener implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				validate();
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_NONE) {
				validate();
			}
			// Returning false leaves the default editor action, such as moving focus, in place.
			return false;
		}
	}
}
