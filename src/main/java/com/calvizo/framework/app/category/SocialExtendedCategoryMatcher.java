/*
 * Matches a package stored under any SOCIAL flag, using getPackagesByFlags. The GROUP mask adds no
 * new bits, because SHARE, NETWORK and CHAT are already listed.
 */
package com.calvizo.framework.app.category;

final class SocialExtendedCategoryMatcher extends AbstractCategoryMatcher {

	public SocialExtendedCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByFlags(
				CategoryDatabase.CATEGORY_SOCIAL_MEDIA | 
				CategoryDatabase.CATEGORY_SOCIAL_FEED |
				CategoryDatabase.CATEGORY_SOCIAL_GROUP | 
				CategoryDatabase.CATEGORY_SOCIAL_SHARE |
				CategoryDatabase.CATEGORY_SOCIAL_NETWORK |
				CategoryDatabase.CATEGORY_SOCIAL_CHAT |
				CategoryDatabase.CATEGORY_SOCIAL_STREAM);
	}

}
