/*
 * Matches packages whose stored category is exactly CATEGORY_TRAVEL (0x400), querying again on
 * every match.
 */
package com.calvizo.framework.app.category;

final class TravelCategoryMatcher extends AbstractCategoryMatcher {

	public TravelCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_TRAVEL);
	}

}
