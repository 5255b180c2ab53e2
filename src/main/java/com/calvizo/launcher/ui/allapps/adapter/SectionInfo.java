package com.calvizo.launcher.ui.allapps.adapter;

/**
 * Links a section to its header and footer items and its index.
 */
public class SectionInfo {
	public AdapterItem header;
	public AdapterItem footer;
	public int sectionIndex;
}
