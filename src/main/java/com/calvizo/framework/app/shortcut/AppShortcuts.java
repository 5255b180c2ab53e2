/*
 * Holds static lookup tables for twenty built-in app categories, such as video, contacts, dialer
 * and clock. allIntents, iconResIds and keywords are parallel arrays: one index selects a
 * category's candidate launch strings, its bundled icon and its search words. All three must
 * therefore keep the same order and length. Each candidate array is ordered by preference, and
 * ShortcutResolver keeps the first string that yields a launch intent. Entries are Android intent
 * URIs ("#Intent;...;end"), which may carry only a MIME type, or plain scheme URIs such as
 * "mailto:".
 */
package com.calvizo.framework.app.shortcut;

import com.calvizo.launcher.R;

/**
 * Has only static final fields, but final fixes the array references and not their contents, so
 * writing an element changes it for every reader.
 */
public class AppShortcuts {

    public static final String[] videoIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.samsung.everglades.video/com.samsung.everglades.video.VideoMain;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.samsung.android.video/com.samsung.android.video.list.activity.VideoList;end",
            "#Intent;type=video/*;end",
    };
    /**
     * Index 1. It starts with the platform APP_CONTACTS category, then tries two contacts list
     * actions, and ends with a bare SEARCH action as the loosest match.
     */
    public static final String[] contactsIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_CONTACTS;end",
            "#Intent;action=com.android.contacts.action.LIST_DEFAULT;category=android.intent.category.TAB;end",
            "#Intent;action=com.android.contacts.action.LIST_CONTACTS;category=android.intent.category.TAB;end",
            "#Intent;action=android.intent.action.SEARCH;end",
    };
    /**
     * Index 2. Both entries set only an action, with no category or component, so they match
     * whatever activity handles that action.
     */
    public static final String[] cameraIntents = {
            "#Intent;action=android.media.action.STILL_IMAGE_CAMERA;end",
            "#Intent;action=android.intent.action.CAMERA_BUTTON;end",
    };
    public static final String[] galleryIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_GALLERY;end",
            "#Intent;type=image/*;end",
    };
    /**
     * Index 4 has a single candidate. If it yields no intent, getIntent returns null for this
     * category and loadIcon registers no icon for it.
     */
    public static final String[] calendarIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_CALENDAR;end",
    };
    /**
     * Index 5. The category-based entry is preferred over the MUSIC_PLAYER action.
     */
    public static final String[] musicIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MUSIC;end",
            "#Intent;action=android.intent.action.MUSIC_PLAYER;end",
    };
    /**
     * Index 6, with a single APP_BROWSER candidate.
     */
    public static final String[] browserIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_BROWSER;end",
    };
    /**
     * Index 7. "tel:123" shares a source line with the DIAL entry but is its own element, so this
     * category has four candidates. They are tried in this order: explicit component, DIAL action,
     * tel: URI, CALL_BUTTON action.
     */
    public static final String[] dialerIntents = {
            "#Intent;action=android.intent.action.MAIN;component=com.android.contacts/.activities.DialtactsActivity;end",
            "#Intent;action=android.intent.action.DIAL;end", "tel:123",
            "#Intent;action=android.intent.action.CALL_BUTTON;end",
    };
    /**
     * Index 8 has six candidates: an explicit component, the APP_MESSAGING category, and then four
     * bare scheme URIs that name no recipient.
     */
    public static final String[] messagingIntents = {
            "#Intent;action=android.intent.action.MAIN;component=com.android.contacts/com.android.mms.ui.ConversationList;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MESSAGING;end",
            "sms:", "smsto:", "mms:", "mmsto:",
    };
    /**
     * Index 9. "mailto:" is a scheme-only URI, reached only when the APP_EMAIL category entry
     * yields no intent.
     */
    public static final String[] emailIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_EMAIL;end",
            "mailto:",
    };
    /**
     * Index 10. The category entry comes before the explicit maps component.
     */
    public static final String[] mapsIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MAPS;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.google.android.apps.maps/com.google.android.maps.MapsActivity;end",
    };
    /**
     * Index 11. The last entry is a store details URI, tried only after both activity-based
     * candidates give no intent.
     */
    public static final String[] marketIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_MARKET;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.samsungapps/com.sec.android.app.samsungapps.SamsungAppsMainActivity;end",
            "market://details?id=com.android.launcher",
    };
    /**
     * Index 12. Three explicit calculator components follow the APP_CALCULATOR category. The
     * missing trailing comma after the last element changes nothing in Java.
     */
    public static final String[] calculatorIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.APP_CALCULATOR;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.calculator2/com.android.calculator2.Calculator;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.google.android.calculator/com.android.calculator2.Calculator;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.popupcalculator/com.sec.android.app.popupcalculator.Calculator;end"
    };
    /**
     * Index 13 holds twelve explicit clock launcher components. When more than one of them yields
     * an intent, the earliest in this list wins.
     */
    public static final String[] clockIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.alarmclock/com.android.alarmclock.AlarmClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.htc.android.worldclock/com.htc.android.worldclock.WorldClockTabControl;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.deskclock/com.android.deskclock.AlarmsMainActivity;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.google.android.deskclock/com.android.deskclock.AlarmsMainActivity;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.deskclock/com.android.deskclock.DeskClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.google.android.deskclock/com.android.deskclock.DeskClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.google.android.deskclock/com.android.alarmclock.AlarmClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.motorola.blur.alarmclock/com.motorola.blur.alarmclock.AlarmClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.clockpackage/com.sec.android.app.clockpackage.ClockPackage;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sonyericsson.organizer/com.sonyericsson.organizer.Organizer;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sonyericsson.organizer/com.sonyericsson.organizer.Organizer_WorldClock;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.asus.deskclock/com.asus.deskclock.DeskClock;end",
    };
    public static final String[] fileManagerIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.huawei.hidisk/com.huawei.hidisk.filemanager.FileManager;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.myfiles/com.sec.android.app.myfiles.MainActivity;end",
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.myfiles/com.sec.android.app.myfiles.common.MainActivity;end",
            "#Intent;type=file/*;end",
    };
    /**
     * Indexes 15 to 19 each hold a single explicit component. Each of those categories therefore
     * resolves only if its one exact activity produces an intent.
     */
    public static final String[] settingsIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.settings/com.android.settings.Settings;end",
    };
    public static final String[] memoIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.samsung.android.app.memo/com.samsung.android.app.memo.Main;end",
    };
    public static final String[] recorderIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.sec.android.app.voicerecorder/com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;end",
    };
    public static final String[] downloadsIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.providers.downloads.ui/com.android.providers.downloads.ui.DownloadList;end",
    };
    public static final String[] weatherIntents = {
            "#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.android.weather/com.android.weather.WeatherActivity;end",
    };

    /**
     * Master table indexed by category position and read by ShortcutResolver.getIntent and
     * loadDrawables. It has twenty rows, indexes 0 to 19. Inserting or reordering a row here needs
     * the same change in iconResIds and keywords; otherwise icons and search words attach to the
     * wrong category.
     */
    public static final String[][] allIntents = {
            videoIntents,
            contactsIntents,
            cameraIntents,
            galleryIntents,
            calendarIntents,
            musicIntents,
            browserIntents,
            dialerIntents,
            messagingIntents,
            emailIntents,
            mapsIntents,
            marketIntents,
            calculatorIntents,
            clockIntents,
            fileManagerIntents,
            settingsIntents,
            memoIntents,
            recorderIntents,
            downloadsIntents,
            weatherIntents
    };

    /**
     * Icon for the allIntents row at the same index. ShortcutResolver.loadDrawables loops over
     * this array's length and reads allIntents and keywords with that index, so both must be at
     * least this long or loading throws ArrayIndexOutOfBoundsException. For example, index 7 pairs
     * dialerIntents with the dial icon.
     */
    public static final int[] iconResIds = {
            R.drawable.app_com_android_video,       // video
            R.drawable.app_com_android_contacts,    // contacts
            R.drawable.app_com_android_camera,      // camera
            R.drawable.app_com_android_gallery,     // gallery
            R.drawable.app_com_android_calendar,    // calendar
            R.drawable.app_com_android_music,       // music
            R.drawable.app_com_android_browser,     // browser
            R.drawable.app_com_android_dial,        // dial
            R.drawable.app_com_android_message,     // messaging
            R.drawable.app_com_android_email,       // email
            R.drawable.app_com_android_map,         // maps
            R.drawable.app_com_android_appstore,    // market
            R.drawable.app_com_android_calculator,  // calculator
            R.drawable.app_com_android_deskclock,   // clock
            R.drawable.app_com_android_documentsmanager, // filemanager
            R.drawable.app_com_android_settings,    // settings
            R.drawable.app_com_android_note,        // memo
            R.drawable.app_com_android_recorder,    // recorder
            R.drawable.app_com_android_downloads,   // downloads
            R.drawable.app_com_android_weather,     // weather
    };

    /**
     * Search words per category, aligned with allIntents. A row may hold several synonyms; index
     * 7, for example, pairs "dial" with "call". ShortcutResolver copies each row into
     * keywordsByIndex under the same index.
     */
    public static final String[][] keywords = {
        {"video"},
        {"contact"},
        {"camera"},
        {"gallery"},
        {"calendar"},
        {"music"},
        {"browser"},
        {"dial", "call"},
        {"messaging"},
        {"email"},
        {"maps"},
        {"market", "appsstore"},
        {"calculator"},
        {"clock"},
        {"file", "filemanager", "documentmanager"},
        {"settings"},
        {"memo", "note", "notebook"},
        {"recorder", "voicerecorder", "soundrecorder"},
        {"download"},
        {"weather"},
    };
}
