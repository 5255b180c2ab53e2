/*
 * Owns a CategoryDatabase and builds three in-memory tables around it. They map category flag to
 * title string resource, category key to CategoryMatcher, and localized title text to sort
 * position. initialize opens the database and then fills the tables; dispose clears them and
 * closes the database, and only the sort table refills itself afterwards. findCategory asks the
 * database first and falls back to the installed-system-app matcher. Sort positions are keyed by
 * title text, such as the text getCategoryTitle returns, not by flag.
 */
package com.calvizo.framework.app.category;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.lifecycle.Lifecycle;
import com.calvizo.launcher.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides category titles, sort orders and package matchers
 */
public final class CategoryManager implements Lifecycle {

	private final Context context;
	/**
	 * Passed only to the system-app matcher, which applies it to each installed system package
	 * name.
	 */
	private final LabelResolver appNameResolver;
	
	private final Resources resources;
	private final CategoryDatabase database;
	/**
	 * Maps category flags to string resource ids.
	 */
	private final HashMap<Integer, Integer> titleIds;
	/**
	 * Keyed by a flag or a combined mask. Only keys put in loadMatchers have a matcher.
	 */
	private final HashMap<Integer, CategoryMatcher> matchers;
	
	/**
	 * Keyed by the localized title text, as read from resources when the table was loaded.
	 */
	private HashMap<String, Integer> sortOrders;
	/**
	 * Lets getCategorySort reload the table after dispose has cleared it.
	 */
	private AtomicBoolean sortOrdersLoaded;

	public CategoryManager(Context context, LabelResolver appNameResolver) {
		this.context = context;
		this.appNameResolver = appNameResolver;
		
		this.resources = context.getResources();
		this.database = new CategoryDatabase(context);
		this.titleIds = new HashMap<Integer, Integer>();
		this.matchers = new HashMap<Integer, CategoryMatcher>();
		this.sortOrders = new HashMap<String, Integer>();
		this.sortOrdersLoaded = new AtomicBoolean(false);
	}
	
	@Override
	public void initialize() {
		// Opened first so that the matchers built below find an open connection when they first
		// query it.
		this.database.initialize();
		
		loadCategoryTitles();
		loadMatchers();
		loadSortOrders();
	}
	
	@Override
	public void dispose() {
		// After this, getMatcher returns null and getCategoryTitle returns "" until initialize
		// runs again. Only getCategorySort reloads its table by itself.
		this.sortOrders.clear();
		this.sortOrdersLoaded.set(false);
		this.matchers.clear();
		this.titleIds.clear();
		this.database.dispose();
	}
	
	@Override
	public boolean isInitialized() {
		// Requires the database file to exist and the titles to be loaded. The cleared title table
		// after dispose makes this false.
		return this.database.isInitialized() && titleIds != null && sortOrders != null && !titleIds.isEmpty();
	}
	
	public CategoryDatabase getDatabase() {
		return this.database;
	}
	
	public CategoryMatcher getMatcher(int categoryId) {
		// Returns null for keys without a matcher. For example, CATEGORY_FAMILY_CHILD has none,
		// because the family matcher is stored only under CATEGORY_FAMILY_MIXED.
		return this.matchers.get(categoryId);
	}
	
	public String getCategoryTitle(int categoryId) {
		// An unknown id gives an empty string rather than calling getString with a missing id.
		return !this.titleIds.containsKey(categoryId) ? "" : resources.getString(this.titleIds.get(categoryId));
	}
	 
	/**
	 * Positions run from 1 to 14 in this order. A title with no put here sorts last in
	 * getCategorySort.
	 */
	private void loadSortOrders() {
		sortOrders.put(context.getString(R.string.category_system), 1);
		sortOrders.put(context.getString(R.string.category_utility), 2);
		sortOrders.put(context.getString(R.string.category_news), 3);
		sortOrders.put(context.getString(R.string.category_video), 4);
		sortOrders.put(context.getString(R.string.category_education), 5);
		sortOrders.put(context.getString(R.string.category_theme), 6);
		sortOrders.put(context.getString(R.string.category_social), 7);
		sortOrders.put(context.getString(R.string.category_life), 8);
		sortOrders.put(context.getString(R.string.category_shop), 9);
		sortOrders.put(context.getString(R.string.category_travel), 10);
		sortOrders.put(context.getString(R.string.category_game), 11);
		sortOrders.put(context.getString(R.string.category_messaging), 12);
		sortOrders.put(context.getString(R.string.category_family), 13);
		sortOrders.put(context.getString(R.string.category_other), 14);
		
		// Marks the table as filled so getCategorySort does not reload it.
		sortOrdersLoaded.set(true);
	}
	
	/**
	 * Returns the sort position for a title, or Integer.MAX_VALUE for an empty or unknown title so
	 * it sorts last. Example: the text of R.string.category_video gives 4, while an unlisted title
	 * logs a debug message and gives Integer.MAX_VALUE.
	 */
	public int getCategorySort(String categoryTitle) {
		int result = Integer.MAX_VALUE;
		
		if(TextUtils.isEmpty(categoryTitle))
			return result;
		
		// Refills the table when dispose has cleared it.
		if(!sortOrdersLoaded.get())
			loadSortOrders();
		
		Integer index = sortOrders.get(categoryTitle);
		if(index == null)
			CrashReporter.logDebugInfo("Failed to get category sort, category = " + categoryTitle);
		else
			result = index;
		
		return result;
	}
	
