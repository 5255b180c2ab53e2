package com.calvizo.framework.app.category;

/**
 * Interface declaration for classes checking if package name is supported by given category
 */
public interface CategoryMatcher {
	
	/**
	 * True when the package name belongs to the category this matcher covers.
	 */
	boolean matches(String packageName);
	
}
