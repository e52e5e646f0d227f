/*
 * Holds what the launcher keeps for each app (label, package, activity name, order and icon) and
 * sorts these records by label.
 */
package com.beltelio.kidslauncher;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable{
	private String label = null;
	private String packageName = null;
	private String activityName = null;
	private int order = 0;
	private Drawable icon = null;

	public String getLabel() {
		return label;
	}

	public void setOrder(int orden) {
		order = orden;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Orders by label with String.compareTo, which is case-sensitive, so "Zoo" sorts before
	 * "apple"; both labels must be set, and the argument must be an AppInfo or the cast throws.
	 */
	@Override
	public int compareTo(Object ai) {
		String compareLabel=((AppInfo)ai).getLabel();
		return this.getLabel().compareTo(compareLabel);
	}
}
