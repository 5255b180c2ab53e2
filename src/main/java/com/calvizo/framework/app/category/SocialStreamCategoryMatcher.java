/*
 * Matches packages whose stored category is exactly CATEGORY_SOCIAL_STREAM (0x100000), querying
 * again on every match.
 */
package com.calvizo.framework.app.category;

final class SocialStreamCategoryMatcher extends AbstractCategoryMatcher {

	public SocialStreamCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_STREAM);
	}

}
