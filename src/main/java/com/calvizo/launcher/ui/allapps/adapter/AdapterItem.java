/*
 * Describes one entry of the all-apps adapter. The static factories each set a single view type: 0
 * header, 2 app, 64 selected app, 4 row, 8 padding, 16 footer, 32 action, 128 section app. Apart
 * from 0, each type is a distinct bit, so callers test types with bitmasks such as
 * SectionMatcher's.
 */
package com.calvizo.launcher.ui.allapps.adapter;

import com.calvizo.launcher.data.AppInfo;

public class AdapterItem {
	public int position;
	public int viewType;
	public SectionInfo sectionInfo;
	/**
	 * No factory sets rowIndex or rowAppIndex, so they stay 0 unless assigned elsewhere.
	 */
	public int rowIndex;
	public int rowAppIndex;
	public String sectionName = null;
	/**
	 * -1 and null mark items without a section app index or app.
	 */
	public int sectionAppIndex = -1;
	public AppInfo appInfo = null;
	public int appIndex = -1;

	public static AdapterItem forSectionHeader(int position, SectionInfo section) {
		AdapterItem item = new AdapterItem();
		item.viewType = 0;
		item.position = position;
		item.sectionInfo = section;
		// Links the section back to its header, so each section keeps the last header built for
		// it.
		section.header = item;
		return item;
	}

	public static AdapterItem create(int viewType, int position, SectionInfo section, String sectionName,
			int sectionAppIndex, AppInfo appInfo, int appIndex) {
		AdapterItem item = new AdapterItem();
		item.viewType = viewType;
		item.position = position;
		item.sectionInfo = section;
		item.sectionName = sectionName;
		item.sectionAppIndex = sectionAppIndex;
		item.appInfo = appInfo;
		item.appIndex = appIndex;
		return item;
	}

	public static AdapterItem forRow(int position, SectionInfo section, String sectionName, int sectionAppIndex,
			AppInfo appInfo, int appIndex) {
		return create(4, position, section, sectionName, sectionAppIndex, appInfo, appIndex);
	}

	public static AdapterItem forApp(boolean selected, int position, SectionInfo section, String sectionName,
			int sectionAppIndex, AppInfo appInfo, int appIndex) {
		int viewType = 2;
		if (selected) {
			viewType = 64;
		}
		return create(viewType, position, section, sectionName, sectionAppIndex, appInfo, appIndex);
	}

	/**
	 * Padding, footer and action items carry only a type and position; sectionInfo stays null, and
	 * no section's footer is set.
	 */
	public static AdapterItem forPadding(int position) {
		AdapterItem item = new AdapterItem();
		item.viewType = 8;
		item.position = position;
		return item;
	}

	public static AdapterItem forFooter(int position) {
		AdapterItem item = new AdapterItem();
		item.viewType = 16;
		item.position = position;
		return item;
	}

	public static AdapterItem forAction(int position) {
		AdapterItem item = new AdapterItem();
		item.viewType = 32;
		item.position = position;
		return item;
	}

	public static AdapterItem forSectionApp(int position, SectionInfo section, String sectionName, int sectionAppIndex,
			AppInfo appInfo, int appIndex) {
		return create(128, position, section, sectionName, sectionAppIndex, appInfo, appIndex);
	}

	@Override
	public String toString() {
		return "AdapterItem{position=" + this.position + ", viewType=" + this.viewType + ", sectionInfo="
				+ this.sectionInfo + ", sectionName=\'" + this.sectionName + '\'' + ", sectionAppIndex="
				+ this.sectionAppIndex + ", rowIndex=" + this.rowIndex + ", rowAppIndex=" + this.rowAppIndex
				+ ", appInfo=" + this.appInfo + ", appIndex=" + this.appIndex + '}';
	}
}
