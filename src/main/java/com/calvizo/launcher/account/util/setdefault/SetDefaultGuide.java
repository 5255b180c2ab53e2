/*
 * Guides the user toward making this app the default home app by drawing hint overlays over the
 * system chooser. A shared instance is given a context and an activity. When that activity's first
 * layout completes, onGlobalLayout hides the activity, starts the resolver intent (or a home
 * intent), and searches the activity's decor view for three things: the app's list row, the
 * "always" control and an allow button. Each one found goes into a fixed slot of the tips array.
 * Filled slots are then drawn through WindowManager, either as one top bar or as one stacked
 * overlay per slot, with staggered fade-ins. openSettingsActivity then schedules cleanup, in which
 * a handler message runs clearOverlays to remove every overlay and empty the slots.
 */
package com.calvizo.launcher.account.util.setdefault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.account.util.setdefault.ui.AnimationHelper;
import com.calvizo.launcher.account.util.setdefault.ui.WindowHelper;
import com.calvizo.launcher.account.util.setdefault.resolver.LauncherHelper;

public class  SetDefaultGuide implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Each pair is a view id name and the package to resolve it in. findAllowButton uses the first
     * pair that resolves to a view present in the searched tree.
     */
    private final static String[][] allowButtonIds = {
            {"allow_button", "com.lge"},
            {"allow_button", "android"},
    };

    /**
     * Each pair is an "always use" control id name and the package to resolve it in.
     * findAlwaysButton tries the pairs in this order. A later match can replace an earlier one
     * unless the select-bar case ends the loop.
     */
    private final static String[][] alwaysButtonIds = {
            {"oppo_resolver_checkbox_option", "oppo"},
            {"always_option", "android.miui"},
            {"select_bar_cb", "android"},
            {"alwaysUse", "com.lge"},
            {"alwaysUse", "android"},
            {"amigo_button_always", "amigo"},
            {"button_always", "android"},
            {"mz_alwaysUse", "flyme"},
            {"mz_alwaysUse", "android"},
            {"nubia_button_always", "nubia"},
            {"romui_v2_button_always", "lenovo"},
            {"v5_always_option", "miui"},
    };

    /**
     * When true and the app is not yet default, checkDefaultAndShowTips draws a single top bar
     * instead of per-target step overlays.
     */
    public static boolean useTopTips = false;

    /**
     * One hint: the view to point at (null for hints shown only in the top bar), the text shown
     * with it, and flags that choose its wording and icon.
     */
    class GuideTarget {
        private View targetView;
        private CharSequence label;
        private boolean appTarget = false;
        private boolean checkTarget = false;
        private boolean homeTarget = false;

        public GuideTarget(View view) {
            this(view, getViewText(view));
        }

        public GuideTarget(View target, CharSequence label) {
            this.targetView = target;
            this.label = label;
        }

        /**
         * App plus check gives the "select" wording, check alone gives "check", and every other
         * combination gives "touch".
         */
        public int getTextResId() {
            int id = R.string.set_default_lead_in_touch;
            if (appTarget && checkTarget) {
                id = R.string.set_default_lead_in_select;
            } else if (checkTarget) {
                id = R.string.set_default_lead_in_check;
            }
            return id;
        }

        /**
         * Icon priority is app, then check, then home key, with touch as the default. For example,
         * a target with both appTarget and checkTarget set gets the app icon.
         */
        public int getIconResId() {
            int id = R.drawable.resolver_guide_touch;
            if (appTarget) {
                id = R.drawable.app_com_blabla_launcher;
            } else if (checkTarget) {
                id = R.drawable.resolver_guide_check;
            } else if (homeTarget) {
                id = R.drawable.resolver_guide_homekey;
            }
            return id;
        }

    }

    private static SetDefaultGuide instance = null;

    /**
     * Creates the shared instance on first use. Every non-null context replaces both stored
     * contexts, while a null one keeps whatever was stored before.
     */
    public static SetDefaultGuide getInstance(Context context) {
        if (instance == null) {
            instance = new SetDefaultGuide();
        }
        if (context != null) {
            instance.appContext = context.getApplicationContext();
            instance.hostContext = context;
        }
        return instance;
    }

    /**
     * Leaves the stored contexts untouched, so an earlier getInstance with a context or
     * setActivity must already have set them.
     */
    public static SetDefaultGuide getDefaultInstance() {
        return getInstance(null);
    }

    private Context appContext = null;
    private Context hostContext = null;

    private Activity activity = null;


    /**
     * Slots by role in the chooser scan: 0 is a checkbox "always" control, 1 the app's row, 2 a
     * non-checkbox "always" button, and 3 the allow button. The renderers skip null slots and
     * number the rest in slot order.
     */
    private GuideTarget[] tips = new GuideTarget[4];
    /**
     * Windows added through WindowManager, indexed by display position. clearOverlays removes each
     * non-null entry.
     */
    private View[] overlayViews = new View[4];
    /**
     * Both message codes clear the overlays: 1 is the code handed to the foreground watcher, and 2
     * is the five-second timeout. The handler binds to the looper of the thread that constructs
     * the instance.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clearOverlays();
                    break;
                case 2:
                    clearOverlays();
                    break;
            }
            return true;
        }

    });

    private void addTipForLabel(View parent, String label) {
        findLabelView(parent, label, 0);
    }

    // Searches the view tree for the text view showing the label and records its list row as a tip target
    private boolean findLabelView(View targetView, String label, int depth) {
        Rect r = new Rect();
        // Depth-first search: each child is tested before its own subtree, and the first match
        // ends the whole search through the true return.
        for (int i = 0; i < ((ViewGroup) targetView).getChildCount(); i++) {
            final View child = ((ViewGroup) targetView).getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (label.equals(textView.getText())) {
                    View itemView = child;
                    // Climbs from the matching text view to the direct child of the list, so the
                    // whole row becomes the target.
                    while (!(itemView.getParent() instanceof AbsListView)) {
                        // The climb stops when the parent is missing, is the view root, or the SDK
                        // is ICE_CREAM_SANDWICH or older. In those cases the nearest LinearLayout
                        // at or above the text view is used instead.
                        if (itemView.getParent() != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH && !(itemView.getParent() instanceof ViewRootImpl)) {
                            itemView = (View) itemView.getParent();
                        } else {
                            View rowView = child;
                            while (!(rowView instanceof LinearLayout)) {
                                rowView = (View) rowView.getParent();
                            }
                            tips[1] = new GuideTarget(rowView, label);
                            tips[1].appTarget = true;
                            return true;
                        }
                    }
                    tips[1] = new GuideTarget(itemView, label);
                    tips[1].appTarget = true;
                    return true;
                }
            }
            child.getGlobalVisibleRect(r);
            if (child instanceof ViewGroup) {
                if (findLabelView(child, label, depth + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty string for non-TextView views and for null text, so a label is never null.
     */
    private CharSequence getViewText(View view) {
        CharSequence label = null;
        if (view instanceof TextView) {
            TextView msg = (TextView) view;
            label = msg.getText();
        }
        return label == null ? "" : label;
    }

    public SetDefaultGuide() {
    }

    @Override
    @TargetApi(16)
    public void onGlobalLayout() {
        Window window = activity.getWindow();
        View root = window.getDecorView();
        ViewTreeObserver vto = root.getViewTreeObserver();
        // Removing the listener first makes this run once, so later layout passes do not start the
        // chooser again.
        vto.removeOnGlobalLayoutListener(this);
        // Hides this activity's own content so that only the started activity and the overlays are
        // visible.
        root.setVisibility(View.GONE);
        try {
            // If starting the resolver intent throws SecurityException, a home intent is started
            // instead. Either way the tips are searched in this activity's decor view, and the
            // finally block finishes the activity even when another exception escapes.
            activity.getApplicationContext().startActivity(LauncherHelper.getResolverIntent(activity));
            getInstance(activity.getApplicationContext()).checkDefaultAndShowTips(root);
        } catch (SecurityException e) {
            activity.getApplicationContext().startActivity(LauncherHelper.createHomeIntent());
            getInstance(activity.getApplicationContext()).checkDefaultAndShowTips(root);
        } finally {
            activity.finish();
        }
    }

    /**
     * Requires appContext to be set. It also resets tips to four empty slots so the next scan
     * starts from nothing.
     */
    public void clearOverlays() {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        for (int i = 0; i < overlayViews.length; i++) {
            View view = overlayViews[i];
            if (view != null) {
                WindowHelper.removeOverlay(wm, view);
                overlayViews[i] = null;
            }
        }
        tips = new GuideTarget[4];
    }

    private void bindStepHeader(View header, int drawableRes, int stringRes, CharSequence label) {
        TextView titleView = (TextView) header.findViewById(R.id.resolver_guid_title);
        // The step string is used as a format pattern with the label as its argument, and the step
        // icon is drawn left of the text.
        titleView.setText(String.format(appContext.getResources().getString(stringRes), label));
        titleView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
        // Fills the contexts from the activity only when none are stored yet; in that case both
        // hold the application context.
        if (appContext == null && activity != null) {
            appContext = activity.getApplicationContext();
            hostContext = appContext;
        }
    }

    @SuppressLint("InflateParams")
    private void showStepOverlay(View target, CharSequence label, int index) {
        Rect r = new Rect();
        int headerBarHeight = (int) appContext.getResources().getDimension(R.dimen.resolver_guide_header);
        int boardHeight = (int) appContext.getResources().getDimension(R.dimen.resolver_guide_board);
        target.getGlobalVisibleRect(r);
        int[] xy = new int[2];
        target.getLocationOnScreen(xy);
        // Left and top come from the on-screen position, width and height from the visible rect,
        // and the top is shifted by board height minus header height. For example, a target at (0,
        // 500) with a 720x120 visible area, header 60 and board 40 gives (0, 480, 720, 620).
        r.set(xy[0], xy[1] - headerBarHeight + boardHeight, xy[0] + r.width(), xy[1] + r.height());
        Log.d(getClass().getSimpleName(), r.toString());
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.resolver_guide_tips_step, null);
        // A step title is bound here only for display positions 0 to 2.
        if (index == 0) {
            bindStepHeader(header, R.drawable.resolver_guide_step1, R.string.set_default_lead_in_step1, label);
        } else if (index == 1) {
            bindStepHeader(header, R.drawable.resolver_guide_step2, R.string.set_default_lead_in_step2, label);
        } else if (index == 2) {
            bindStepHeader(header, R.drawable.resolver_guide_step3, R.string.set_default_lead_in_step3, label);
        }
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // Stored before the window is added so clearOverlays can find and remove it later.
        overlayViews[index] = header;
        WindowHelper.addOverlay(wm, header, r);
        // Each fade lasts 900 ms and starts 900 ms after the previous position: 0 starts at 1000
        // ms, 1 at 1900 ms and 2 at 2800 ms.
        AnimationHelper.fadeIn(header.findViewById(R.id.resolver_guid_title), 900, 1000 + index * 900);
        AnimationHelper.fadeIn(header.findViewById(R.id.resolver_guide_bg), 900, 1000 + index * 900);
        Log.d(getClass().getSimpleName(), r.toString());
    }

    /**
     * Fills slot 3 with the first allow button found. If none is found, the slot keeps its
     * previous value.
     */
    private void findAllowButton(View root) {
        Resources resources = appContext.getResources();
        for (int i = 0; i < allowButtonIds.length; i++) {
            // getIdentifier returns 0 when the id is not defined in that package, so the resId
            // check skips layouts that lack it.
            int resId = resources.getIdentifier(allowButtonIds[i][0], "id", allowButtonIds[i][1]);
            if (resId > 0) {
                View button = root.findViewById(resId);
                if (button != null) {
                    tips[3] = new GuideTarget(button);
                    break;
                }
            }
        }
    }

    private void findAlwaysButton(View root) {
        Resources resources = appContext.getResources();
        for (int i = 0; i < alwaysButtonIds.length; i++) {
            int resId = resources.getIdentifier(alwaysButtonIds[i][0], "id", alwaysButtonIds[i][1]);
            if (resId > 0) {
                View button = root.findViewById(resId);
                // On Samsung devices, an id that resolves but has no view falls back to the
                // platform "button2" id.
                if (button == null && Build.BRAND.equalsIgnoreCase("Samsung")) {
                    int id = appContext.getResources().getIdentifier("button2", "id", "android");
                    button = root.findViewById(id);
                }
                if (button != null) {
                    if (button instanceof CheckBox) {
                        // An already checked checkbox ends the whole search and adds no "always"
                        // tip at all.
                        if (((CheckBox) button).isChecked()) {
                            return;
                        }
                    }
                    GuideTarget target = new GuideTarget(button);
                    // A checkbox goes in slot 0, ahead of the app row. A plain button goes in slot
                    // 2, after the row, and switches the row's wording to "select".
                    if (button instanceof CheckBox) {
                        target.checkTarget = true;
                        tips[0] = target;
                    } else {
                        tips[2] = target;
                        if (tips[1] != null) {
                            tips[1].checkTarget = true;
                        }
                    }
                    // resolver layouts with a select bar: point at the bar row and use its title
                    if (resources.getIdentifier("select_bar_cb", "id", "android") > 0) {
                        target.targetView = (View) button.getParent();
                        int labelId = resources.getIdentifier("select_bar_title", "id", "android");
                        View labelView = root.findViewById(labelId);
                        if (labelView != null) {
                            target.label = ((TextView) labelView).getText();
                        }
                        // The test above only checks whether the platform defines the select-bar
                        // id, not which entry matched. Without this break, later matching entries
                        // overwrite slot 0 or 2.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds two top-bar hints without target views: the app name with "select" wording, then the
     * change text. It then opens the platform's preferred-apps settings screen and schedules
     * cleanup.
     */
    public void showChangeDefaultTips() {
        Resources resources = appContext.getResources();
        tips[0] = new GuideTarget(null, resources.getText(R.string.application_name));
        tips[0].appTarget = true;
        tips[0].checkTarget = true;
        tips[1] = new GuideTarget(null, resources.getText(R.string.set_default_lead_in_change));
        showTopTips(tips);
        openSettingsActivity("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
    }

    /**
     * Same as showChangeDefaultTips, but the second hint uses the home text with the home-key
     * icon, and the home settings screen is opened.
     */
    public void showHomeDefaultTips() {
        Resources resources = appContext.getResources();
        tips[0] = new GuideTarget(null, resources.getText(R.string.application_name));
        tips[0].appTarget = true;
        tips[0].checkTarget = true;
        tips[1] = new GuideTarget(null, resources.getText(R.string.set_default_lead_in_home));
        tips[1].homeTarget = true;
        showTopTips(tips);
        openSettingsActivity("com.android.settings", "com.android.settings.Settings$HomeSettingsActivity");
    }

    /**
     * The app row is recorded before the "always" search so that a button match can mark it
     * checkTarget. The last call passes a component built from package "android" and the
     * activity's superclass name to the cleanup scheduling.
     */
    public void checkDefaultAndShowTips(View root) {
        boolean isDefault = LauncherHelper.ensureDefaultLauncher(appContext);
        if (!isDefault) {
            // Only a non-default app looks for its own row in the list.
            addTipForLabel(root, root.getResources().getString(R.string.application_name));
        }
        findAlwaysButton(root);
        findAllowButton(root);
        if (useTopTips && !isDefault) {
            showTopTips(tips);
        } else {
            showStepTips(tips);
        }
        openSettingsActivity("android", activity.getClass().getSuperclass().getName());
    }

    /**
     * Display positions count only non-null slots, so with slots 1 and 2 filled they show as
     * positions 0 and 1. Each non-null entry must have a target view.
     */
    public void showStepTips(GuideTarget[] pairs) {
        int index = 0;
        for (int i = 0; i < pairs.length; i++) {
            GuideTarget pair = pairs[i];
            if (pair != null) {
                Log.d("showStepTips", pair.targetView.getClass().toString());
                showStepOverlay((View) pair.targetView, pair.label, index++);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showTopTips(GuideTarget[] pairs) {
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View bar = inflater.inflate(R.layout.resolver_guide_tips_top, null);
        int index = 0;
        for (int i = 0; i < pairs.length; i++) {
            GuideTarget pair = pairs[i];
            if (pair != null) {
                index++;
                Resources resources = appContext.getResources();
                // Bar rows are named by 1-based display position. For example, the second non-null
                // tip fills resolver_guide_top_tips2 with the resolver_guide_step2 image, and a
                // row id missing from the layout is skipped.
                int id = resources.getIdentifier("resolver_guide_top_tips" + index, "id", appContext.getPackageName());
                int drawable = resources.getIdentifier("resolver_guide_step" + index, "drawable", appContext.getPackageName());
                View tips = bar.findViewById(id);
                if (tips != null) {
                    ((ImageView) tips.findViewById(R.id.index)).setImageResource(drawable);
                    ((TextView) tips.findViewById(R.id.action)).setText(pair.getTextResId());
                    ((ImageView) tips.findViewById(R.id.icon)).setImageResource(pair.getIconResId());
                    ((TextView) tips.findViewById(R.id.object)).setText(pair.label);
                    tips.setVisibility(View.VISIBLE);
                    // Each row starts fading in 1000 ms plus 900 ms for every earlier row.
                    AnimationHelper.fadeIn(tips, 900, 1000 + (index - 1) * 900);
                }
            }
        }
        // The bar is added only when at least one tip existed. It takes overlay slot 0 and spans
        // the full width at the guide height.
        if (index > 0) {
            overlayViews[0] = bar;
            WindowHelper.addOverlay(wm, bar, WindowManager.LayoutParams.MATCH_PARENT,
                    appContext.getResources().getDimensionPixelSize(R.dimen.resolver_guide_height));
        }
    }

    private void openSettingsActivity(String pkg, String clazz) {
        // With a multi-process watcher, the component, the handler and code 1 are passed to the
        // watcher. Otherwise message 2 clears the overlays after 5000 ms.
        boolean isMulti = com.calvizo.launcher.account.util.setdefault.task.ForegroundWatcher.getInstance(appContext).isMultiProcess();
        if (isMulti) {
            com.calvizo.launcher.account.util.setdefault.task.ForegroundWatcher.getInstance(appContext)
                    .addComponent(new ComponentName(pkg, clazz))
                    .start(handler, 1);
        } else {
            handler.sendEmptyMessageDelayed(2, 5000);
        }
    }

}
