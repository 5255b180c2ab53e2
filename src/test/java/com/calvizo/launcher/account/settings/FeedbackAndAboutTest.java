/*
 * Exercises the feedback form, the rate dialog, the security mailbox with its account permission,
 * and the about, policy and terms pages under Robolectric. Each test gets a fresh SettingsScreens,
 * which supplies the application, opens the settings hub and settles pending work. Each test also
 * gets a FeedbackServer on a port the system picks, and setUp writes that server's URL into the
 * PrivacyManager so submitted feedback reaches it. tearDown closes the screens and stops the
 * server. Assertions read results through the server's received list, toasts, GlobalPrefs, started
 * intents and shown dialogs.
 */
package com.calvizo.launcher.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calvizo.feedbackserver.FeedbackServer;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.privacy.PrivacyManager;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.FeedBackActivity;
import com.calvizo.launcher.activity.LauncherSettingsActivity;
import com.calvizo.launcher.util.DeviceInfo;
import com.calvizo.launcher.util.DialogUtils;
import com.calvizo.launcher.util.GlobalPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * Feedback, rating, the security mailbox and about, from the settings hub and from the feedback
 * prompt's form. Feedback goes to the feedback server stand-in, started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndAboutTest {

    /**
     * Made again by setUp for each test; the application comes from it.
     */
    private SettingsScreens screens;
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        screens = new SettingsScreens();
        app = screens.app;
        // Port 0 leaves the choice of a free port to the system, so repeated runs don't need a
        // fixed one.
        server = FeedbackServer.start(0, null);
        // The service registered under 11 is cast to PrivacyManager. Its private feedbackServerUrl
        // field is set by name, so a renamed field makes every test fail in setup.
        PrivacyManager privacy = (PrivacyManager) ((BaseApplication) app).getServiceManager().getService(11);
        ReflectionHelpers.setField(privacy, "feedbackServerUrl", server.getUrl());
    }

    @After
    public void tearDown() {
        screens.close();
        server.stop();
    }

    private void settle() {
        screens.settle();
    }

    private void addAccount(String email) {
        // The permission is granted before the account is added so that reads of the account list
        // are permitted in the test that follows.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account(email, "com.google"));
    }

    /**
     * The fragment currently shown in the given container, or null if there is none.
     */
    private static Fragment top(android.support.v4.app.FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The settings hub, opened from the home screen's settings button; fragments wait for focus. */
    private LauncherSettingsActivity startSettings() {
        return screens.openSettings();
    }

    private void open(LauncherSettingsActivity settings, int row) {
        screens.click(settings, row);
    }

    // Suggestions, the submit rule, sending to the feedback server, the kept email.
    @Test
    public void formSendsToServerKeepsEmailAndThanks() {
        addAccount("owner@example.com");
        FeedBackActivity form = screens.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
        AutoCompleteTextView email = (AutoCompleteTextView) form.findViewById(R.id.et_email);
        EditText advice = (EditText) form.findViewById(R.id.et_advice);
        View submit = form.findViewById(R.id.btn_submit_advice);
        // The form prefills the device account's address and offers it as the first suggestion,
        // while submit stays off until advice is typed.
        assertEquals("owner@example.com", email.getText().toString());
        assertEquals("owner@example.com", email.getAdapter().getItem(0));
        assertFalse(submit.isEnabled());

        // The submit rule, traced step by step: blank advice keeps it off and real text turns it
        // on. The incomplete address turns it off again, and the mixed-case address is accepted
        // just like the lower-case one.
        advice.setText("   ");
        assertFalse(submit.isEnabled());
        advice.setText("Folders please");
        assertTrue(submit.isEnabled());
        email.setText("me@example");
        assertFalse(submit.isEnabled());
        email.setText("Me@Example.org");
        assertTrue(submit.isEnabled());
        email.setText("me@example.org");
        assertTrue(submit.isEnabled());

        submit.performClick();
        // Lets the send reach the server and its answer come back before the received list is
        // read.
        settle();
        List<FeedbackServer.Feedback> received = server.getReceived();
        assertEquals(1, received.size());
        assertEquals("me@example.org", received.get(0).email);
        assertEquals("Folders please", received.get(0).advice);
        assertEquals(app.getString(R.string.thank_you), ShadowToast.getTextOfLatestToast());
        // A send marks feedback as given in GlobalPrefs; the rate path below sets the same flag.
        assertEquals(true, GlobalPrefs.getGlobalPref(app, "sp_key_feedback_submit", false));
        assertTrue(form.isFinishing());

        // Next time the account's email is filled in and the typed one is suggested as one types.
        FeedBackActivity again = screens.start(FeedBackActivity.class, new Intent(app, FeedBackActivity.class));
        email = (AutoCompleteTextView) again.findViewById(R.id.et_email);
        assertEquals("owner@example.com", email.getText().toString());
        // One typed letter is enough to offer the address sent before as the only suggestion,
        // while the field itself shows the account again.
        email.setText("m");
        settle();
        ListAdapter suggestions = email.getAdapter();
        assertEquals(1, suggestions.getCount());
        assertEquals("me@example.org", suggestions.getItem(0));
    }

    // The settings hub's rate dialog opens the form or the market page.
    @Test
    public void rateDialogOpensFormOrMarket() {
        LauncherSettingsActivity settings = startSettings();
        open(settings, R.id.rl_evaluation_feedback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Choosing feedback closes the dialog and puts FeedbackFragment on top of the hub's
        // container.
        dialog.findViewById(R.id.tv_feed_back).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(top(settings, settings.getContainerId()) instanceof FeedbackFragment);

        // Back returns to the hub; after reopening, the dialog object from the first open is
        // clicked again.
        settings.onBackPressed();
        settle();
        open(settings, R.id.rl_evaluation_feedback);
        dialog.findViewById(R.id.tv_evaluation).performClick();
        // Rating starts a market intent for this package, read from the shadow application's queue
        // of started activities.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(true, GlobalPrefs.getGlobalPref(app, "sp_key_feedback_submit", false));
    }

    // The mailbox is prefilled, checked, and stored where the launcher reads it.
    @Test
    public void mailboxValidatesAndStoresAddress() {
        addAccount("owner@example.com");
        LauncherSettingsActivity settings = startSettings();
        open(settings, R.id.set_email_layout);
        EditText input = (EditText) settings.findViewById(R.id.to_fill_in_edit_text);
        // The mailbox field is prefilled from the account added above.
        assertEquals("owner@example.com", input.getText().toString());

        input.setText("not an address");
        // An invalid address shows the hint line on confirm; editing the text hides it before the
        // next confirm.
        settings.findViewById(R.id.confirm_button).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.invalid_hint_line).getVisibility());
        input.setText("safe@example.org");
        assertTrue(settings.findViewById(R.id.invalid_hint_line).getVisibility() != View.VISIBLE);
        settings.findViewById(R.id.confirm_button).performClick();
        settle();
        assertEquals(app.getString(R.string.security_mailbox_setting_complete),
                ShadowToast.getTextOfLatestToast());
        // The cache holds exactly one address, the one just confirmed.
        assertEquals("safe@example.org", DeviceInfo.getCachedGoogleAccounts(app).get(0));
        assertEquals(1, DeviceInfo.getCachedGoogleAccounts(app).size());
        // ... and the launcher's account prompt reads the same address.
        assertEquals(Collections.singletonList("safe@example.org"),
                DialogUtils.getGoogleAccounts(app));
    }

    @Test
    public void mailboxAsksForAccountsOnceMoreAfterFirstRefusal() {
        LauncherSettingsActivity settings = startSettings();
        open(settings, R.id.set_email_layout);
        ShadowActivity shadow = shadowOf(settings);
        // Opening the mailbox without the accounts permission requests it with code 10.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertNotNull(asked);
        assertEquals(10, asked.requestCode);
        String[] perms = asked.requestedPermissions;
        // One denial per requested permission, so the result array has the same length as the
        // request.
        int[] denied = new int[perms.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);

        settings.onRequestPermissionsResult(10, perms, denied);
        settle();
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // The dialog's positive button makes a second request: a new request object with the same
        // code.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(asked, again);
        assertEquals(10, again.requestCode);

        // A second refusal asks no more.
        int shown = ShadowDialog.getShownDialogs().size();
        settings.onRequestPermissionsResult(10, perms, denied);
        settle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertSame(again, shadow.getLastRequestedPermission());
    }

    // Jobs 5 and 10: about shows the version; the policy and the terms are read from their texts.
    @Test
    public void aboutShowsVersionAndOpensPolicyAndTerms() throws Exception {
        LauncherSettingsActivity settings = startSettings();
        open(settings, R.id.rl_about_us);
        // The expected text joins the current_version string and the versionName the package
        // manager reports.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(app.getString(R.string.current_version) + version,
                ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());

        open(settings, R.id.rl_user_agreement);
        assertTrue(top(settings, settings.getContainerId()) instanceof PrivacyPolicyFragment);
        // The policy page's first title and first clause must match the first title1 and terms1
        // elements of the raw privacy_policy XML.
        assertEquals(rawTag(R.raw.privacy_policy, "title1"),
                ((TextView) settings.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals(rawTag(R.raw.privacy_policy, "terms1"),
                ((TextView) settings.findViewById(R.id.tv_1)).getText().toString());

        // Back to the hub first, since the terms row lives there.
        settings.onBackPressed();
        settle();
        open(settings, R.id.rl_term_of_service);
        assertTrue(top(settings, settings.getContainerId()) instanceof TermOfServiceFragment);
        assertEquals(rawTag(R.raw.user_agreement, "title1"),
                ((TextView) settings.findViewById(R.id.tv_title1)).getText().toString());
        assertEquals(rawTag(R.raw.user_agreement, "terms1"),
                ((TextView) settings.findViewById(R.id.tv_1)).getText().toString());
    }

    /** The text of the first element named tag in a raw XML text. */
    private String rawTag(int raw, String tag) throws Exception {
        // Walks the pull parser's events until the first start tag with the wanted name and
        // returns its text, or null when the document ends without one. nextText throws if that
        // element holds child elements rather than plain text.
        org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
        parser.setInput(app.getResources().openRawResource(raw), "UTF-8");
        for (int e = parser.getEventType(); e != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == org.xmlpull.v1.XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                return parser.nextText();
            }
        }
        return null;
    }
}
