/*
 * Lets the user set a security mailbox address, prefilled with the first Google account when one
 * is returned. If no account is returned and the accounts permission is missing, it requests the
 * permission with code 10. A grant stores every fetched account and fills in the first one, while
 * a denial shows a retry dialog once. Confirming validates the text with this class's own pattern,
 * saves that single address as the account set in the "global_prefs" preferences, and closes the
 * fragment.
 */
package com.calvizo.launcher.account.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.analytics.CrashReporter;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DeviceInfo;
import com.calvizo.launcher.util.DialogUtils;
import com.calvizo.launcher.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillInEmailFragment extends BaseFragment implements PermissionHelper.PermissionCallback {
    protected EditText emailInput;
    protected View invalidHintLine;
    protected View confirmButton;
    protected ScrollView scrollView;
    /**
     * Limits the retry dialog to once per fragment instance, so later denials return without
     * showing it again.
     */
    protected boolean permissionTipShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fillin_email;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity content view as parent for layout parameters without
        // attaching to it, then builds the views before returning.
        rootView = inflater.inflate(getLayoutId(), (ViewGroup) activity.findViewById(android.R.id.content), false);
        initViews();
        return rootView;
    }


    @Override
    protected void initViews() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title_name);
        tvTitle.setText(getResources().getString(R.string.security_mailbox));
        rootView.findViewById(R.id.rl_back_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.popFragment();
            }
        });
        emailInput = (EditText) rootView.findViewById(R.id.to_fill_in_edit_text);
        invalidHintLine = (View) rootView.findViewById(R.id.invalid_hint_line);
        confirmButton = (View) rootView.findViewById(R.id.confirm_button);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);

        setupListeners();
        // setupListeners runs first, so prefilling the account text fires the watcher, which only
        // hides the invalid hint.
        loadAccountEmail();
    }

    private void loadAccountEmail() {
        List<String> googleAccounts = DialogUtils.getGoogleAccounts(activity);
        if (!AndroidUtils.isNullOrEmpty(googleAccounts)) {
            String account = googleAccounts.get(0);
            if (!TextUtils.isEmpty(account)) {
                emailInput.setText(account);
            }
        } else {
            boolean hasAccountsPermission = PermissionHelper.hasAccountsPermission(activity);
            if (!hasAccountsPermission) {
                PermissionRequest request = new PermissionRequest(activity, null, 10,
                        PermissionHelper.ACCOUNTS_PERMISSIONS);
                activity.runTask(request);
            }
        }
    }

    private void setupListeners() {
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Scrolls the confirm button into view while the field has focus, and back to the
                // top once focus leaves.
                scrollView.smoothScrollTo(0,
                        hasFocus ? confirmButton.getBottom() : 0);
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.hideView(invalidHintLine);
            }
        });
        final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The Done action acts like pressing confirm and closes the keyboard; returning true
        // consumes every editor action, not only Done.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmButton.callOnClick();
                    inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
                }
                return true;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid text shows the hint line, which stays until the next edit hides it.
                if (!isValidEmail(emailInput.getEditableText().toString())) {
                    ViewUtils.showView(invalidHintLine);
                } else {
                    CrashReporter.getInstance(activity);
                    CrashReporter.logDebugInfo("manually_fill_in_email_complete");
                    Toast.makeText(activity, activity.getResources().getString(R.string.security_mailbox_setting_complete),
                            Toast.LENGTH_SHORT).show();

                    // Stores just the typed address, replacing whatever set was saved under that
                    // key before.
                    List<String> googleAccounts = new ArrayList<>();
                    googleAccounts.add(0, emailInput.getEditableText().toString());
                    if (!AndroidUtils.isEmpty(googleAccounts)) {
                        activity.getApplicationContext().getSharedPreferences("global_prefs", Context.MODE_PRIVATE)
                                .edit().putStringSet("google_accounts_after_authorize", new HashSet<>(googleAccounts)).apply();
                    }
                    activity.popFragment();
                }
            }
        });
    }

    public boolean isValidEmail(String emailStr) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN =
                "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Every fetched account is saved, not only the first, and the first one is put into the
        // field.
        if (requestCode == 10 && perms.size() > 0) {
            List<String> googleAccounts = DeviceInfo.fetchGoogleAccounts(activity);
            if (!AndroidUtils.isEmpty(googleAccounts)) {
                activity.getSharedPreferences("global_prefs", Context.MODE_PRIVATE).edit()
                        .putStringSet("google_accounts_after_authorize", new HashSet<>(googleAccounts)).apply();
                emailInput.setText(googleAccounts.get(0));
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 10 && perms.size() > 0) {
            if (permissionTipShown) {
                return;
            }
            permissionTipShown = true;
            // Confirm re-requests the accounts permission with the same code 10, so its answer
            // comes back to these callbacks; both choices are logged.
            DialogUtils.showPermissionDialog(activity, new Runnable() {

                @Override
                public void run() {
                    CrashReporter.getInstance(activity);
                    CrashReporter.logDebugInfo("account_permission_re_tip_confirm");
                    PermissionRequest request = new PermissionRequest(activity, null, 10,
                            PermissionHelper.ACCOUNTS_PERMISSIONS);
                    activity.runTask(request);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    CrashReporter.getInstance(activity);
                    CrashReporter.logDebugInfo("account_permission_re_tip_cancel");
                }
            });
        }
    }
}
