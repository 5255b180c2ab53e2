/*
 * Decides whether a package belongs to one category. On every call it asks the subclass for that
 * category's package list, sorts the list and binary searches it for the name.
 */
package com.calvizo.framework.app.category;

import com.calvizo.framework.util.BinarySearch;

import java.util.Arrays;

public abstract class AbstractCategoryMatcher implements CategoryMatcher {
	
	protected final CategoryDatabase database;
	
	public AbstractCategoryMatcher(CategoryDatabase database) {
		this.database = database;
	}
	
	@Override
	public boolean matches(String packageName) {
		boolean result = false;
		
		String[] packages = loadPackages();
		if(packages != null) {
			// The binary search needs sorted input. Sorting in place also reorders the array the
			// subclass returned.
			Arrays.sort(packages);
			
			int position = BinarySearch.binarySearch(packages, 0, packages.length, packageName, BinarySearch.getDefaultComparator());
			// A non-negative position is taken as a hit. A null list from loadPackages leaves the
			// result false.
			if(position >= 0)
				result = true;
		}
		
		return result;
	}
	
	protected abstract String[] loadPackages();

}
