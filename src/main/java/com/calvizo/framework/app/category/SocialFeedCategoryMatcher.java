/*
 * Matches packages whose stored category is exactly CATEGORY_SOCIAL_FEED (0x10000), querying again
 * on every match.
 */
package com.calvizo.framework.app.category;

final class SocialFeedCategoryMatcher extends AbstractCategoryMatcher {

	public SocialFeedCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_FEED);
	}

}
