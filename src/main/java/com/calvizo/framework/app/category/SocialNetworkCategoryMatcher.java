/*
 * Matches packages whose stored category is exactly CATEGORY_SOCIAL_NETWORK (0x40000), querying
 * again on every match.
 */
package com.calvizo.framework.app.category;

final class SocialNetworkCategoryMatcher extends AbstractCategoryMatcher {

	public SocialNetworkCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_NETWORK);
	}

}
