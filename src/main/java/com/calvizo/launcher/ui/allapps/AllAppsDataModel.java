package com.calvizo.launcher.ui.allapps;

import android.content.ComponentName;

import com.calvizo.launcher.account.util.ValueCallback;
import com.calvizo.launcher.activity.LauncherActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.listener.AppEntry;
import com.calvizo.launcher.ui.allapps.adapter.AdapterItem;
import com.calvizo.launcher.ui.allapps.adapter.AllAppsPageInfo;
import com.calvizo.launcher.ui.allapps.adapter.ItemMatcher;
import com.calvizo.launcher.ui.allapps.adapter.SectionHeader;
import com.calvizo.launcher.ui.allapps.adapter.SectionInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The apps of the all-apps list and the adapter items made from them. Apps are kept sorted by
 * title and cut into sections by their first letter. The items are, in order: the predicted-apps
 * row (section "&"), the apps (or the search results while a search filter is set), and while
 * searching the empty-search row, the market divider and the market row.
 * <p>
 * SectionInfo.footer is the first item of a section and SectionInfo.sectionIndex the number of
 * items in it; AdapterItem.sectionAppIndex is the index of an item inside its section.
 */
public class AllAppsDataModel {
    private static final String PREDICTED_SECTION_NAME = "&";
    private static final String OTHER_SECTION_NAME = "#";

    private final LauncherActivity launcher;
    private AllAppsGridAdapter adapter;

    private final ArrayList<AppInfo> apps = new ArrayList<>();
    private final ArrayList<AppEntry> predictedApps = new ArrayList<>();
    /**
     * Null while no search filter is set.
     */
    private ArrayList<AppEntry> searchResults;

    private final List<AdapterItem> adapterItems = new ArrayList<>();
    private final ArrayList<AppInfo> filteredApps = new ArrayList<>();
    private final ArrayList<SectionInfo> sections = new ArrayList<>();
    private final ArrayList<SectionHeader> fastScrollSections = new ArrayList<>();

    private int numAppsPerRow;
    private int minColumns;
    private ItemMatcher sectionMatcher;
    private int pageRows;
    private int pageColumns;
    private ValueCallback pageCallback = ValueCallback.NO_OP;
    private boolean selectMode;

