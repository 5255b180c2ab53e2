package com.calvizo.launcher.ui.allapps.adapter;

import com.calvizo.launcher.ui.allapps.AllAppsLayoutConfig;

/**
 * Matches when the first section's footer type shares a bit with 66 (app, selected app) in
 * horizontal layout, else 194 (adds section app). Other arguments are ignored.
 */
public class SectionMatcher implements ItemMatcher {
	@Override
	public boolean matches(SectionInfo it, SectionInfo section, int i2, int i3, int i4) {
		return ((AllAppsLayoutConfig.isHorizontalLayout ? 66 : 194) & it.footer.viewType) != 0;
	}
}
