/*
 * Matches packages whose stored category is exactly CATEGORY_LIFE (0x80), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class LifeCategoryMatcher extends AbstractCategoryMatcher {

	public LifeCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_LIFE);
	}

}
