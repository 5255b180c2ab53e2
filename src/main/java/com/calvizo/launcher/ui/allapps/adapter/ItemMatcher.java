package com.calvizo.launcher.ui.allapps.adapter;

/**
 * Predicate over two sections and three ints whose meaning implementers define.
 */
public interface ItemMatcher {
	public boolean matches(SectionInfo it, SectionInfo sectionInfo, int i, int i2, int i3);
}
