/*
 * Matches packages whose stored category is exactly CATEGORY_NEWS (0x4), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class NewsCategoryMatcher extends AbstractCategoryMatcher {

	public NewsCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_NEWS);
	}

}