	/**
	 * Several keys share one resource, so getCategoryTitle(CATEGORY_SOCIAL_CHAT) and
	 * getCategoryTitle(CATEGORY_SOCIAL_EXTENDED) return the same text, as do all the FAMILY keys.
	 */
	private void loadCategoryTitles() {
		titleIds.put(CategoryDatabase.CATEGORY_SYSTEM, R.string.category_system);
		titleIds.put(CategoryDatabase.CATEGORY_UTILITY, R.string.category_utility);
		titleIds.put(CategoryDatabase.CATEGORY_NEWS, R.string.category_news);
		titleIds.put(CategoryDatabase.CATEGORY_VIDEO, R.string.category_video);
		titleIds.put(CategoryDatabase.CATEGORY_IMAGE, R.string.category_image);
		titleIds.put(CategoryDatabase.CATEGORY_EDUCATION, R.string.category_education);
		titleIds.put(CategoryDatabase.CATEGORY_THEME, R.string.category_theme);
		titleIds.put(CategoryDatabase.CATEGORY_LIFE, R.string.category_life);
		titleIds.put(CategoryDatabase.CATEGORY_SHOP, R.string.category_shop);
		titleIds.put(CategoryDatabase.CATEGORY_FINANCE, R.string.category_finance);
		titleIds.put(CategoryDatabase.CATEGORY_TRAVEL, R.string.category_travel);
		titleIds.put(CategoryDatabase.CATEGORY_GAME, R.string.category_game);
		titleIds.put(CategoryDatabase.CATEGORY_MESSAGING, R.string.category_messaging);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_MEDIA, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_FEED, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_GROUP, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_SHARE, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_NETWORK, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_CHAT, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_STREAM, R.string.category_social);
		titleIds.put(CategoryDatabase.CATEGORY_SOCIAL_EXTENDED, R.string.category_social);
		
		titleIds.put(CategoryDatabase.CATEGORY_FAMILY_CHILD, R.string.category_family);
		titleIds.put(CategoryDatabase.CATEGORY_FAMILY_ADOLESCENT, R.string.category_family);
		titleIds.put(CategoryDatabase.CATEGORY_FAMILY_MATURITY, R.string.category_family);
		titleIds.put(CategoryDatabase.CATEGORY_FAMILY_MIXED, R.string.category_family);
		
		titleIds.put(CategoryDatabase.CATEGORY_OTHER, R.string.category_other);
	}
	
	/**
	 * Matchers are only constructed here, and each queries when matches is called. SHOP_FINANCE,
	 * SOCIAL_GROUP, SOCIAL_EXTENDED and FAMILY_MIXED are combined masks with their own matcher.
	 * CATEGORY_SYSTEM uses installed system apps instead of the table.
	 */
	private void loadMatchers() {
		matchers.put(CategoryDatabase.CATEGORY_SYSTEM, new InstalledAppCategoryMatcher(context, this.database, appNameResolver));
		matchers.put(CategoryDatabase.CATEGORY_UTILITY, new UtilityCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_NEWS, new NewsCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_VIDEO, new VideoCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_IMAGE, new ImageCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_EDUCATION, new EducationCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_THEME, new ThemeCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_LIFE, new LifeCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SHOP, new ShopCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_FINANCE, new FinanceCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SHOP_FINANCE, new ShopFinanceCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_TRAVEL, new TravelCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_GAME, new GameCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_MESSAGING, new MessagingCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_MEDIA, new SocialCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_FEED, new SocialFeedCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_GROUP, new SocialGroupCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_SHARE, new SocialShareCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_NETWORK, new SocialNetworkCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_CHAT, new SocialChatCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_STREAM, new SocialStreamCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_SOCIAL_EXTENDED, new SocialExtendedCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_FAMILY_MIXED, new FamilyCategoryMatcher(this.database));
		matchers.put(CategoryDatabase.CATEGORY_OTHER, new OtherCategoryMatcher(this.database));
	}

	/**
	 * Returns the database category of a package, else CATEGORY_SYSTEM (1) if it is an installed
	 * system app, else 0. Example: a package whose row stores 8 gives 8 without asking the
	 * matcher; a package with no row but flagged as system gives 1.
	 */
	public int findCategory(String packageName) {
		int result = 0;
		
		result = this.database.getCategoryId(packageName);
		// 0 covers both a missing row and a closed database, so the fallback runs in both cases.
		if(result == 0) {
			CategoryMatcher systemMatcher = matchers.get(CategoryDatabase.CATEGORY_SYSTEM);
			// The null check covers calls after dispose, when the matcher table is empty.
			if(systemMatcher != null && systemMatcher.matches(packageName))
				result = CategoryDatabase.CATEGORY_SYSTEM;
		}
		
		return result;
	}
	
}
