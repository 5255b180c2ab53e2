/*
 * Drives the spaces part of the settings hub through its screens: the account list, creating and
 * editing a space, deleting by the row menu or a long press, and the hidden-app chooser. setUp
 * builds a SettingsScreens and opens the hub from the home screen's settings button, so each test
 * starts with the home activity and LauncherSettingsActivity running; tearDown closes everything
 * started. Screens that a click starts are checked and launched through follow. Screens started
 * for a result are launched from their recorded intent, and their result is fed back with
 * receiveResult. Helpers read the list adapter, render rows through getView and bind the chooser's
 * RecyclerView groups by hand.
 */
package com.calvizo.launcher.account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvizo.framework.app.AppDataSource;
import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.UserListAdapter;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.EditUserActivity;
import com.calvizo.launcher.activity.LauncherSettingsActivity;
import com.calvizo.launcher.activity.UserRoleActivity;
import com.calvizo.launcher.activity.WallpaperCropActivity;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.provider.UserContract;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.widget.fingerprint.ToggleItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The spaces screens of the settings hub: the account list, creating, editing, deleting a space
 * and choosing its hidden apps.
 */
@RunWith(RobolectricTestRunner.class)
public class SpacesSettingsTest {

    private SettingsScreens screens;
    private LauncherSettingsActivity settings;

    @Before
    public void setUp() {
        screens = new SettingsScreens();
        settings = screens.openSettings();
    }

    @After
    public void tearDown() {
        screens.close();
    }

    /**
     * The cast makes this service the app store the tests use to read and set each space's visible
     * and hidden apps.
     */
    private AppDataSource apps() {
        return (AppDataSource) ((BaseApplication) screens.app).getServiceManager().getService(3);
    }

    /** The account list, opened from the hub's account row. */
    private UserListAdapter openAccounts() {
        // The click's settle lets the account list's fragment and its load finish before
        // lv_add_user is looked up; without it the ListView or its adapter may not exist yet.
        screens.click(settings, R.id.rl_user_settings);
        return (UserListAdapter) ((ListView) settings.findViewById(R.id.lv_add_user)).getAdapter();
    }

    private UserListAdapter reloadAccounts() {
        // Calling onResume by hand on the fragment tagged UserSystemSettingsFragment makes it load
        // the list again without recreating the activity. The adapter is then fetched afresh,
        // since the reload may have set a new one.
        settings.getSupportFragmentManager().findFragmentByTag("UserSystemSettingsFragment").onResume();
        screens.settle();
        return (UserListAdapter) ((ListView) settings.findViewById(R.id.lv_add_user)).getAdapter();
    }

