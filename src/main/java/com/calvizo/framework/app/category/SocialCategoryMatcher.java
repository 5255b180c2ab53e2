/*
 * Matches packages stored exactly under CATEGORY_SOCIAL_MEDIA (0x8000), not under the other social
 * flags.
 */
package com.calvizo.framework.app.category;

final class SocialCategoryMatcher extends AbstractCategoryMatcher {

	public SocialCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_MEDIA);
	}

}
