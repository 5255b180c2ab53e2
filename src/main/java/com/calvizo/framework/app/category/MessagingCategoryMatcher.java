/*
 * Matches packages whose stored category is exactly CATEGORY_MESSAGING (0x1000), querying again on
 * every match.
 */
package com.calvizo.framework.app.category;

final class MessagingCategoryMatcher extends AbstractCategoryMatcher {

	public MessagingCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_MESSAGING);
	}

}
