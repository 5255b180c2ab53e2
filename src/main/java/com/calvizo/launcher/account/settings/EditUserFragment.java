/*
 * Lets the user edit an existing account's name and password, loaded from the hosting activity's
 * intent, with live validation, a fingerprint toggle, and links to the hidden-apps page and the
 * wallpaper picker. initViews finds the views and fills them from the intent. onResume applies the
 * password mode, binds the listeners once, and refreshes the hidden-apps count and the submit
 * state. Both text watchers update their status icon and warning and then call updateSubmitState,
 * which alone decides whether submit is enabled. Submitting swaps in an animated progress button
 * and passes a TaskStateHandler to activity.runTask; its getState updates the stored user, and
 * complete finishes the activity on 0 or restores the submit button otherwise.
 */
package com.calvizo.launcher.account.settings;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.EditUserActivity;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.ui.view.ProgressButton.CircularProgressButton;
import com.calvizo.launcher.util.AppConfig;
import com.calvizo.launcher.util.GlobalPrefs;
import com.calvizo.launcher.util.ToastUtils;
import com.calvizo.launcher.util.ViewUtils;
import com.calvizo.launcher.widget.fingerprint.FingerprintController;
import com.calvizo.launcher.widget.fingerprint.ToggleItem;

import java.util.ArrayList;
import java.util.HashMap;

