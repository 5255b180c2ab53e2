/*
 * Matches packages whose stored category is exactly CATEGORY_IMAGE (0x10), querying again on every
 * match.
 */
package com.calvizo.framework.app.category;

final class ImageCategoryMatcher extends AbstractCategoryMatcher {

	public ImageCategoryMatcher(CategoryDatabase database) {
		super(database);
	}

	@Override
	public String[] loadPackages() {
		return database.getPackagesByCategory(CategoryDatabase.CATEGORY_IMAGE);
	}

}
