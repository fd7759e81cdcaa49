/*
 * Describes one tab by its icon and title resource ids, plus an optional pager tab id.
 */
package net.mivanor.model;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class TabItem {
	@DrawableRes
	private int iconResId;
	@StringRes
	private int titleResId;
	/**
	 * Stays -1 unless the three-argument constructor sets it.
	 */
	private int pagerTabId = -1;

	public TabItem(int iconResId, int titleResId) {
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public TabItem(int iconResId, int titleResId, int pagerTabId) {
		this(iconResId, titleResId);
		this.pagerTabId = pagerTabId;
	}

	public int getIconResId() {
		return iconResId;
	}

	public int getTitleResId() {
		return titleResId;
	}

	public int getPagerTabId() {
		return pagerTabId;
	}
}