    /**
     * Matches rows by UserInfo name and renders the first match with a null convertView. The view
     * it returns is not attached to the list, but clicks on it still run its listeners. Returns
     * null when no space has that name, which the tests use to assert that a space is gone.
     */
    private View row(UserListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((UserInfo) adapter.getItem(i)).name.equals(name)) {
                return adapter.getView(i, null, (ListView) settings.findViewById(R.id.lv_add_user));
            }
        }
        return null;
    }

    /** Ticks the app in its category group of the hidden-app chooser shown in the activity. */
    private void tick(Activity activity, AppInfo app) {
        RecyclerView groups = (RecyclerView) activity.findViewById(R.id.rv_all_app);
        RecyclerView.Adapter adapter = groups.getAdapter();
        // Starts at 1 because group 0 is the "Hide Apps" group, checked in
        // hiddenAppChooserTicksAndSavesForSpace, so only the category groups are searched. Each
        // group gets a new holder of view type 0, is bound, and its grid items are compared with
        // equals. The first match is clicked and the search stops; if no group holds the app, the
        // test fails, naming the app.
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder group = adapter.onCreateViewHolder(groups, 0);
            adapter.onBindViewHolder(group, i);
            GridView grid = (GridView) group.itemView.findViewById(R.id.gv_app_info);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                if (app.equals(grid.getAdapter().getItem(j))) {
                    grid.performItemClick(null, j, 0);
                    screens.settle();
                    return;
                }
            }
        }
        fail(app + " not offered");
    }

    /** Whether the home screen's workspace shows an app with this label. */
    private static boolean shows(View view, String label) {
        // contentEquals compares the label with the view's text as any CharSequence, spanned or
        // not. The recursion searches the whole tree depth first and stops at the first match.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing id or a view that is not a TextView throws, which also fails the test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the EditText's text watchers, which is how the create and edit screens check
     * the name and PIN in these tests.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Every space with name, PIN or "slide", role icon and hidden-app previews, the owner
    // first; the public space is hidden while this app is not the default home.
    @Test
    public void accountListShowsSpacesOwnerFirstAndHidesPublicWhenNotHome() {
        UserManager2 users = screens.users();
        // The tests treat the role-1 user as the owner and the role-0 user as the guest.
        UserInfo owner = users.getUserByRole(1);
        UserInfo guest = users.getUserByRole(0);
        ArrayList<AppInfo> hidden = new ArrayList<>();
        hidden.add(apps().getApp("com.example.alpha"));
        // Alpha is hidden for the owner before the list opens, so the owner row's previews must
        // include alpha and leave beta out.
        apps().setHiddenApps(owner, hidden);

        UserListAdapter list = openAccounts();
        // While this app is the only HOME handler, every user gets a row, so the count equals
        // getUsers().size().
        assertEquals(users.getUsers().size(), list.getCount());
        assertEquals(owner.id, ((UserInfo) list.getItem(0)).id);

        View ownerRow = row(list, owner.name);
        assertEquals("Password", text(ownerRow, R.id.tv_pw));
        assertEquals(owner.password, text(ownerRow, R.id.tv_user_item_pw));
        // The shadow drawable records the resource it was made from, which shows which role icon
        // the row chose.
        assertEquals(R.drawable.usertype_icon_myself, shadowOf(((ImageView) ownerRow
                .findViewById(R.id.iv_user_item_icon)).getDrawable()).getCreatedFromResId());
        ArrayList<AppInfo> previews = list.getAvailableApps(owner);
        assertTrue(previews.contains(hidden.get(0)));
        assertFalse(previews.contains(apps().getApp("com.example.beta")));
        // The row's preview grid shows exactly the apps that getAvailableApps returns for the
        // owner.
        assertEquals(previews.size(), ((GridView) ownerRow.findViewById(R.id.hide_apps_list)).getAdapter().getCount());
        // The owner's row has no delete menu.
        assertEquals(View.GONE, ownerRow.findViewById(R.id.tv_item_menu).getVisibility());

        View guestRow = row(list, guest.name);
        // The guest, whose PIN is empty, shows the "Slide left" label and an empty PIN field.
        assertEquals("Slide left", text(guestRow, R.id.tv_pw));
        assertEquals("", text(guestRow, R.id.tv_user_item_pw));
        assertNotNull(row(list, users.getUserByRole(9).name));

        // Another home app answers HOME: the public space leaves the list.
        ResolveInfo otherHome = new ResolveInfo();
        // Adding a second resolver for MAIN with CATEGORY_HOME means this app is no longer the
        // only home app. After the reload, exactly one row is gone, the role-9 space's: count goes
        // from getUsers().size() to one less.
        otherHome.activityInfo = new ActivityInfo();
        otherHome.activityInfo.packageName = "com.example.home";
        otherHome.activityInfo.name = "com.example.home.Home";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), otherHome);
        list = reloadAccounts();
        assertEquals(users.getUsers().size() - 1, list.getCount());
        assertNull(row(list, users.getUserByRole(9).name));
    }

    // Creating a space refuses a bad name, a short or used PIN, takes a role from the role
    // screen, and stores and lists the new space.
    @Test
    public void createSpaceChecksRulesTakesRoleAndStoresSpace() {
        UserManager2 users = screens.users();
        openAccounts();
        screens.click(settings, R.id.iv_add_user);
        CreateUserTypeActivity create = screens.follow(settings, CreateUserTypeActivity.class);
        // The submit button's enabled state is the screen's verdict on the current name and PIN.
        View submit = create.findViewById(R.id.bt_create_user2);

        // A valid PIN is typed first so that only the name decides the submit state in the next
        // steps.
        type(create, R.id.et_add_user_password, "2468");
        type(create, R.id.et_add_user_name, "Ann!");
        assertEquals("The name must not contain symbols", text(create.getWindow().getDecorView(), R.id.tv_warning_name));
        assertFalse(submit.isEnabled());
        // This name is 17 letters, one over the limit of 16, so the length warning replaces the
        // symbol warning.
        type(create, R.id.et_add_user_name, "Abcdefghijklmnopq");
        assertEquals("The name can have at most 16 characters", text(create.getWindow().getDecorView(), R.id.tv_warning_name));
        assertFalse(submit.isEnabled());
        // An empty name also disables submit.
        type(create, R.id.et_add_user_name, "");
        assertFalse(submit.isEnabled());
        type(create, R.id.et_add_user_name, "Ann");
        assertTrue(submit.isEnabled());
        // Two digits are too few for a PIN.
        type(create, R.id.et_add_user_password, "24");
        assertFalse(submit.isEnabled());
        // The owner's PIN is refused for a new space with a toast; editing the guest later accepts
        // the same PIN.
        type(create, R.id.et_add_user_password, users.getUserByRole(1).password);
        assertEquals("This password is already in use", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isEnabled());
        type(create, R.id.et_add_user_password, "2468");
        assertTrue(submit.isEnabled());
        // A letter typed amid the PIN is dropped; the digits after it stay.
        type(create, R.id.et_add_user_password, "24a68");
        assertEquals("2468", ((EditText) create.findViewById(R.id.et_add_user_password)).getText().toString());

        // The role comes from the role screen.
        screens.click(create, R.id.rl_role);
        // The role screen is started for a result; its recorded intent is launched by hand, and
        // the result goes back through receiveResult below.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        UserRoleActivity roles = screens.start(UserRoleActivity.class, pick);
        RecyclerView roleList = (RecyclerView) roles.findViewById(R.id.rv_user_roles);
        RecyclerView.ViewHolder friend = null;
        // Each role is bound in turn, and its tv_item_user_role view's tag holds the role number.
        // The loop keeps the holder tagged 30; if none is tagged 30, friend stays null and the
        // click below throws.
        for (int i = 0; i < roleList.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = roleList.getAdapter().onCreateViewHolder(roleList, 0);
            roleList.getAdapter().onBindViewHolder(holder, i);
            if (Integer.valueOf(30).equals(holder.itemView.findViewById(R.id.tv_item_user_role).getTag())) {
                friend = holder;
            }
        }
        friend.itemView.findViewById(R.id.tv_item_user_role).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(roles).getResultCode());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(roles).getResultIntent());
        // The role label shows the getRoleNames entry for the role sent back, 30.
        assertEquals(users.getRoleNames().get(30), text(create.getWindow().getDecorView(), R.id.tv_user_role));

        // Its hidden apps and its wallpaper, chosen before it is made.
        AppInfo alpha = apps().getApp("com.example.alpha");
        // The chooser opens inside the create screen; alpha is ticked there and the back row
        // returns to the form.
        screens.click(create, R.id.bt_hide_apps);
        tick(create, alpha);
        screens.click(create, R.id.rl_back_settings);
        screens.click(create, R.id.bt_set_wallpaper);
        // The wallpaper screen is not launched. Only its intent is checked: it must resolve to
        // WallpaperCropActivity and carry source 1 and the PIN typed so far, 2468.
        Intent wallpaper = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperCropActivity.class.getName(),
                create.getPackageManager().resolveActivity(wallpaper, 0).activityInfo.name);
        assertEquals(1, wallpaper.getIntExtra("wallpaper_trigger_source", -1));
        assertEquals("2468", wallpaper.getStringExtra("wallpaper_target_user_password"));

        screens.click(create, R.id.bt_create_user2);
        // The create screen finishes with result code 20001.
        assertEquals(20001, shadowOf(create).getResultCode());
        assertTrue(create.isFinishing());
        // findUser matches name, PIN and role together, so a non-null result proves all three were
        // stored as entered.
        UserInfo ann = users.findUser("Ann", "2468", 30);
        assertNotNull(ann);
        assertTrue(apps().getHiddenApps(ann).contains(alpha));
        assertNotNull(row(reloadAccounts(), "Ann"));
    }

    // Editing renames a space and changes its PIN; the guest switches from slide to a PIN,
    // which it may share with the owner.
    @Test
    public void editSpaceRenamesChangesPinAndSwitchesGuestToPin() {
        UserManager2 users = screens.users();
        // Bob is added through UserManager2 before the list opens, so he appears on its first
        // load.
        UserInfo bob = users.addUser("Bob", "1357", 30);
        UserListAdapter list = openAccounts();
        row(list, "Bob").findViewById(R.id.tv_item_content).performClick();
        EditUserActivity edit = screens.follow(settings, EditUserActivity.class);
        assertEquals("Bob", ((EditText) edit.findViewById(R.id.et_add_user_name)).getText().toString());

        type(edit, R.id.et_add_user_name, "Robert");
        // A letter typed amid the PIN is dropped; the digits after it stay.
        type(edit, R.id.et_add_user_password, "9a75");
        assertEquals("975", ((EditText) edit.findViewById(R.id.et_add_user_password)).getText().toString());
        // The edit form keeps the new name Robert while the PIN is replaced by four digits before
        // saving.
        type(edit, R.id.et_add_user_password, "9753");
        screens.click(edit, R.id.bt_create_user2);
        assertTrue(edit.isFinishing());
        // Both values are read back by id from UserManager2, not from the form.
        assertEquals("Robert", users.getUserById(bob.id).name);
        assertEquals("9753", users.getUserById(bob.id).password);

        UserInfo guest = users.getUserByRole(0);
        String ownerPin = users.getUserByRole(1).password;
        // The list is reloaded so that its rows reflect the saved rename before the guest's row is
        // rendered.
        row(reloadAccounts(), guest.name).findViewById(R.id.tv_item_content).performClick();
        edit = screens.follow(settings, EditUserActivity.class);
        EditText pin = (EditText) edit.findViewById(R.id.et_add_user_password);
        // The PIN field of a slide space shows the "Slide left" text instead of digits.
        assertEquals("Slide left", pin.getText().toString());
        // Back from the hidden-app chooser, the guest still slides.
        screens.click(edit, R.id.bt_hide_apps);
        screens.click(edit, R.id.rl_back_settings);
        // The field is looked up again after the chooser round trip, in case the form's views were
        // replaced.
        pin = (EditText) edit.findViewById(R.id.et_add_user_password);
        assertEquals("Slide left", pin.getText().toString());
        // The mode icon turns slide into PIN entry: the field empties and becomes editable.
        screens.click(edit, R.id.iv_change_pw_mode_icon);
        assertEquals("", pin.getText().toString());
        assertTrue(pin.isEnabled());
        // The owner's PIN is accepted for the guest, unlike in the create screen, where reusing it
        // was refused with a toast.
        type(edit, R.id.et_add_user_password, ownerPin);
        assertTrue(edit.findViewById(R.id.bt_create_user2).isEnabled());
        screens.click(edit, R.id.bt_create_user2);
        assertEquals(ownerPin, users.getUserById(guest.id).password);

        // ... and back to slide, which the store keeps too.
        row(reloadAccounts(), guest.name).findViewById(R.id.tv_item_content).performClick();
        edit = screens.follow(settings, EditUserActivity.class);
        // Pressing the icon again switches back to slide; saving then stores an empty password.
        screens.click(edit, R.id.iv_change_pw_mode_icon);
        assertEquals("Slide left", ((EditText) edit.findViewById(R.id.et_add_user_password)).getText().toString());
        screens.click(edit, R.id.bt_create_user2);
        assertEquals("", users.getUserById(guest.id).password);
        // The provider row is queried by _id to show that the empty password reached the stored
        // table, not only UserManager2.
        Cursor stored = screens.app.getContentResolver().query(UserContract.CONTENT_URI,
                new String[]{"password"}, "_id=?", new String[]{String.valueOf(guest.id)}, null);
        assertTrue(stored.moveToFirst());
        assertEquals("", stored.getString(0));
        stored.close();
    }

    // The fingerprint toggle is offered to the owner only, and is stored.
    @Test
    public void fingerprintToggleForOwnerOnly() {
        // The permission is granted and hardware is reported, so only the space decides whether
        // the toggle is offered.
        shadowOf(screens.app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ((ShadowFingerprintManager) Shadow.extract(screens.app.getSystemService(FingerprintManager.class)))
                .setIsHardwareDetected(true);
        UserListAdapter list = openAccounts();
        row(list, screens.users().getUserByRole(0).name).findViewById(R.id.tv_item_content).performClick();
        EditUserActivity edit = screens.follow(settings, EditUserActivity.class);
        assertEquals(View.GONE, edit.findViewById(R.id.ll_finger).getVisibility());
        // The guest's edit screen is closed before the owner's is opened from the same list.
        edit.finish();

        row(list, screens.users().getUserByRole(1).name).findViewById(R.id.tv_item_content).performClick();
        edit = screens.follow(settings, EditUserActivity.class);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_finger).getVisibility());
        screens.click(edit, R.id.toggle_item);
        // The first click must store true; reading with default false rules out a missing key.
        assertEquals(true, GlobalPrefs.getGlobalPref(screens.app, "key_toggle_on", false));
        screens.click(edit, R.id.toggle_item);
        // The second click must store false, read with default true, and shows the "off" toast.
        assertEquals(false, GlobalPrefs.getGlobalPref(screens.app, "key_toggle_on", true));
        assertEquals("Fingerprint unlock is off", ShadowToast.getTextOfLatestToast());

        // A toggle made in code has its row too.
        ToggleItem made = new ToggleItem(edit);
        made.setText("Fingerprint unlock");
        // A single toggle on a freshly made item must leave getStatus false.
        made.toggle();
        assertEquals(false, made.getStatus());
    }

    // A space is deleted after the confirmation; cancel keeps it.
    @Test
    public void deleteSpaceAfterConfirmation() {
        UserManager2 users = screens.users();
        // Cleo, with role 40, is added before the list loads, so before counts her row.
        users.addUser("Cleo", "8642", 40);
        UserListAdapter list = openAccounts();
        int before = list.getCount();
        // Not offered for the visitor or the owner.
        assertEquals(View.GONE, row(list, users.getUserByRole(0).name).findViewById(R.id.tv_item_menu).getVisibility());
        assertEquals(View.GONE, row(list, users.getUserByRole(1).name).findViewById(R.id.tv_item_menu).getVisibility());

        row(list, "Cleo").findViewById(R.id.tv_item_menu).performClick();
        // Cancel in the latest dialog must keep Cleo stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        screens.settle();
        assertNotNull(users.findUser("Cleo", "8642", 40));

        row(list, "Cleo").findViewById(R.id.tv_item_menu).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog's text is read from its decor view.
        assertEquals("Delete this account?", text(confirm.getWindow().getDecorView(), R.id.tv_content));
        confirm.findViewById(R.id.tv_confirm).performClick();
        screens.settle();
        assertNull(users.findUser("Cleo", "8642", 40));
        // The same adapter fetched before the delete shrinks by one, with no reload.
        assertEquals(before - 1, list.getCount());
        assertNull(row(list, "Cleo"));
    }

    // After long-pressing two spaces, the menu's delete removes the one pressed last.
    @Test
    public void longPressDeleteRemovesTheSpacePressedLast() {
        UserManager2 users = screens.users();
        users.addUser("Cleo", "8642", 40);
        users.addUser("Dan", "9753", 40);
        UserListAdapter list = openAccounts();
        // Both long presses happen before the popup's delete is used, so the delete acts on Dan,
        // the row pressed last, and Cleo remains.
        row(list, "Cleo").findViewById(R.id.tv_item_content).performLongClick();
        row(list, "Dan").findViewById(R.id.tv_item_content).performLongClick();
        shadowOf(screens.app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        screens.settle();
        assertNotNull(users.findUser("Cleo", "8642", 40));
        assertNull(users.findUser("Dan", "9753", 40));
    }

    // A space whose PIN was changed to slide is deleted as well.
    @Test
    public void deleteSpaceWithSlideInsteadOfPin() {
        UserManager2 users = screens.users();
        UserInfo cleo = users.addUser("Cleo", "8642", 40);
        // An empty password turns Cleo into a slide space before the list loads.
        users.updateUser(cleo.id, "Cleo", "");
        row(openAccounts(), "Cleo").findViewById(R.id.tv_item_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        screens.settle();
        // findUser needs a PIN, so the removal is checked with contains on the user list.
        assertFalse(users.getUsers().contains(cleo));
        assertNull(row(reloadAccounts(), "Cleo"));
    }

    // The hidden-app chooser groups the apps with "Hide Apps" first; ticking an app counts
    // it, and on saving it is hidden for the space and leaves its apps.
    @Test
    public void hiddenAppChooserTicksAndSavesForSpace() {
        UserManager2 users = screens.users();
        UserInfo owner = users.getUserByRole(1);
        AppInfo alpha = apps().getApp("com.example.alpha");
        // Before any change, alpha is among the owner's apps and its label shows on the home
        // screen's workspace.
        assertTrue(apps().getAppsForUser(owner).contains(alpha));
        assertTrue(shows(screens.home.getWorkspace(), "Alpha"));

        row(openAccounts(), owner.name).findViewById(R.id.tv_item_content).performClick();
        EditUserActivity edit = screens.follow(settings, EditUserActivity.class);
        screens.click(edit, R.id.bt_hide_apps);

        RecyclerView groups = (RecyclerView) edit.findViewById(R.id.rv_all_app);
        RecyclerView.Adapter adapter = groups.getAdapter();
        // At least the "Hide Apps" group and one category group must be present.
        assertTrue(adapter.getItemCount() >= 2);
        RecyclerView.ViewHolder first = adapter.onCreateViewHolder(groups, 0);
        adapter.onBindViewHolder(first, 0);
        assertEquals("Hide Apps", text(first.itemView, R.id.tv_app_type));
        // The first group hides its title row.
        assertEquals(View.GONE, first.itemView.findViewById(R.id.ll_type_title).getVisibility());

        tick(edit, alpha);
        // One tick shows the count "(1)".
        assertEquals("(1)", ((TextView) edit.findViewById(R.id.tv_hide_app_num)).getText().toString());

        screens.click(edit, R.id.rl_back_settings);
        // Saving the edit applies the ticked app: it is hidden for the owner and leaves the
        // owner's apps.
        screens.click(edit, R.id.bt_create_user2);
        assertTrue(apps().getHiddenApps(owner).contains(alpha));
        assertFalse(apps().getAppsForUser(owner).contains(alpha));

        // The space's home screen, shown again after a visit to the guest's, has it no more.
        users.switchUser(users.getUserByRole(0), true);
        screens.settle();
        users.switchUser(owner, true);
        screens.settle();
        assertFalse(shows(screens.home.getWorkspace(), "Alpha"));
        assertTrue(shows(screens.home.getWorkspace(), "Beta"));
    }
}