    private final Comparator<AppInfo> appNameComparator = new Comparator<AppInfo>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(AppInfo a, AppInfo b) {
            int result = collator.compare(titleOf(a), titleOf(b));
            if (result == 0 && a.componentName != null && b.componentName != null) {
                result = a.componentName.compareTo(b.componentName);
            }
            return result;
        }
    };

    public AllAppsDataModel(LauncherActivity launcher) {
        this.launcher = launcher;
    }

    public void setAdapter(AllAppsGridAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The live list of the apps, sorted by title.
     */
    public ArrayList<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> newApps) {
        apps.clear();
        addOrReplace(newApps);
    }

    public void addApps(List<AppInfo> newApps) {
        addOrReplace(newApps);
    }

    /**
     * An app already in the list (same component) is replaced by the given one.
     */
    public void updateApps(List<AppInfo> changedApps) {
        addOrReplace(changedApps);
    }

    public void removeApps(List<AppInfo> removedApps) {
        apps.removeAll(removedApps);
        updateAdapterItems();
    }

    /**
     * Sorts again, for titles that changed in place, and rebuilds the items.
     */
    public void refreshApps() {
        Collections.sort(apps, appNameComparator);
        updateAdapterItems();
    }

    private void addOrReplace(List<AppInfo> newApps) {
        if (newApps != null) {
            for (AppInfo info : newApps) {
                apps.remove(info);
                apps.add(info);
            }
        }
        refreshApps();
    }

    /**
     * The predicted apps fill one row above the apps; entries without an app in the list are
     * skipped.
     */
    public void setPredictedApps(List<AppEntry> entries) {
        predictedApps.clear();
        if (entries != null) {
            predictedApps.addAll(entries);
        }
        updateAdapterItems();
    }

    /**
     * Select mode shows every app as a selectable item (type 64) and no predicted row.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setPageSize(int rows, int columns) {
        pageRows = rows;
        pageColumns = columns;
    }

    /**
     * Receives an AllAppsPageInfo each time the items are rebuilt.
     */
    public void setPageCallback(ValueCallback callback) {
        pageCallback = callback == null ? ValueCallback.NO_OP : callback;
    }

    /**
     * With a section matcher, a section is merged into the one before it while the matcher
     * agrees; without one every section stays on its own.
     */
    public void setNumAppsPerRow(int numAppsPerRow, int minColumns, ItemMatcher sectionMatcher) {
        this.numAppsPerRow = numAppsPerRow;
        this.minColumns = minColumns;
        this.sectionMatcher = sectionMatcher;
        updateAdapterItems();
    }

    /**
     * Null clears the filter.
     */
    public void setSearchResults(ArrayList<AppEntry> results) {
        if (searchResults != results) {
            searchResults = results;
            updateAdapterItems();
        }
    }

    public boolean hasSearchFilter() {
        return searchResults != null;
    }

    public boolean hasNoFilteredResults() {
        return hasSearchFilter() && filteredApps.isEmpty();
    }

    public int getNumFilteredApps() {
        return filteredApps.size();
    }

    public List<AdapterItem> getAdapterItems() {
        return adapterItems;
    }

    /**
     * The sections for the fast scroller, each with its first item.
     */
    public List<SectionHeader> getFastScrollSections() {
        return fastScrollSections;
    }

    public int getAccessibilityItemCount() {
        return filteredApps.size();
    }

    /**
     * Rebuilds the adapter items and tells the adapter and the page callback.
     */
    public void updateAdapterItems() {
        adapterItems.clear();
        filteredApps.clear();
        sections.clear();
        fastScrollSections.clear();

        int position = 0;
        int appIndex = 0;

        // The predicted-apps row, only on the unfiltered list
        if (!hasSearchFilter() && !selectMode && !predictedApps.isEmpty()) {
            SectionInfo section = new SectionInfo();
            SectionHeader header = new SectionHeader(PREDICTED_SECTION_NAME);
            for (AppEntry entry : predictedApps) {
                if (numAppsPerRow > 0 && section.sectionIndex >= numAppsPerRow) {
                    break;
                }
                AppInfo info = findApp(entry.componentName);
                if (info == null) {
                    continue;
                }
                AdapterItem item = AdapterItem.forRow(position++, section, PREDICTED_SECTION_NAME,
                        section.sectionIndex++, info, appIndex++);
                if (section.footer == null) {
                    section.footer = item;
                    header.item = item;
                }
                adapterItems.add(item);
            }
            if (section.footer != null) {
                sections.add(section);
                fastScrollSections.add(header);
            }
        }

        // The apps, one section per first letter
        SectionInfo section = null;
        SectionHeader header = null;
        for (AppInfo info : getShownApps()) {
            String sectionName = getSectionName(info);
            if (section == null || !sectionName.equals(header.name)) {
                section = new SectionInfo();
                header = new SectionHeader(sectionName);
                sections.add(section);
                fastScrollSections.add(header);
            }
            AdapterItem item = AdapterItem.forApp(selectMode, position++, section, sectionName,
                    section.sectionIndex++, info, appIndex++);
            if (section.footer == null) {
                section.footer = item;
                header.item = item;
            }
            adapterItems.add(item);
            filteredApps.add(info);
        }

        if (hasSearchFilter()) {
            // No match gives the "no results" row; the market row follows every search.
            if (filteredApps.isEmpty()) {
                adapterItems.add(AdapterItem.forPadding(position++));
            }
            adapterItems.add(AdapterItem.forFooter(position++));
            adapterItems.add(AdapterItem.forAction(position++));
        } else {
            mergeSections();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        pageCallback.accept(createPageInfo());
    }

    private void mergeSections() {
        if (sectionMatcher == null) {
            return;
        }
        for (int i = 0; i < sections.size() - 1; i++) {
            SectionInfo section = sections.get(i);
            int mergeCount = 1;
            while (i < sections.size() - 1 && sectionMatcher.matches(section, sections.get(i + 1),
                    section.sectionIndex, numAppsPerRow, mergeCount)) {
                SectionInfo next = sections.remove(i + 1);
                // The items of the next section continue the counting of this one
                int start = adapterItems.indexOf(next.footer);
                for (int j = start; j < start + next.sectionIndex; j++) {
                    AdapterItem item = adapterItems.get(j);
                    item.sectionInfo = section;
                    item.sectionAppIndex += section.sectionIndex;
                }
                section.sectionIndex += next.sectionIndex;
                mergeCount++;
            }
        }
    }

    private AllAppsPageInfo createPageInfo() {
        if (pageRows <= 0 || pageColumns <= 0) {
            return AllAppsPageInfo.DEFAULT;
        }
        int appsPerPage = pageRows * pageColumns;
        int pageCount = (adapterItems.size() + appsPerPage - 1) / appsPerPage;
        return new AllAppsPageInfo(pageCount, appsPerPage, pageColumns, pageRows);
    }

    /**
     * The search results in their order, or all apps.
     */
    private List<AppInfo> getShownApps() {
        if (!hasSearchFilter()) {
            return apps;
        }
        ArrayList<AppInfo> result = new ArrayList<>();
        for (AppEntry entry : searchResults) {
            AppInfo info = findApp(entry.componentName);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    private AppInfo findApp(ComponentName componentName) {
        for (AppInfo info : apps) {
            if (info.componentName != null && info.componentName.equals(componentName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The upper-case first letter of the title; "#" for a title that starts with anything else.
     */
    static String getSectionName(AppInfo info) {
        String title = titleOf(info).trim();
        if (title.isEmpty() || !Character.isLetter(title.codePointAt(0))) {
            return OTHER_SECTION_NAME;
        }
        return title.substring(0, Character.charCount(title.codePointAt(0))).toUpperCase(Locale.getDefault());
    }

    private static String titleOf(AppInfo info) {
        return info.title == null ? "" : info.title;
    }
}
