/*
 * Matches packages stored exactly under CATEGORY_OTHER, whose value is bound as the string
 * "-2147483648".
 */
package com.calvizo.framework.app.category;

final class OtherCategoryMatcher extends AbstractCategoryMatcher {

	public OtherCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_OTHER);
	}

}
