/*
 * Matches packages whose stored category is exactly CATEGORY_SOCIAL_SHARE (0x20000), querying
 * again on every match.
 */
package com.calvizo.framework.app.category;

final class SocialShareCategoryMatcher extends AbstractCategoryMatcher {

	public SocialShareCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_SHARE);
	}

}
