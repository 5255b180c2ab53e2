/*
 * Matches packages whose stored category is exactly CATEGORY_THEME (0x40), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class ThemeCategoryMatcher extends AbstractCategoryMatcher {

	public ThemeCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_THEME);
	}

}
