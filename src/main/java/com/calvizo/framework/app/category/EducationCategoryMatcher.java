/*
 * Matches packages whose stored category is exactly CATEGORY_EDUCATION (0x20), querying again on
 * every match.
 */
package com.calvizo.framework.app.category;

final class EducationCategoryMatcher extends AbstractCategoryMatcher {

	public EducationCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_EDUCATION);
	}

}
