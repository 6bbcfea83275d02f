package com.evvalor.utilities.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every validator so each field shows its own error; an empty group is valid.
 */
public class ValidatorGroup {
	private List<FieldValidator> validators = new ArrayList<>();

	public boolean validate() {
		return validateAll();
	}

	/**
	 * Does not short-circuit. All validators will be run.
	 * @return true if all validations passed
	 */
	public boolean validateAll() {
		boolean isValid = true;
		for (FieldValidator validator : validators) {
			if (!validator.validate()) {
				isValid = false;
			}
		}
		return isValid;
	}

	public void add(FieldValidator validator) {
		validators.add(validator);
	}
}
