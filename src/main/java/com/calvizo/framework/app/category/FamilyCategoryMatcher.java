/*
 * Matches packages stored under any single FAMILY flag. FAMILY_MIXED repeats the other three bits,
 * so the mask is 0xE000000.
 */
package com.calvizo.framework.app.category;

class FamilyCategoryMatcher extends AbstractCategoryMatcher {

	public FamilyCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByFlags(
				CategoryDatabase.CATEGORY_FAMILY_CHILD |
				CategoryDatabase.CATEGORY_FAMILY_ADOLESCENT | 
				CategoryDatabase.CATEGORY_FAMILY_MATURITY | 
				CategoryDatabase.CATEGORY_FAMILY_MIXED);
	}

}
