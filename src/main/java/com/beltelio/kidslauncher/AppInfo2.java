/*
 * Extends the app record with a selected flag and version details for pick lists, and sorts these
 * records by label. CheckableAppAdapter reads the selected flag to set its initial check boxes.
 */
package com.beltelio.kidslauncher;

import android.graphics.drawable.Drawable;

public class AppInfo2 implements Comparable{
	private String label = null;
	private String packageName = null;
	private String activityName = null;
	private int order = 0;
	private Drawable icon = null;
	/**
	 * False until setSelected is called; CheckableAppAdapter copies it once, when the adapter is
	 * built, and does not write it back.
	 */
	private boolean selected = false;
	private String versionName = null;
	private int versionCode = 0;

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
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

	public void setSelected(boolean isSelected) {
		selected = isSelected;
	}

	public boolean getSelected() {
		return selected;
	}

	public String getLabel() {
		return label;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	/**
	 * Follows the same rule as AppInfo: case-sensitive label order, both labels must be set, and
	 * the argument must be an AppInfo2.
	 */
	@Override
	public int compareTo(Object ai) {
		String compareLabel=((AppInfo2)ai).getLabel();
		return this.getLabel().compareTo(compareLabel);
	}

	public Drawable getIcon() {
		return icon;
	}
}
