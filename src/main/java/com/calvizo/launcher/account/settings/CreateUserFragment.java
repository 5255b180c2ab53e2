/*
 * Collects a name and a four-digit password for a new account, plus a role, hidden apps and a
 * wallpaper, and creates the account through UserManager2. initViews finds the views. onResume
 * reloads the manager and role names and attaches the listeners only once. Every edit runs
 * validation that ends in updateSubmitState, which enables or dims the submit text. Submitting
 * swaps the submit text for an animated progress button and runs a TaskStateHandler: its getState
 * adds the user and stores hidden apps, and its complete either finishes the host activity with
 * result 20001 or restores the form. The fields role, wallpaperPassword and createdUser carry
 * choices from the click handlers into that task.
 */
package com.calvizo.launcher.account.settings;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.lifecycle.TaskStateHandler;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.activity.CreateUserTypeActivity;
import com.calvizo.launcher.activity.UserRoleActivity;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.data.AppInfo;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.ui.gallery3d.util.FingerprintHelper;
import com.calvizo.launcher.ui.view.ProgressButton.CircularProgressButton;
import com.calvizo.launcher.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Add a role account fragment of personal account settings.
 */
public class CreateUserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Key into roleNames for the role that is shown and stored. It starts at 20 and is replaced by
     * the selector's result in onActivityResult.
     */
    private int role = 20;
    /**
     * Stays "unset" until the wallpaper button is tapped, which stores the typed password or
     * "empty". getState passes it to FingerprintHelper only once it is no longer "unset". It is
     * volatile because it is read inside the task's getState.
     */
    private volatile String wallpaperPassword = "unset";
    private Button hideAppsButton;
    private CircularProgressButton createUserButton;
    private Button wallpaperButton;
    private EditText nameEdit, passwordEdit;
    private TextView roleView, submitButton;
    private FrameLayout userTypeContainer;
    private ImageView nameCheckIcon, passwordCheckIcon;
    private TextView nameWarningView, passwordWarningView;
    private RelativeLayout roleLayout;
    private UserManager2 userManager;
    private HashMap<Integer, String> roleNames;
    /**
     * Set by getState to the account addUser returns. openHiddenApps passes its id once it exists.
     */
    private UserInfo createdUser;
    /**
     * Guards setListeners so repeated onResume calls don't stack a second set of watchers on the
     * same fields.
     */
    private boolean listenersSet;
    /**
     * Kept so the failure path and onDestroy can cancel the progress animation.
     */
    private ValueAnimator progressAnimator;


    @Override
    protected void initViews() {
        userTypeContainer = (FrameLayout) rootView.findViewById(R.id.fm_create_user_type);
        hideAppsButton = (Button) rootView.findViewById(R.id.bt_hide_apps);
        wallpaperButton = (Button) rootView.findViewById(R.id.bt_set_wallpaper);
        nameEdit = (EditText) rootView.findViewById(R.id.et_add_user_name);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_add_user_password);
        createUserButton = (CircularProgressButton) rootView.findViewById(R.id.bt_create_user);
        submitButton = (TextView) rootView.findViewById(R.id.bt_create_user2);
        // Submit starts disabled with the dimmed color, and only updateSubmitState turns it on.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.submit));
        roleView = (TextView) rootView.findViewById(R.id.tv_user_role);
        nameCheckIcon = (ImageView) rootView.findViewById(R.id.iv_edit_name_check);
        passwordCheckIcon = (ImageView) rootView.findViewById(R.id.iv_edit_pw_check);
        nameWarningView = (TextView) rootView.findViewById(R.id.tv_warning_name);
        passwordWarningView = (TextView) rootView.findViewById(R.id.tv_warning_pw);
        roleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_role);
        // Later re-decided by updateSubmitState from whether the host holds any hidden-app labels.
        roleLayout.setEnabled(false);
        // Reset here so a recreated view gets its listeners attached again in the next onResume.
        listenersSet = false;

        // ADJUST_PAN keeps the layout from resizing under the keyboard, and STATE_HIDDEN keeps the
        // keyboard closed on entry.
        this.activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // password limit the number 0-9
        passwordEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_create_user_role;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs on every resume, so the manager, the hint spans and the role label are
        // refreshed each time the fragment returns, for example from the wallpaper screen.
        initData();
        if (!listenersSet) {
            setListeners();
            listenersSet = true;
        }
        // Re-evaluated here because hidden apps may have been chosen on another screen while this
        // one was paused.
        updateSubmitState();
    }

    private void setListeners() {
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // AbsoluteSizeSpan with dip set to true makes the restored hint 15
                // density-independent pixels tall.
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
                if (hasFocus) {
                    CrashReporter.getInstance(getAppContext());
                    CrashReporter.logDebugInfo("add_enter_username");
                    SpannableString hinttext = new SpannableString(nameEdit
                            .getHint().toString());
                    // The original hint is parked in the view's tag and the hint is cleared while
                    // typing. Losing focus restores it from the tag with the 15dp span.
                    nameEdit.setTag(hinttext);
                    nameEdit.setHint("");

                } else {
                    // A field focused before this listener was set has no saved hint; its hint
                    // was never cleared.
                    SpannableString hinttext = new SpannableString((nameEdit.getTag() != null
                            ? nameEdit.getTag() : nameEdit.getHint()).toString());
                    hinttext.setSpan(ass, 0, hinttext.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameEdit.setHint(new SpannableString(hinttext));
                }
            }
        });
        passwordEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
                        if (hasFocus) {
                            CrashReporter.getInstance(getAppContext());
                            CrashReporter.logDebugInfo("add_enter_password");
                            SpannableString hinttext = new SpannableString(
                                    passwordEdit.getHint().toString());
                            ((EditText) v).setSelection(((EditText) v)
                                    .getText().length());
                            passwordEdit.setTag(hinttext);
                            passwordEdit.setHint("");
                        } else {
                            SpannableString hinttext = new SpannableString((passwordEdit.getTag() != null
                                    ? passwordEdit.getTag() : passwordEdit.getHint()).toString());
                            hinttext.setSpan(ass, 0, hinttext.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            passwordEdit.setHint(new SpannableString(hinttext));
                        }
                    }
                });

        userTypeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the container outside the fields closes the soft keyboard.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Both markers are hidden before each edit so every change starts from a blank
                // state. onTextChanged then shows them again as needed.
                nameCheckIcon.setVisibility(View.GONE);
                nameWarningView.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameString = nameEdit.getText().toString();
                lastLength = before + count;
                nameCheckIcon.setVisibility(View.VISIBLE);
                nameWarningView.setVisibility(View.VISIBLE);
                // Empty text shows neither icon nor warning, so clearing the field is not treated
                // as an error.
                if (nameString.length() == 0) {
                    nameWarningView.setVisibility(View.GONE);
                    nameCheckIcon.setVisibility(View.GONE);
                } else {
                    nameCheckIcon.setVisibility(View.VISIBLE);
                    // A valid name is one or more characters, none of them from the listed symbol
                    // class. "Ann" passes and gets the right mark; "A@n" shows name_error with the
                    // wrong mark.
                    if (!nameString
                            .matches("[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")) {
                        nameWarningView.setVisibility(View.VISIBLE);
                        nameWarningView.setText(getResources().getText(R.string.name_error));
                        nameEdit.setTextColor(activity.getResources().getColor(
                                R.color.error_edit));
                        // The icon is enabled only while it shows the wrong mark. A disabled view
                        // delivers no clicks, so tapping the icon clears the field only in the
                        // error state.
                        nameCheckIcon.setEnabled(true);
                        nameCheckIcon.setImageResource(R.drawable.general_wrong);
                    } else {
                        nameWarningView.setVisibility(View.GONE);
                        nameEdit.setTextColor(activity.getResources().getColor(
                                R.color.new_text_color));
                        nameCheckIcon.setImageResource(R.drawable.general_right);
                        nameCheckIcon.setEnabled(false);
                    }
                    lastLength = nameEdit.length();
                    // The length check runs after the pattern check and overrides it. A valid
                    // 17-character name therefore still ends with name_max_error and the wrong
                    // mark.
                    if (lastLength > 16) {
                        nameWarningView.setVisibility(View.VISIBLE);
                        nameCheckIcon.setImageResource(R.drawable.general_wrong);
                        nameWarningView.setText(getResources().getText(
                                R.string.name_max_error));
                        nameCheckIcon.setEnabled(true);
                        nameEdit.setTextColor(activity.getResources().getColor(
                                R.color.error_edit));
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, keeping the submit state in step with the name.
                updateSubmitState();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            int lastLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordWarningView.setVisibility(View.GONE);
                passwordCheckIcon.setVisibility(View.GONE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pswString = passwordEdit.getText().toString();
                lastLength = before + count;
                // The cases run in this order. Any non-digit shows pw_edit_error. Empty hides
                // everything. One to three digits show the wrong mark with normal text color and
                // no warning. More than four digits show the warning. Exactly four digits fall
                // through to the right mark.
                if (!pswString.matches("^[0-9]*$")) {
                    passwordWarningView.setVisibility(View.VISIBLE);
                    passwordWarningView.setText(getResources().getText(R.string.pw_edit_error));
                    passwordEdit.setTextColor(activity.getResources()
                            .getColor(R.color.error_edit));
                    passwordCheckIcon.setVisibility(View.VISIBLE);
                    passwordCheckIcon.setImageResource(R.drawable.general_wrong);
                    passwordCheckIcon.setEnabled(true);

                } else if (pswString.length() == 0) {
                    passwordWarningView.setVisibility(View.GONE);
                    passwordCheckIcon.setVisibility(View.GONE);
                } else if (pswString.length() < 4 && pswString.length() > 0) {

                    passwordCheckIcon.setVisibility(View.VISIBLE);
                    passwordCheckIcon.setImageResource(R.drawable.general_wrong);
                    passwordCheckIcon.setEnabled(true);
                    passwordEdit.setTextColor(activity.getResources()
                            .getColor(R.color.new_text_color));
                    passwordWarningView.setVisibility(View.GONE);

                } else if (pswString.length() > 4) {
                    passwordCheckIcon.setVisibility(View.VISIBLE);
                    passwordCheckIcon.setImageResource(R.drawable.general_wrong);
                    passwordCheckIcon.setEnabled(true);
                    passwordEdit.setTextColor(activity.getResources().getColor(
                            R.color.error_edit));
                    passwordWarningView.setVisibility(View.VISIBLE);
                    passwordWarningView.setText(getResources().getText(R.string.pw_edit_error));
                } else {
                    passwordCheckIcon.setVisibility(View.VISIBLE);
                    passwordEdit.setTextColor(activity.getResources().getColor(
                            R.color.new_text_color));
                    passwordCheckIcon.setImageResource(R.drawable.general_right);
                    passwordCheckIcon.setEnabled(false);
                }

                // lastLength ends as the full text length.
                lastLength = passwordEdit.length();
                // Checks the password against existing users on every change, which may show a
                // toast and disable submit.
                checkPasswordExists();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A password already taken keeps the wrong mark even at length 4, overriding the
                // right mark set in onTextChanged.
                if (passwordExists(passwordEdit.getText().toString())) {
                    passwordCheckIcon
                            .setImageResource(R.drawable.general_wrong);
                    passwordCheckIcon.setEnabled(true);
                }
                if (!passwordEdit.getText().toString().matches("^[0-9]*$")) {
                    // Removes the first non-digit character. Changing s here runs the watcher again,
                    // so this repeats until the text is digits only; "1a2" becomes "12".
                    String text = s.toString();
                    // bad is the length of the leading digit run, which is also the index of the
                    // first non-digit. For "1a2" the run "1" gives 1, so the character at index 1
                    // is deleted.
                    int bad = text.length() - text.replaceFirst("^[0-9]*", "").length();
                    s.delete(bad, bad + 1);
                    passwordWarningView.setVisibility(View.VISIBLE);
                    passwordWarningView.setText(getResources().getText(R.string.pw_edit_error));
                }
            }
        });

        // Each of these views routes to onClick, which tells them apart by view id.
        hideAppsButton.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        wallpaperButton.setOnClickListener(this);
        nameCheckIcon.setOnClickListener(this);
        passwordCheckIcon.setOnClickListener(this);
    }


    /**
     * Empty text only refreshes submit. A password already held by a user shows ps_exist with a
     * duration argument of 1000 and forces submit off. Otherwise updateSubmitState decides.
     */
    private void checkPasswordExists() {
        String password = passwordEdit.getText().toString();
        if ("".equals(password)) {
            updateSubmitState();
            return;
        }
        UserInfo user = userManager.findUserByPassword(password);
        if (user != null) {
            ToastUtils.showToast(activity, getResources().getString(R.string.ps_exist), 1000);
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.submit));
        } else {
            updateSubmitState();
        }

    }

    /**
     * Submit is enabled only when the name is 1 to 16 characters and passes the pattern, and the password
     * is exactly 4 digits used by no user. Name "Ann" with "1234" passes; "123" does not.
     */
    private void updateSubmitState() {
        if (nameEdit.getText().toString().length() > 0
                && nameEdit.getText().toString().length() < 17
                && passwordEdit.getText().toString().length() == 4
                && passwordEdit.getText().toString().matches("^[0-9]*$")
                && nameEdit.getText().toString().matches("[^`~!@#$%^&*()-+=\\[\\]\\\\{}|;:'\"<,>.?/·¥£€-]+")
                && !passwordExists(passwordEdit.getText().toString())) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.submit));
        }
        // The role row is enabled only while the host activity holds no hidden-app labels, so the
        // role can't be changed once apps have been picked.
        if (getLabels().size() > 0) {
            roleLayout.setEnabled(false);
        } else {
            roleLayout.setEnabled(true);
        }
    }

    private void initData() {
        // Fetched from the app component by key 2 and cast to UserManager2. passwordExists and the
        // creation task both rely on it being set here first.
        userManager = ((UserManager2) activity.getAppComponent().getManager(2));
        // Both hints get the 15dp span, and setHint receives a copy of each spanned string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15, true);
        SpannableString name_hint = new SpannableString(nameEdit.getHint().toString());
        SpannableString pw_hint = new SpannableString(passwordEdit.getHint().toString());
        name_hint.setSpan(ass, 0, name_hint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        pw_hint.setSpan(ass, 0, pw_hint.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameEdit.setHint(new SpannableString(name_hint));
        passwordEdit.setHint(new SpannableString(pw_hint));


        roleNames = userManager.getRoleNames();

        // Shows the name for the current role key, which is 20 until the selector returns another.
        roleView.setText(roleNames.get(role));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_role:
                openRoleSelector();
                break;
            case R.id.iv_edit_name_check:
                // Tapping a wrong mark clears its field; the text watchers then hide the markers
                // and refresh submit.
                nameEdit.setText("");
                break;
            case R.id.iv_edit_pw_check:
                passwordEdit.setText("");
                break;
            case R.id.bt_create_user2:
                // Closes the keyboard before the progress button replaces the submit text.
                InputMethodManager imm =
                        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                createUser();
                break;
            case R.id.bt_hide_apps:
                CrashReporter.getInstance(getAppContext());
                CrashReporter.logDebugInfo("add_hidden_applications");
                openHiddenApps();
                updateSubmitState();
                break;
            case R.id.bt_set_wallpaper:
                CrashReporter.getInstance(getAppContext());
                CrashReporter.logDebugInfo("add_set_wallpaper");
                // A password that isn't exactly 4 characters is sent as "empty", so "12" becomes
                // "empty". Either way wallpaperPassword stops being "unset", so account creation
                // will call FingerprintHelper.
                wallpaperPassword = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(wallpaperPassword) || wallpaperPassword.length() != 4) {
                    wallpaperPassword = "empty";
                }
                setWallpaper(wallpaperPassword);
                updateSubmitState();
                break;
            default:
                break;
        }

    }

    private void openHiddenApps() {
        HideAppsFragment hideAppsFragment = new HideAppsFragment();
        Bundle bundle = new Bundle();
        // The hidden-apps screen gets the current role, a back value of 20 and, only after an
        // account exists, that account's id.
        bundle.putInt("role", role);
        bundle.putInt("back", 20);
        if (createdUser != null) {
            bundle.putLong("user_id", createdUser.id);
        }
        hideAppsFragment.setArguments(bundle);
        activity.addFragment(hideAppsFragment, 2, true);
    }

    private void setWallpaper(String password) {
        // setPackage limits the wallpaper intent to this app's own handler. The same password goes
        // under two extra keys. Request code 10 has no case in this fragment's onActivityResult.
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER)
                .setPackage(activity.getPackageName());
        intent.putExtra("wallpaper_trigger_source", 1);
        intent.putExtra("wallpaper_to_set_role", role);
        intent.putExtra("wallpaper_not_myself_password", password);
        intent.putExtra("wallpaper_target_user_password", password);
        activity.startActivityForResult(intent, 10);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    private void animateProgress(final CircularProgressButton button) {
        // Progress runs from 1 to 100 over 1000 ms and repeats 100 times, about 101 seconds in
        // all, unless complete or onDestroy cancels it.
        progressAnimator = ValueAnimator.ofInt(1, 100);
        progressAnimator.setDuration(1000);
        progressAnimator.setRepeatCount(100);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final Integer progress = (Integer) animation.getAnimatedValue();
                button.setProgress(progress);
            }
        });

        progressAnimator.start();
    }

    private void createUser() {
        CrashReporter.getInstance(getAppContext());
        CrashReporter.logDebugInfo("add_enter_account");
        // Disabled at once so a second tap can't start a second creation while the task is
        // running.
        submitButton.setEnabled(false);
        final String name = nameEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        submitButton.setVisibility(View.GONE);//Change this to INVISIBLE instead of GONE if you want to retain the space while not displaying the view
        createUserButton.setVisibility(View.VISIBLE);
        // A button at progress 0 starts the animation. One left with progress from an earlier run
        // is only reset to 0, and the failure path resets it to 0 so a retry animates again.
        if (createUserButton.getProgress() == 0) {
            animateProgress(createUserButton);
        } else {
            createUserButton.setProgress(0);
        }
        activity.runTask(new TaskStateHandler() {
            @Override
            public void prepare() {
            }

            @Override
            public int getState() {
                // Returns 0 when addUser returns an account and 5 when it returns null; complete
                // branches on this value.
                int ret = 0;
                createdUser = userManager.addUser(name, password, role);

                // Runs whenever the wallpaper button was tapped, even if addUser returned null.
                if (!TextUtils.isEmpty(wallpaperPassword) && !wallpaperPassword.equals("unset")) {
                    new FingerprintHelper().apply(activity.getApplicationContext(), wallpaperPassword, password);
                }

                if (createdUser != null) {
                    // Hidden apps come from the host's labels when there are any. If the host
                    // reports a user was added but the list is empty, that empty list is stored.
                    // Otherwise the account's current hidden-app list is copied into a new list
                    // and stored back.
                    if (getLabels().size() > 0) {
                        activity.getAppConfig().setHiddenApps(createdUser, getLabels());
                    } else if (hasHiddenApps()) {
                        activity.getAppConfig().setHiddenApps(createdUser, getLabels());
                    } else {//Get default hidden app
                        ArrayList<AppInfo> hiddenApps = activity.getAppConfig().getHiddenApps(createdUser);
                        if (hiddenApps != null) {
                            ArrayList<AppInfo> newHiddenApps = new ArrayList<>(hiddenApps);
                            activity.getAppConfig().setHiddenApps(createdUser, newHiddenApps);
                        }
                    }
                } else {
                    ret = 5;
                }

                return ret;
            }

            @Override
            public void complete(int ret) {
                // UI changes from complete go through runOnUiThread. Success returns result 20001
                // to the caller and closes the host activity.
                if (ret == 0) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(20001);
                            activity.finish();
                        }
                    });
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the animation stops, the submit text is swapped back in
                            // and validation runs again, so the form can be resubmitted.
                            if (progressAnimator != null) {
                                progressAnimator.cancel();
                            }
                            createUserButton.setProgress(0);
                            createUserButton.setVisibility(View.GONE);
                            submitButton.setVisibility(View.VISIBLE);
                            updateSubmitState();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops the update callbacks from setting progress on the button after the
        // fragment is destroyed.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        super.onDestroy();
    }

    private void openRoleSelector() {
        CrashReporter.getInstance(getAppContext());
        CrashReporter.logDebugInfo("add_label");

        // Sends the current role to the selector. Its answer comes back in onActivityResult under
        // request code 20.
        Intent intent = new Intent(activity, UserRoleActivity.class);
        intent.putExtra("role", role);
        activity.startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 20:
                if (resultCode == Activity.RESULT_OK) {
                    // A result without the extra yields role 0, and the label shows whatever
                    // roleNames maps 0 to.
                    role = data.getIntExtra("role", 0);
                    roleView.setText(roleNames.get(role));
                    trackRoleLabel(roleNames.get(role));
                }
                break;
            default:
                break;
        }
    }

    private void trackRoleLabel(String roleName) {
        String label = "";
        // Matched on the lowercase name: "Friend" logs add_label_friend, and any name not listed
        // logs add_label_other.
        switch (roleName.toLowerCase()){
            case "lover":
                label = "add_label_lover";
                break;
            case "friend":
                label = "add_label_friend";
                break;
            case "colleague":
                label = "add_label_colleague";
                break;
            case "child":
                label = "add_label_child";
                break;
            case "other":
                label = "add_label_other";
                break;
            default:
                label = "add_label_other";
                break;
        }
        CrashReporter.getInstance(getAppContext());
        CrashReporter.logDebugInfo(label);
    }

    public ArrayList<AppInfo> getLabels() {
        // Casts the host to CreateUserTypeActivity, so this fragment must be hosted by that
        // activity. The list it returns is what getState stores as hidden apps and what
        // updateSubmitState checks for the role row.
        CreateUserTypeActivity containerActivity = (CreateUserTypeActivity) activity;
        return containerActivity.getUserList();
    }

    public boolean hasHiddenApps() {
        CreateUserTypeActivity containerActivity = (CreateUserTypeActivity) activity;
        // Reports the host's isUserAdded. When it is true, getState stores the host's list even if
        // that list is empty.
        return containerActivity.isUserAdded();
    } 
    
    private boolean passwordExists(String ps) {
        // Empty text is never treated as taken, so an empty field never blocks submit through this
        // check.
        if ("".equals(ps)) {
            return false;
        }
        UserInfo user = userManager.findUserByPassword(ps);
        if (user != null) {
            return true;
        } else {
            return false;
        }
    }
}
