/*
 * Matches packages whose stored category is exactly CATEGORY_FINANCE (0x200), querying again on
 * every match.
 */
package com.calvizo.framework.app.category;

final class FinanceCategoryMatcher extends AbstractCategoryMatcher {

	public FinanceCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_FINANCE);
	}

}
