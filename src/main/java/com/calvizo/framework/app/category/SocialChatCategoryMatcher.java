/*
 * Matches packages whose stored category is exactly CATEGORY_SOCIAL_CHAT (0x80000), querying again
 * on every match.
 */
package com.calvizo.framework.app.category;

final class SocialChatCategoryMatcher extends AbstractCategoryMatcher {

	public SocialChatCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SOCIAL_CHAT);
	}

}
