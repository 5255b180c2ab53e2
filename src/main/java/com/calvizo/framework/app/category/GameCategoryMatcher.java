/*
 * Matches packages whose stored category is exactly CATEGORY_GAME (0x800), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class GameCategoryMatcher extends AbstractCategoryMatcher {

	public GameCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_GAME);
	}

}
