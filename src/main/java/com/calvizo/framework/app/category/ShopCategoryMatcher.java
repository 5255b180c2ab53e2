/*
 * Matches packages whose stored category is exactly CATEGORY_SHOP (0x100), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class ShopCategoryMatcher extends AbstractCategoryMatcher {

	public ShopCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_SHOP);
	}

}
