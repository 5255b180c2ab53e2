/*
 * Matches packages stored under SHARE, NETWORK or CHAT, because getPackagesByFlags splits the
 * 0xE0000 mask.
 */
package com.calvizo.framework.app.category;

final class SocialGroupCategoryMatcher extends AbstractCategoryMatcher {

	public SocialGroupCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByFlags(CategoryDatabase.CATEGORY_SOCIAL_GROUP);
	}

}
