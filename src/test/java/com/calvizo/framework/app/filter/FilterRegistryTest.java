package com.calvizo.framework.app.filter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.IntentFilter;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.app.TestApps;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.launcher.data.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FilterRegistryTest {

    private static final String[] PACKAGES = {
            "com.amazon.mShop.android.shopping", // shop
            "com.paypal.android.p2pmobile",      // finance
            "com.twitter.android",               // social feed
            "com.instagram.android",             // social share
            "com.facebook.orca",                 // social chat
            "com.whatsapp",                      // messaging
            "com.google.android.youtube",        // video
            "com.google.android.apps.youtube.kids", // family
            "com.example.sms",                   // default SMS app, no category
            "com.android.settings",              // system
    };

    private AppDataSource apps;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : PACKAGES) {
            boolean system = pkg.startsWith("com.android.");
            if (pkg.equals("com.example.sms")) {
                IntentFilter sms = TestApps.filter("android.intent.action.VIEW", null);
                sms.addDataScheme("sms");
                TestApps.install(app, pkg, pkg, false, 1, sms);
            } else {
                TestApps.install(app, pkg, pkg, system, 1);
            }
        }
        apps = (AppDataSource) ((BaseApplication) app).getServiceManager().getService(3);
    }

    private static final String SHOP = "com.amazon.mShop.android.shopping";
    private static final String FINANCE = "com.paypal.android.p2pmobile";
    private static final String FEED = "com.twitter.android";
    private static final String SHARE = "com.instagram.android";
    private static final String CHAT = "com.facebook.orca";
    private static final String MESSAGING = "com.whatsapp";
    private static final String SMS = "com.example.sms";
    private static final String SETTINGS = "com.android.settings";

    private List<String> excluded(int group) {
        TreeSet<String> packages = new TreeSet<String>();
        for (AppInfo app : apps.getDefaultHiddenApps(group))
            packages.add(app.packageName);
        return new ArrayList<String>(packages);
    }

    private static List<String> sorted(String... packages) {
        return new ArrayList<String>(new TreeSet<String>(Arrays.asList(packages)));
    }

    @Test
    public void eachRoleKeepsAndDropsAppsByItsFilter() {
        // guest: shop, finance, messaging, the social apps, the default SMS app and settings
        assertEquals(sorted(SHOP, FINANCE, MESSAGING, FEED, SHARE, CHAT, SMS, SETTINGS), excluded(0));
        // myself: no package is excluded, not even settings
        assertEquals(sorted(), excluded(1));
        // lover (2, 3, 20): shop, feed and the social group, but not finance
        assertEquals(sorted(SHOP, FEED, SHARE, CHAT, SETTINGS), excluded(20));
        assertEquals(excluded(20), excluded(3));
        // media, friend and colleague add finance; chat is already in the group
        assertEquals(sorted(SHOP, FINANCE, FEED, SHARE, CHAT, SETTINGS), excluded(4));
        assertEquals(excluded(4), excluded(30));
        assertEquals(excluded(4), excluded(40));
        // public: social apps, shop and finance, but settings stays
        assertEquals(sorted(SHOP, FINANCE, FEED, SHARE, CHAT), excluded(9));
        // privacy: shop, finance, social, settings
        assertEquals(sorted(SHOP, FINANCE, FEED, SHARE, CHAT, SETTINGS), excluded(99));
        // an unknown group excludes nothing
        assertEquals(sorted(), excluded(77));
    }

    @Test
    public void managedProfileLetsOnlySystemAndFamilyAppsThrough() {
        ArrayList<String> kept = new ArrayList<String>();
        for (AppInfo app : apps.getAppsByRole(5))
            kept.add(app.packageName);
        // settings is a system app, but the base filter drops it before the whitelist
        assertEquals(Arrays.asList("com.google.android.apps.youtube.kids"), kept);
    }
}
