/*
 * Turns the AppShortcuts tables into launch intents and icons. At construction it walks every
 * category and resolves the first usable candidate through AppLaunchHelper. When the resolved
 * activity belongs to a system app, it maps that activity's class name to the category's bundled
 * drawable. getIntent resolves one index on demand and caches non-null results, while
 * getActivityIcon only reads the map built at construction.
 */
package com.calvizo.framework.app.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.LogUtils;

import java.util.HashMap;

public class ShortcutResolver implements ShortcutProvider {

    private static final String logTag = ShortcutResolver.class.getSimpleName();

    private SparseArray<Intent> intentCache = new SparseArray<>();
    private final Context context;
    private HashMap<String, Drawable> drawablesByName;
    private HashMap<Integer, String[]> keywordsByIndex = new HashMap<>();
    private AppLaunchHelper intentResolver;
    private Drawable badgeDrawable;

    /**
     * intentResolver and context must be assigned before loadDrawables runs, because icon loading
     * resolves intents through them.
     */
    public ShortcutResolver(Context context, AppLaunchHelper intentResolver) {
        this.context = context;

        this.intentResolver = intentResolver;

        badgeDrawable = this.context.getResources().getDrawable(R.drawable.ic_corp_icon_badge);

        loadDrawables();
    }

    private void loadDrawables() {
        drawablesByName = new HashMap<>();

        // One pass per category index. If two categories resolve to the same activity name, the
        // later index's icon replaces the earlier one in the map.
        for (int index = 0; index < AppShortcuts.iconResIds.length; index++) {
            loadIcon(AppShortcuts.allIntents[index], AppShortcuts.iconResIds[index]);
            keywordsByIndex.put(index, AppShortcuts.keywords[index]);
        }
    }


    private void loadIcon(String[] intentStrings, int resId) {
        if (intentStrings != null && intentStrings.length > 0) {
            Intent intent = resolveIntent(intentStrings);
            String actName = resolveActivityName(intent);

            // A null name skips the category. It comes from a null intent or from an activity
            // whose package is not a system app.
            if (!TextUtils.isEmpty(actName)) {
                if (drawablesByName == null) {
                    drawablesByName = new HashMap<>();
                }
                // 存一份activity名对应的icon
                drawablesByName.put(actName, context.getResources().getDrawable(resId));
            }
        }
    }

    @Override
    public Intent getIntent(int index) {

        // Null results are not cached, so a category that yields no intent is resolved again on
        // every call. An index outside 0..19 throws from allIntents.
        Intent intent = intentCache.get(index);
        if (intent == null) {
            intent = resolveIntent(AppShortcuts.allIntents[index]);

            if (intent != null) {
                intentCache.append(index, intent);
            }
        }
        return intent;
    }

    @Override
    public Drawable getActivityIcon(String actName) {

        // Returns null for any name that was not registered at construction.
        return drawablesByName.get(actName);
    }

    // 根据intentStrings找出一个可执行的intent
    private Intent resolveIntent(String... intentStrings) {
        Intent intent = null;
        // Tries candidates in array order and stops at the first non-null intent. An empty array
        // skips the loop and returns null.
        for (String intentStr : intentStrings) {
            intent = intentResolver.createLaunchIntent(context, intentStr);
            if (intent != null) {
                break;
            }
        }
        return intent;
    }

    private String resolveActivityName(Intent intent) {
        String actName = null;

        if (intent != null) {
            // When no activity info is found, a fixed placeholder text is returned instead of
            // null. loadIcon then stores an icon under that placeholder key, and each later
            // unresolved category overwrites it.
            ActivityInfo act = intentResolver.resolveActivityInfo(intent, 1);
            if (act == null) {
                actName = "no this intent activity";
            } else if (AndroidUtils.isSystemApp(context, act.packageName)) {
                LogUtils.debugWithTag(logTag, act.name);
                actName = act.name;
            }
        }
        return actName;
    }


}
