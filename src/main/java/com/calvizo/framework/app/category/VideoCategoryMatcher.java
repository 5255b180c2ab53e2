/*
 * Matches packages whose stored category is exactly CATEGORY_VIDEO (0x8), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class VideoCategoryMatcher extends AbstractCategoryMatcher {

	public VideoCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_VIDEO);
	}

}
