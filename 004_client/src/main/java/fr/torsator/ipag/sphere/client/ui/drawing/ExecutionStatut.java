/*
 * Lists the execution states a process can be in, each with a lowercase string code and a display
 * colour. `convert` maps a code back to its constant, and the getters expose the code and colour
 * to drawing code.
 */
package fr.torsator.ipag.sphere.client.ui.drawing;

import fr.torsator.ipag.sphere.client.exception.InvalidStringException;

import java.awt.Color;

public enum ExecutionStatut {
	PREPARED("prepared", SphereColors.PROCESS_PREPARED), WAITING_PARENT("waiting_parent", SphereColors.PROCESS_WAITING_PARENT), WAITING_VALIDATION(
			"waiting_validation", SphereColors.PROCESS_WAITING_VALIDATION), STARTED("started", SphereColors.PROCESS_STARTED), FINISHED("finished",
					SphereColors.PROCESS_FINISHED), ERROR("error", SphereColors.PROCESS_ERROR);

	private String enumString;
	private Color preferedColor;

	/**
	 * Parses a colour string with `Color.decode`, which throws `NumberFormatException` for text it
	 * cannot read.
	 */
	ExecutionStatut(String enumStr, String preferedColor) {
		this.enumString = enumStr;
		this.preferedColor = Color.decode(preferedColor);
	}

	ExecutionStatut(String enumStr, Color preferedColor) {
		this.enumString = enumStr;
		this.preferedColor = preferedColor;
	}

	/**
	 * Exact, case-sensitive match on the code. For example, "started" gives `STARTED`, while
	 * "Started" or an unknown code throws `InvalidStringException`, and a null argument throws
	 * `NullPointerException`.
	 */
	public static ExecutionStatut convert(String anEnum) throws InvalidStringException {
		if (anEnum.equals(WAITING_VALIDATION.enumString))
			return WAITING_VALIDATION;
		if (anEnum.equals(WAITING_PARENT.enumString))
			return WAITING_PARENT;
		if (anEnum.equals(FINISHED.enumString))
			return FINISHED;
		if (anEnum.equals(PREPARED.enumString))
			return PREPARED;
		if (anEnum.equals(ERROR.enumString))
			return ERROR;
		if (anEnum.equals(STARTED.enumString))
			return STARTED;

		throw new fr.torsator.ipag.sphere.client.exception.InvalidStringException();
	}

	public Color getPreferedColor() {
		return preferedColor;
	}

	public String getEnumString() {
		return enumString;
	}
}
