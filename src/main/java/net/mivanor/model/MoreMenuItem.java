/*
 * A menu entry keyed by a string resource; the no-argument constructor leaves titleId at
 * DELIMITER, -1, and getId returns the same value as getTitleId.
 */
package net.mivanor.model;

import androidx.annotation.StringRes;

public class MoreMenuItem {
	public static final int DELIMITER = -1;
	@StringRes
	private int titleId = DELIMITER;

	public MoreMenuItem() {
	}

	public MoreMenuItem(@StringRes int titleId) {
		this.titleId = titleId;
	}

	@StringRes
	public int getTitleId() {
		return titleId;
	}

	public int getId() {
		return titleId;
	}
}
