/*
 * Lists the validation states as constants with lowercase string codes; `convert` maps a code back
 * to its constant and `getEnumString` gives the code.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import fr.torsator.ipag.sphere.client.exception.InvalidStringException;

public enum ValidationStatus {
	NO_NEED("no_need"), TO_VALIDATE("to_validate"), VALIDATED("validated"), TO_REPROCESS("to_reprocess"), REPROCESSED("reprocessed"), REJECTED(
			"rejected"), CALIBRATION_REJECTED("calibration_rejected"), TEMPORARY("temporary");

	private String enumString;

	ValidationStatus(String value) {
		this.enumString = value;
	}

	/**
	 * Unlike `ExecutionStatut.convert`, a null code returns null instead of failing. Matching is
	 * exact and case-sensitive: "rejected" gives `REJECTED`, while "Rejected" or an unknown code
	 * throws `InvalidStringException`.
	 */
	public static ValidationStatus convert(String anEnum) throws InvalidStringException {

		if (anEnum == null)
			return null;
		if (anEnum.equals(NO_NEED.enumString))
			return NO_NEED;
		if (anEnum.equals(TO_VALIDATE.enumString))
			return TO_VALIDATE;
		if (anEnum.equals(VALIDATED.enumString))
			return VALIDATED;
		if (anEnum.equals(TO_REPROCESS.enumString))
			return TO_REPROCESS;
		if (anEnum.equals(REJECTED.enumString))
			return REJECTED;
		if (anEnum.equals(CALIBRATION_REJECTED.enumString))
			return CALIBRATION_REJECTED;
		if (anEnum.equals(REPROCESSED.enumString))
			return REPROCESSED;
		if (anEnum.equals(TEMPORARY.enumString))
			return TEMPORARY;

		throw new fr.torsator.ipag.sphere.client.exception.InvalidStringException();
	}

	/**
	 * The code that `convert` accepts for this constant.
	 */
	public String getEnumString() {
		return enumString;
	}
}
