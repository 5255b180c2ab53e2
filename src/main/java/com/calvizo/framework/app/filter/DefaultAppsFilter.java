/*
 * Combines the base exclusion lists with category matchers 256, 512, 4096, 2064384 and 524288,
 * tried in that order. It also excludes whichever activities handle messaging, email and the app
 * market. Those components are found once, during construction, by parsing intent URIs and asking
 * the launch helper which activity resolves each one. For each kind the URIs are tried in order
 * and the first that resolves wins. A kind with no handler adds nothing.
 */
package com.calvizo.framework.app.filter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.calvizo.framework.app.AppLaunchHelper;
import com.calvizo.framework.app.LabelResolver;
import com.calvizo.framework.app.category.CategoryManager;
import com.calvizo.framework.app.category.CategoryMatcher;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * DefaultAppsFilter excludes apps that match any of its categories,
 * as well as the default messaging, email and market apps.
 */
final class DefaultAppsFilter
    extends BaseComponentFilter
{

    public DefaultAppsFilter(
            Context context,
            CategoryManager appConfig,
            LabelResolver packageResolver,
            AppLaunchHelper activityResolver) {
        super(context,appConfig,packageResolver,activityResolver);
    }

    /*
     * Filter support
     */

    @Override
    public boolean isExcluded(ComponentName cn) {
        boolean result = super.isExcluded(cn);
        if (result == true)
            return result;
        // An empty resolved name skips all five matchers, leaving only the base lists.
        String packageName = packageResolver.resolve(cn.getPackageName());
        if (TextUtils.isEmpty(packageName))
            return result;

        CategoryMatcher matcher = appConfig.getMatcher(256);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        matcher = appConfig.getMatcher(512);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        matcher = appConfig.getMatcher(4096);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        matcher = appConfig.getMatcher(2064384);
        if (matcher != null) {
            result = matcher.matches(packageName);
            if (result == true)
                return result;
        }

        // Reaching this point means every earlier matcher was missing or false, so the result is
        // false if this matcher is missing too.
        matcher = appConfig.getMatcher(524288);
        if (matcher != null)
            return matcher.matches(packageName);

        return result;
    }

    /*
     * ComponentFilter support
     */

    @Override
    protected void addDefaultComponents(ArrayList<ComponentName> dst) {
        // Runs inside the base constructor, so handlers are resolved once per filter instance, and
        // later changes of default app go unseen until a new filter is built. The finds come
        // before the super call so that its sort covers them.
        ComponentName c;

        // Messaging
        c = messagingComponent();
        if (c != null)
            dst.add(c);

        // Email
        c = emailComponent();
        if (c != null)
            dst.add(c);

        // Market
        c = marketComponent();
        if (c != null)
            dst.add(c);
        super.addDefaultComponents(dst);
    }

    private ComponentName messagingComponent() {
        // The category intent URI is tried first. The plain scheme URIs are fallbacks, which
        // parseUri turns into view intents carrying that data.
        String[] uris = {
                "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MESSAGING;end",
                "sms:", "smsto:", "mms:", "mmsto:" };
        return resolveFirst(uris,1);
    }

    private ComponentName emailComponent() {
        String[] uris = {
                "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_EMAIL;end",
                "mailto:"};
        return resolveFirst(uris,1);
    }

    private ComponentName marketComponent() {
        String [] uris = {
                "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MARKET;end",
                "market://details?id=com.android.launcher"};
        return resolveFirst(uris,1);
    }

    /**
     * Returns null when no URI resolves or the array is empty. The flags are passed unchanged to
     * every resolveUri call.
     */
    private ComponentName resolveFirst(String[] uris, int flags) {
        ComponentName c = null;
        for (String uri : uris) {
            c  = resolveUri(uri,flags);
            if (c != null)
                break;
        }
        return c;
    }

    private ComponentName resolveUri(String uri, int flags) {
        ComponentName c = null;
        Intent i;
        try {
            // The 0 here is parseUri's parsing flags, separate from the resolution flags used
            // below. A malformed URI is logged under the subclass tag and yields null, so that
            // candidate is simply skipped.
            i = Intent.parseUri(uri,0);
            if (i == null)
                return c;
        } catch (URISyntaxException e) {
            Log.w(tag,e.getMessage());
            return c;
        }
        ActivityInfo a = activityResolver.resolveActivityInfo(i, flags);
        if (a != null)
            c = new ComponentName(a.packageName, a.name);
        return c;
    }

}
