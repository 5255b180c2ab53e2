/*
 * Matches packages stored under SHOP (256) or FINANCE (512), using the combined mask 0x300.
 */
package com.calvizo.framework.app.category;

public class ShopFinanceCategoryMatcher extends AbstractCategoryMatcher {

	public ShopFinanceCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	protected String[] loadPackages() {
		return database.getPackagesByFlags(CategoryDatabase.CATEGORY_SHOP_FINANCE);
	}

}
