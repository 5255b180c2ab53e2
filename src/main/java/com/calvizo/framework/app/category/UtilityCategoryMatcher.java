/*
 * Matches packages whose stored category is exactly CATEGORY_UTILITY (0x2), querying again on
 * every match.
 */
package com.calvizo.framework.app.category;

final class UtilityCategoryMatcher extends AbstractCategoryMatcher {

	public UtilityCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_UTILITY);
	}

}
