/*
 * Treats a package as belonging to the category when it is among the installed applications
 * flagged FLAG_SYSTEM. It uses PackageManager rather than the category table. Each such name
 * passes through the LabelResolver, and the resulting list is cached for later matches.
 */
package com.calvizo.framework.app.category;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calvizo.framework.app.LabelResolver;

import java.util.ArrayList;
import java.util.List;

final class InstalledAppCategoryMatcher extends AbstractCategoryMatcher {

	private final Context context;
	private final LabelResolver packageNameMapper;
	private ArrayList<String> cachedPackages;
	
	public InstalledAppCategoryMatcher(Context context, CategoryDatabase database, LabelResolver appNameResolver) {
		super(database);
		
		this.context = context;
		this.packageNameMapper = appNameResolver;
	}
	
	@Override
	public String[] loadPackages() {
		// A non-empty cache is kept for this matcher's lifetime, so later installs are not seen.
		// An empty result is rebuilt on the next call.
		if(cachedPackages == null || cachedPackages.isEmpty())
			cachedPackages = loadInstalledPackages();
		
		return cachedPackages.toArray(new String[0]);
	}
	
	// collects the installed system applications
	private final ArrayList<String> loadInstalledPackages() {
		ArrayList<String> result = new ArrayList<String>();
		
		List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(0);
		if(applications != null) {
			for(ApplicationInfo info : applications) {
				if(result.contains(info.packageName))
					continue;
				
				// Applications without FLAG_SYSTEM are left out of the list.
				if((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
					result.add(packageNameMapper.resolve(info.packageName));
			}
		}
		
		return result;
	}

}
