package com.calvizo.launcher.ui.allapps.adapter;

/**
 * How the all-apps items are cut into pages: the number of pages, the items of one page, and
 * the items of one row and one column of a page.
 */
public class AllAppsPageInfo {
	/**
	 * No paging: no pages, and no page-edge offsets.
	 */
	public static final AllAppsPageInfo DEFAULT = new AllAppsPageInfo(0, 0, 0, 0);

	public int pageCount;
	public int appsPerPage;
	public int numAppsPerRow;
	public int numAppsPerColumn;

	public AllAppsPageInfo(int pageCount, int appsPerPage, int numAppsPerRow, int numAppsPerColumn) {
		this.pageCount = pageCount;
		this.appsPerPage = appsPerPage;
		this.numAppsPerRow = numAppsPerRow;
		this.numAppsPerColumn = numAppsPerColumn;
	}

	@Override
	public String toString() {
		return "AllAppsPageInfo{pageCount=" + pageCount + ", appsPerPage=" + appsPerPage
				+ ", numAppsPerRow=" + numAppsPerRow + ", numAppsPerColumn=" + numAppsPerColumn + '}';
	}
}