public class EditUserFragment extends BaseFragment implements View.OnClickListener, ToggleItem.OnToggleListener {
    private FrameLayout userTypeContainer;
    private EditText nameInput;
    private EditText passwordInput;
    private TextView roleText;
    private Button hideAppsButton;
    private CircularProgressButton createProgressButton;
    private UserInfo user;
    private ImageView nameStatusIcon;
    private ImageView passwordStatusIcon;
    private LinearLayout fingerLayout;
    private ToggleItem fingerprintToggle;
    private FingerprintController fingerprintHelper;
    /**
     * Hidden-app count passed in the intent; refreshHideAppsButton shows it only outside edit mode
     * while the activity's list is still empty.
     */
    private int hideAppsCount = 0;
    private Button wallpaperButton;
    private TextView nameWarningText;
    private TextView passwordWarningText;
    private UserManager2 userDataManager;
    private TextView submitButton;
    private String userName;
    /**
     * Original password from the intent; clearPasswordIfMissing can reset it to "" from inside the
     * task's getState as well as from setWallpaper.
     */
    private volatile String userPassword;
    /**
     * True while the password field takes a 4-digit code; false while it shows the fixed slide
     * text instead.
     */
    private boolean numericPassword = true;
    private int userRole;
    private ImageView passwordModeIcon;
    private String submittedName;
    private String submittedPassword;
    private long submittedUserId;
    /**
     * Guards bindListeners so each watcher is added once; a second TextWatcher on the same field
     * would run every check twice.
     */
    private boolean listenersBound;
    private ValueAnimator progressAnimator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Services are fetched by index from the app component; fingerprintHelper stays null when
        // fingerprints are unsupported, and both places that use it check for null.
        userDataManager = (UserManager2) activity.getAppComponent().getService(2);
        if (AppConfig.fingerprintSupported) {
            fingerprintHelper = (FingerprintController) activity.getAppComponent().getService(15);
        }
    }

    /**
     * Needs the views found by initViews; onResume calls it once per view, after loadUserData has
     * already set the initial text, so that text does not run through the watchers.
     */
    private void bindListeners() {
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText v = (EditText) view;
                if (v != null) {
                    AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(15, true);
                    if (hasFocus) {
                        // On focus the hint is saved in the view's tag and then cleared, so an
                        // empty focused field shows nothing.
                        v.setTag(new SpannableString(v.getHint().toString()));
                        v.setHint("");
                    } else {
                        // A field focused before this listener was set has no saved hint; its
                        // hint was never cleared.
                        SpannableString oldHint = new SpannableString((v.getTag() != null ? v.getTag() : v.getHint()).toString());
                        // The restored hint gets the same 15sp span across its whole length that
                        // loadUserData applied, since the saved tag holds only plain text.
                        oldHint.setSpan(hintSize, 0, oldHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        v.setHint(new SpannableString(oldHint));
                    }
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                EditText v = (EditText) view;
                if (v != null) {
                    AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(15, true);
                    if (hasFocus) {
                        SpannableString oldHint = new SpannableString(v.getHint().toString());
                        ((EditText) view).setSelection(((EditText) view).getText().length());

                        v.setTag(oldHint);
                        v.setHint("");
                    } else {
                        // A field focused before this listener was set has no saved hint; its
                        // hint was never cleared.
                        SpannableString oldHint = new SpannableString((v.getTag() != null ? v.getTag() : v.getHint()).toString());
                        oldHint.setSpan(hintSize, 0, oldHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        v.setHint(new SpannableString(oldHint));

                    }
                }

            }
        });
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        userTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the surrounding container dismisses the soft keyboard.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                nameStatusIcon.setVisibility(View.GONE);
                nameWarningText.setVisibility(View.GONE);
            }

            int cursorEnd = 0;

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String str = nameInput.getText().toString();
                cursorEnd = before + count;
                nameStatusIcon.setVisibility(View.VISIBLE);
                nameWarningText.setVisibility(View.VISIBLE);
                // An empty name shows neither icon nor warning; updateSubmitState keeps submit
                // disabled in that case.
                if (str.length() == 0) {
                    nameWarningText.setVisibility(View.GONE);
                    nameStatusIcon.setVisibility(View.GONE);
                } else {
                    nameStatusIcon.setVisibility(View.VISIBLE);
                    // The name is valid only when every character falls outside the listed
                    // punctuation set, e.g. "Anna" passes and "A.B" fails, and the icon switches
                    // between the right and wrong drawables.
                    if (str.matches( "[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")) {
                        nameWarningText.setVisibility(View.GONE);
                        nameInput.setTextColor(activity.getResources().getColor(R.color.new_text_color));
                        nameStatusIcon.setImageResource(R.drawable.general_right);
                        nameStatusIcon.setEnabled(false);
                    } else {
                        nameWarningText.setVisibility(View.VISIBLE);
                        nameWarningText.setText(getContext().getText(R.string.name_error));
                        nameInput.setTextColor(activity.getResources().getColor(R.color.error_edit));
                        nameStatusIcon.setImageResource(R.drawable.general_wrong);
                        nameStatusIcon.setEnabled(true);
                    }

                    cursorEnd = nameInput.length();
                    // The length check runs after the character check and overrides it, so a
                    // 17-character name of valid letters still shows the wrong icon and the
                    // max-length message.
                    if (cursorEnd > 16) {
                        nameWarningText.setVisibility(View.VISIBLE);
                        nameStatusIcon.setImageResource(R.drawable.general_wrong);
                        nameStatusIcon.setEnabled(true);
                        nameInput.setTextColor(activity.getResources().getColor(R.color.error_edit));
                        nameWarningText.setText(getContext().getText(R.string.name_max_error));
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            int cursorEnd = 0;
            int lastCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordStatusIcon.setVisibility(View.GONE);
                passwordWarningText.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String str = passwordInput.getText().toString();
                cursorEnd = before + count;

                // A password already used by another user shows a toast and disables submit at
                // once; afterTextChanged then re-runs updateSubmitState, which repeats the
                // duplicate check for 4-digit codes.
                if (isDuplicatePassword(s.toString())) {
                    ToastUtils.showToast(activity, getContext().getString(R.string.ps_exist), 1000);
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(getContext().getColor(R.color.submit));
                }
                // Any non-digit shows the edit error; afterTextChanged then deletes it when in
                // numeric mode.
                if (!str.matches("^[0-9]*$")) {
                    passwordWarningText.setVisibility(View.VISIBLE);
                    passwordWarningText.setText(getContext().getText(R.string.pw_edit_error));
                    passwordInput.setTextColor(activity.getResources().getColor(R.color.error_edit));
                    passwordStatusIcon.setVisibility(View.VISIBLE);
                    passwordStatusIcon.setImageResource(R.drawable.general_wrong);
                    passwordStatusIcon.setEnabled(true);
                } else {
                    // For digit-only input: 0 characters shows nothing, 1 to 3 show the wrong icon
                    // with no warning (e.g. "123"), more than 4 shows the error, and exactly 4
                    // (e.g. "1234") shows the right icon.
                    if (str.length() == 0) {
                        passwordWarningText.setVisibility(View.GONE);
                        passwordStatusIcon.setVisibility(View.GONE);

                    } else if (str.length() < 4 && str.length() > 0) {
                        passwordStatusIcon.setVisibility(View.VISIBLE);
                        passwordStatusIcon.setImageResource(R.drawable.general_wrong);
                        passwordStatusIcon.setEnabled(true);
                        passwordInput.setTextColor(activity.getResources().getColor(R.color.new_text_color));
                        passwordWarningText.setVisibility(View.GONE);
                    } else if (str.length() > 4) {
                        passwordStatusIcon.setVisibility(View.VISIBLE);
                        passwordStatusIcon.setImageResource(R.drawable.general_wrong);
                        passwordStatusIcon.setEnabled(true);
                        passwordInput.setTextColor(activity.getResources().getColor(R.color.error_edit));
                        passwordWarningText.setVisibility(View.VISIBLE);
                        passwordWarningText.setText(getContext().getText(R.string.pw_edit_error));

                    } else {
                        passwordStatusIcon.setVisibility(View.VISIBLE);
                        passwordInput.setTextColor(activity.getResources().getColor(R.color.new_text_color));
                        passwordStatusIcon.setImageResource(R.drawable.general_right);
                        passwordStatusIcon.setEnabled(false);
                    }
                }
                // Walking back from the end, each non-digit overwrites cursorEnd, so it ends just
                // after the first non-digit, e.g. "1a2b" gives 2; with only digits it stays at the
                // text length.
                cursorEnd = passwordInput.length();
                for (int i = str.length() - 1; i >= 0; i--) {
                    if (str.charAt(i) < '0' || str.charAt(i) > '9') {
                        cursorEnd = i + 1;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Slide roles never show the password status icon.
                if (UserRoles.isSlideRole(userRole)
                ) {
                    passwordStatusIcon.setVisibility(View.GONE);
                }

                // In slide mode the limit is raised to 100 so the slide text fits, and the warning
                // and error colour are cleared.
                if (UserRoles.isSlideRole(userRole)
                        && !numericPassword) {
                    passwordWarningText.setVisibility(View.GONE);
                    passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                    passwordInput.setTextColor(activity.getResources().getColor(R.color.new_text_color));
                }
                if (!passwordInput.getText().toString().matches("^[0-9]*$") && numericPassword) {
                    // Removes the first non-digit found above; editing s re-enters the watchers,
                    // so repeated passes strip one non-digit each until only digits remain.
                    s.delete(cursorEnd - 1, cursorEnd);
                    passwordWarningText.setVisibility(View.VISIBLE);
                    passwordWarningText.setText(getContext().getText(R.string.pw_edit_error));
                }

                updateSubmitState();
            }
        });
        // Each of these clicks is routed through onClick by view id.
        hideAppsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameStatusIcon.setOnClickListener(this);
        passwordStatusIcon.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        passwordModeIcon.setOnClickListener(this);
    }

    /**
     * Submit is enabled in three cases: a slide role with a valid name and the slide text; a slide
     * role with a valid name and an empty password; or any role with a valid name and exactly 4
     * digits that are not a duplicate. For example, a non-slide role with "Tom" and "0420" enables
     * it, while "042" disables it.
     */
    private void updateSubmitState() {

        // Slide roles swap the status icon for the password-mode icon, which calls
        // togglePasswordMode when clicked.
        if (UserRoles.isSlideRole(userRole)) {
            passwordStatusIcon.setVisibility(View.GONE);
            passwordModeIcon.setVisibility(View.VISIBLE);

        }
        if (UserRoles.isSlideRole(userRole) && nameInput.getText().toString().length() > 0 && (nameInput.getText().toString().matches("[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")) && passwordInput.getText().toString().equals(activity.getResources().getString(R.string.turn_left_slide))) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getContext().getColor(R.color.white));
        }
        else if (UserRoles.isSlideRole(userRole) && nameInput.getText().toString().length() > 0 && (nameInput.getText().toString().matches("[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")) && TextUtils.isEmpty(passwordInput.getText().toString())) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getContext().getColor(R.color.white));
        }
        else if (nameInput.getText().toString().length() > 0 && passwordInput.getText().toString().length() == 4 && passwordInput.getText().toString().matches("^[0-9]*$") && (nameInput.getText().toString().matches("[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")) && !isDuplicatePassword(passwordInput.getText().toString())) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getContext().getColor(R.color.white));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getContext().getColor(R.color.submit));
        }
    }


    @Override
    protected void initViews() {
        userTypeContainer = (FrameLayout) rootView.findViewById(R.id.fm_create_user_type);
        hideAppsButton = (Button) rootView.findViewById(R.id.bt_hide_apps);
        nameInput = (EditText) rootView.findViewById(R.id.et_add_user_name);
        passwordInput = (EditText) rootView.findViewById(R.id.et_add_user_password);
        submitButton = (TextView) rootView.findViewById(R.id.bt_create_user2);
        createProgressButton = (CircularProgressButton) rootView.findViewById(R.id.bt_create_user);
        // Submit starts disabled and greyed until onResume runs updateSubmitState.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getContext().getColor(R.color.submit));
        roleText = (TextView) rootView.findViewById(R.id.tv_user_role);
        nameStatusIcon = (ImageView) rootView.findViewById(R.id.iv_edit_name_check);
        passwordStatusIcon = (ImageView) rootView.findViewById(R.id.iv_edit_pw_check);
        fingerLayout = (LinearLayout) rootView.findViewById(R.id.ll_finger);
        fingerprintToggle = (ToggleItem) rootView.findViewById(R.id.toggle_item);
        // Aligns the toggle with the stored "key_toggle_on" preference; the listener is attached
        // only after this sync.
        boolean toggle_status = (Boolean) GlobalPrefs.getGlobalPref(activity, "key_toggle_on", Boolean.valueOf(false));
        if (toggle_status != fingerprintToggle.getStatus()) {
            fingerprintToggle.toggle();
        }
        fingerprintToggle.setOnToggleListener(this);
        nameWarningText = (TextView) rootView.findViewById(R.id.tv_warning_name);
        passwordWarningText = (TextView) rootView.findViewById(R.id.tv_warning_pw);
        wallpaperButton = (Button) rootView.findViewById(R.id.bt_set_wallpaper);
        passwordModeIcon = (ImageView) rootView.findViewById(R.id.iv_change_pw_mode_icon);
        // Pan mode keeps the layout size when the keyboard opens, and the keyboard stays hidden
        // until a field is tapped.
        activity.
                getWindow().
                setSoftInputMode
                        (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Shows the numeric keyboard for the password field.
        passwordInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        loadUserData();
        // A freshly inflated view has no listeners yet, so the next onResume must bind them.
        listenersBound = false;


    }


    @Override
    public void onResume() {
        super.onResume();

        // numericPassword starts true, so the first resume applies the 4-character limit and
        // enables the field; after togglePasswordMode has switched to slide mode, it restores the
        // disabled slide text instead.
        if (!numericPassword) {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            passwordInput.setText(getContext().getString(R.string.turn_left_slide));
            passwordInput.setEnabled(false);
        } else {
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            passwordInput.setEnabled(true);
        }

        if (!listenersBound) {
            bindListeners();
            listenersBound = true;
        }
        // Refreshed on every resume because returning from the hidden-apps page can change the
        // activity's list.
        refreshHideAppsButton();
        updateSubmitState();

    }

    private void refreshHideAppsButton() {
        // In edit mode the live list size is always shown; otherwise an empty list falls back to
        // the intent count, e.g. list empty and intent 3 shows "(3)".
        if (isInEditMode()) {
            setHideAppsCount(getHiddenApps().size());
        } else if (getHiddenApps().size() == 0) {
            setHideAppsCount(hideAppsCount);
        } else {
            setHideAppsCount(getHiddenApps().size());

        }
    }

    private void loadUserData() {
        Intent intent = activity.getIntent();
        // Expects the intent extras to hold a parcelable "editUser".
        user = intent.getExtras().getParcelable("editUser");
        hideAppsCount = intent.getIntExtra("edit_user_hide_apps_num", 0);

        // The fingerprint row appears only for the "myself" role on hardware that can
        // authenticate.
        if (fingerprintHelper != null && fingerprintHelper.canAuthenticate() && UserRoles.isMyself(user.role))
            ViewUtils.showView(fingerLayout);
        else {
            ViewUtils.hideViews(fingerLayout);
        }

        // Role id to display name map, used for the role label below.
        HashMap<Integer, String> roles = userDataManager.getRoleNames();
        userName = user.name;
        userPassword = user.password;
        userRole = user.role;

        // Both hints get a 15sp absolute size span, the same size the focus listeners restore.
        AbsoluteSizeSpan hintSize = new AbsoluteSizeSpan(15, true);
        SpannableString nameHint = new SpannableString(nameInput.getHint().toString());
        SpannableString passwordHint = new SpannableString(passwordInput.getHint().toString());
        nameHint.setSpan(hintSize, 0, nameHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordHint.setSpan(hintSize, 0, passwordHint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameInput.setHint(new SpannableString(nameHint));
        passwordInput.setHint(new SpannableString(passwordHint));
        // Fields are filled only while the role label is still empty, so a view whose label is
        // already set keeps its current text.
        if (TextUtils.isEmpty(roleText.getText())) {
            roleText.setText(roles.get(userRole));
            nameInput.setText(userName);
            passwordInput.setText(userPassword);
            // A slide-role user with no password sees the slide text in a disabled field, with the
            // limit raised so the text fits.
            if (UserRoles.isSlideRole(userRole) && TextUtils.isEmpty(userPassword)) {
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                passwordInput.setText(activity.getResources().getString(R.string.turn_left_slide));
                passwordInput.setEnabled(false);
            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edite_user;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit_name_check:
                // Clearing a field through its status icon runs the watchers, which reset the icon
                // and the submit state.
                nameInput.getText().clear();
                break;
            case R.id.iv_edit_pw_check:
                passwordInput.getText().clear();
                break;
            case R.id.bt_create_user2:
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before the progress button replaces submit.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                submitUser();
                break;
            case R.id.bt_hide_apps:
                openHideAppsPage();
                break;
            case R.id.bt_set_wallpaper:
                setWallpaper();
                break;
            case R.id.iv_change_pw_mode_icon:
                togglePasswordMode();
        }
    }

    /**
     * Switches between slide mode and a 4-digit code by checking whether the field currently holds
     * the slide text.
     */
    private void togglePasswordMode() {
        if (passwordInput.getText().toString().equals(getContext().getString(R.string.turn_left_slide))) {
            // numericPassword is set before the text changes, so the watcher that fires does not
            // strip characters from the slide text.
            numericPassword = true;
            passwordInput.getText().clear();
            // The hint is rebuilt from its plain string, so it carries no 15sp span here.
            SpannableString passwordHint = new SpannableString(passwordInput.getHint().toString());
            passwordInput.setHint(passwordHint);
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            passwordInput.setEnabled(true);

        } else {
            numericPassword = false;
            passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            passwordInput.setEnabled(false);
            passwordInput.setText(getContext().getString(R.string.turn_left_slide));
        }
        // Re-evaluated because the two modes enable submit under different rules.
        updateSubmitState();
    }

    private void openHideAppsPage() {
        HideAppsFragment fragment = new HideAppsFragment();
        ((EditUserActivity) activity).setEditable(true);
        Bundle bundle = new Bundle();
        bundle.putInt("role", user.role);
        bundle.putInt("back", 21);
        if (user != null) {
            bundle.putLong("user_id", user.id);
        }
        fragment.setArguments(bundle);
        activity.addFragment(fragment, 2, true);
    }

    private void setWallpaper() {
        final Intent intent = new Intent("android.intent.action.SET_WALLPAPER").setPackage(activity.getPackageName());
        // Resets userPassword to "" when no stored user matches it, before it is used for the
        // lookup below.
        clearPasswordIfMissing();
        int role = userDataManager.findUserByPassword(userPassword).role;
        // Any role other than 1 sends trigger source 1 along with the password; role 1 sends -1.
        if (role != 1) {
            intent.putExtra("wallpaper_trigger_source", 1);
            intent.putExtra("wallpaper_not_myself_password", userPassword);
        } else {
            intent.putExtra("wallpaper_trigger_source", -1);
        }
        intent.putExtra("wallpaper_to_set_role", userRole);
        intent.putExtra("wallpaper_target_user_password", userPassword);
        // Opens the wallpaper picker with request code 10 and a slide transition.
        activity.startActivityForResult(intent, 10);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void clearPasswordIfMissing() {
        // Writes the shared userPassword field; later duplicate checks then compare against ""
        // instead of the original.
        if (userDataManager.findUserByPassword(userPassword) == null) {
            userPassword = "";
        }
    }

    private void submitUser() {
        submitButton.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        createProgressButton.setVisibility(View.VISIBLE);
        // Starts the animation when the button is at 0; otherwise the progress is only reset to 0.
        if (createProgressButton.getProgress() == 0) {
            animateProgress(createProgressButton);
        } else {
            createProgressButton.setProgress(0);
        }
        activity.runTask(new TaskStateHandler() {
            @Override
            public void prepare() {
            }

            @Override
            public void complete(int state) {
                // State 0 finishes the activity; any other state puts submit back and re-checks
                // whether it may be enabled.
                if (state == 0) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                } else if (activity != null && !activity.isFinishing()) {
                    createProgressButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                    updateSubmitState();
                }
            }

            @Override
            public int getState() {
                // Looks up the stored user by the original name, password and role from the intent
                // rather than the edited values; with no match the task returns 61.
                UserInfo backUpUserInfo = userDataManager.findUser(userName, userPassword, userRole);
                if (backUpUserInfo == null) {
                    return 61;
                }
                submittedUserId = backUpUserInfo.id;
                submittedName = nameInput.getText().toString();
                submittedPassword = passwordInput.getText().toString();
                // The slide text is stored as an empty password.
                if (activity.getResources().getString(R.string.turn_left_slide).equals(submittedPassword)) {
                    submittedPassword = "";
                }
                String oldPassword = backUpUserInfo.password;
                // Fingerprint data is re-keyed only when both the old and the new password are
                // non-empty and differ, e.g. "1234" to "5678"; a change from "" to "5678" skips
                // it.
                if (needsFingerprintUpdate(oldPassword, submittedPassword)
                        && !oldPassword.equals(submittedPassword)) {
                    FingerprintHelper helper = new FingerprintHelper();
                    helper.updatePassword(activity.getApplicationContext(),
                            oldPassword, submittedPassword);
                }
                int resultCode = userDataManager.updateUser(
                        submittedUserId, submittedName, submittedPassword);
                // An updateUser result of 0 counts as success; any other result makes the task
                // return 5.
                if (resultCode == 0) {
                    UserInfo newUser = userDataManager.getUserById(submittedUserId);
                    ArrayList<AppInfo> hiddenApps = getHiddenApps();
                    if (hiddenApps != null && hiddenApps.size() >= 0) {
                        // The activity's hidden-app list is applied to the updated user only when
                        // the hidden-apps page was opened; the list is cleared afterwards either
                        // way.
                        if (((EditUserActivity) activity).getEditable()) {
                            activity.getAppConfig().onUserUpdated(newUser, hiddenApps);
                        }
                    }
                    hiddenApps.clear();
                    return 0;
                } else {
                    return 5;
                }
            }

            private boolean needsFingerprintUpdate(
                    String oldPassword, String newPassword) {
                clearPasswordIfMissing();
                // The second condition is implied by the third, so this returns true exactly when
                // both passwords are non-empty.
                return !TextUtils.isEmpty(newPassword)
                        && (!TextUtils.isEmpty(oldPassword) || newPassword.length() == 4)
                        && !TextUtils.isEmpty(oldPassword);
            }
        });
    }

    //button progress type animation detailed logic
    private void animateProgress(final CircularProgressButton progressButton) {
        // Counts 1 to 100 over 800 ms and repeats 100 times, 101 runs in all (about 80.8 s),
        // unless onDestroy cancels it first.
        progressAnimator = ValueAnimator.ofInt(1, 100);
        progressAnimator.setDuration(800);
        progressAnimator.setRepeatCount(100);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer updateValue = (Integer) valueAnimator.getAnimatedValue();
                progressButton.setProgress(updateValue);
            }
        });
        progressAnimator.start();
    }

    @Override
    public void onDestroy() {
        // Stops the repeating animator so it no longer updates the button after the fragment is
        // destroyed.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDestroy();
    }

    /**
     * Delegates to the activity's modified flag, which refreshHideAppsButton uses to choose its
     * count.
     */
    public boolean isInEditMode() {
        return ((EditUserActivity) activity).isUserModified();
    }

    /**
     * Returns false for the user's own original password and for passwords no one uses; a match
     * owned by someone else counts as a duplicate unless the pair is a myself and a guest in
     * either direction. For example, myself typing a guest's code returns false.
     */
    private boolean isDuplicatePassword(String password) {
        if (!password.equals(userPassword)) {
            UserInfo user = userDataManager.findUserByPassword(password);
            if (user != null) {
                UserInfo oldUser = userDataManager.findUserByPassword(userPassword);
                if (UserRoles.isMyself(oldUser.role)
                        && UserRoles.isGuest(user.role)) {
                    return false;
                }
                if (UserRoles.isGuest(oldUser.role)
                        && UserRoles.isMyself(user.role)) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the activity's own list, so the task's clear empties it for every caller.
     */
    public ArrayList<AppInfo> getHiddenApps() {
        return ((EditUserActivity) activity).getUserList();
    }


    private void setHideAppsCount(int count) {
        // The label reads as the hide-applications text followed by the count in brackets, e.g.
        // "(3)".
        hideAppsButton.setText(getString(R.string.hide_applications) + "(" + count + ")");
    }

    @Override
    public void onToggleOn() {
        // Saves the preference first, then warns when no fingerprint is enrolled, and logs the
        // event.
        GlobalPrefs.putGlobalPref(activity, "key_toggle_on", true);
        if (fingerprintHelper != null && !fingerprintHelper.hasEnrolledFingerprints()) {
            Toast.makeText(activity,
                    getString(R.string.device_no_fingerprint), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, getString(R.string.fingerprint_on), Toast.LENGTH_SHORT).show();
        }
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("edite_fingerprint_open");

    }

    @Override
    public void onToggleOff() {
        // Saves the preference, confirms with a toast and logs the event.
        GlobalPrefs.putGlobalPref(activity, "key_toggle_on", false);
        Toast.makeText(activity, getString(R.string.fingerprint_off), Toast.LENGTH_SHORT).show();
        CrashReporter.getInstance(activity);
        CrashReporter.logDebugInfo("edite_fingerprint_close");
    }
}
