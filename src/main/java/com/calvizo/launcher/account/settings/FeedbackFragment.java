/*
 * Collects a feedback message and a reply email, and enables submit only when the email passes
 * isValidEmail and the message has non-blank text. initViews binds the views, then setupData
 * prefills the first cached Google account, or asks for the accounts permission under request code
 * 10. It builds the suggestion list from that account plus emails kept from earlier submissions in
 * a serialized cache file. On submit, the trimmed fields go to the task manager on a background
 * thread, a new email is appended to the cache file, and a global preference records that feedback
 * was sent.
 */
package com.calvizo.launcher.account.settings;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvizo.framework.util2.AppSettingsDialog;
import com.calvizo.framework.util2.PermissionHelper;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.EmailAdapter;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.listener.PermissionRequest;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.DeviceInfo;
import com.calvizo.launcher.util.GlobalPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener,
        PermissionHelper.PermissionCallback {


    /**
     * Emails from earlier submissions, as read from the cache file; saveEmailHistory appends to it
     * and rewrites the whole list.
     */
    private ArrayList<String> savedEmails = new ArrayList<>();
    /**
     * Backing list for the drop-down adapter: the account email, if any, comes first, followed by
     * savedEmails.
     */
    private ArrayList<String> emailSuggestions = new ArrayList<>();
    private RelativeLayout backButton;
    private AutoCompleteTextView emailInput;
    private ImageView clearEmailButton;
    private EmailAdapter emailAdapter;
    private EditText adviceInput;
    private ImageView clearAdviceButton;
    private TextView submitButton;
    private LinearLayout feedbackLayout;
    /**
     * Trimmed copies of both inputs, refreshed by updateSubmitState on every text change and read
     * by submitFeedback.
     */
    private String emailText, adviceText;
    /**
     * Created in setupData, so loadSavedEmails and writeSavedEmails may only run after setupData.
     */
    private ReadWriteLock fileLock;
    /**
     * First cached Google account, or null; saveEmailHistory never stores this address.
     */
    private String accountEmail = null;
    private final int requestCode = 1;
    private TextView titleText;

    public static boolean isValidEmail(String email) {
        return email.matches("(?i)[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" +
                "(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");
    }

    @Override
    protected void initViews() {
        backButton = (RelativeLayout) rootView.findViewById(R.id.rl_back_settings);
        emailInput = (AutoCompleteTextView) rootView.findViewById(R.id.et_email);
        // With a threshold of 1, the suggestion drop-down opens after the first typed character.
        emailInput.setThreshold(1);
        // 修改下拉框背景
        emailInput.setDropDownBackgroundResource(R.drawable.feed_back_email_item);
        adviceInput = (EditText) rootView.findViewById(R.id.et_advice);
        clearEmailButton = (ImageView) rootView.findViewById(R.id.iv_delete_email);
        clearAdviceButton = (ImageView) rootView.findViewById(R.id.iv_delete_advice);
        submitButton = (TextView) rootView.findViewById(R.id.btn_submit_advice);
        // Starts disabled in the submit colour; only updateSubmitState switches it on.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.submit));
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.ll_feed_back);
        titleText = (TextView) rootView.findViewById(R.id.tv_title_name);
        // setupData runs before setupListeners, so prefilling the account email does not fire the
        // watchers; the submit state is first evaluated when either field is edited.
        setupData();
        setupListeners();
    }

    private void setupData() {
        titleText.setText(getResources().getString(R.string.feedback));
        fileLock = new ReentrantReadWriteLock(false);
        // Runs while emailSuggestions is still empty, so the account email lands at index 0 and
        // the saved emails are appended after it.
        loadAccountEmail();
        try {
            // loadSavedEmails returns an empty list when the file is missing; if reading throws,
            // savedEmails keeps its initial empty list and only the account email is suggested.
            savedEmails = loadSavedEmails();
            if (savedEmails != null && savedEmails.size() > 0) {
                emailSuggestions.addAll(savedEmails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        emailAdapter = new EmailAdapter(emailSuggestions,activity);
        emailInput.setAdapter(emailAdapter);

        emailInput.setSingleLine(false);
        emailInput.setHorizontallyScrolling(false);
        // Uses the email keyboard variation, with wrapping allowed so that long addresses break
        // onto further lines instead of scrolling.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        adviceInput.setSingleLine(false);
        emailInput.setHorizontallyScrolling(false);
    }

    /**
     * Takes the first cached Google account as the default reply address, marks it with the tick
     * icon and puts it first among the suggestions. With no cached account, it requests the
     * accounts permission only if it is not yet held. The request uses code 10, which
     * onPermissionsGranted answers by calling this method again.
     */
    private void loadAccountEmail() {
        List<String> googleAccounts = DeviceInfo.getCachedGoogleAccounts(activity);
        if (!AndroidUtils.isNullOrEmpty(googleAccounts)) {
            accountEmail = googleAccounts.get(0);
            clearEmailButton.setImageResource(R.drawable.general_right);
            emailInput.setText(accountEmail);
            if (emailSuggestions.contains(accountEmail) == false) {
                emailSuggestions.add(0, accountEmail);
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
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Swaps the clear icon between a tick and a cross as the user types, judged by
                // isValidEmail on the untrimmed text.
                if (s != "") {
                    if (isValidEmail(s.toString()))
                        clearEmailButton.setImageResource(R.drawable.general_right);
                    else {
                        clearEmailButton.setImageResource(R.drawable.general_wrong);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reattaches the same adapter after every edit, then re-evaluates whether submit
                // may be enabled.
                emailInput.setAdapter(emailAdapter);
                updateSubmitState();
            }
        });

        adviceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != "") {
                    // The advice icon shows a cross for whitespace-only text, matching the trim
                    // check in updateSubmitState.
                    if (!"".equals(s.toString().trim()))
                        clearAdviceButton.setImageResource(R.drawable.general_right);
                    else {
                        clearAdviceButton.setImageResource(R.drawable.general_wrong);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });

        // Tapping the background closes the soft keyboard.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        clearEmailButton.setOnClickListener(this);
        clearAdviceButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void updateSubmitState() {
        emailText = emailInput.getText().toString().trim();
        adviceText = adviceInput.getText().toString().trim();
        if (isValidEmail(emailText) && !"".equals(adviceText)) {
            submitButton.setTextColor(getResources().getColor(R.color.white));
            submitButton.setEnabled(true);
            submitButton.setOnClickListener(this);
        } else {
            submitButton.setTextColor(getResources().getColor(R.color.submit));
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back_settings:
                InputMethodManager inputMethodManager2 = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                activity.popFragment();
                break;
            case R.id.iv_delete_email:
                emailInput.getText().clear();
                break;
            case R.id.iv_delete_advice:
                adviceInput.getText().clear();
                break;
            // submitFeedback reads the trimmed fields set by updateSubmitState, while
            // saveEmailHistory stores the raw editable text; both are started before the fragment
            // is popped, and their work continues on the activity's background runner.
            case R.id.btn_submit_advice:
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                submitFeedback();
                saveEmailHistory(emailInput.getText());
                Toast.makeText(activity, R.string.thank_you, Toast.LENGTH_SHORT).show();
                // Global flag recording that feedback was submitted.
                GlobalPrefs.putGlobalPref(activity, "sp_key_feedback_submit", true);
                activity.popFragment();
            default:
                break;
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 10 is the accounts request issued by loadAccountEmail; once the permission is
        // granted, the account prefill is retried.
        if (requestCode == 10) {
            loadAccountEmail();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the dialog pointing to app settings; a plain denial
        // does nothing here.
        if (requestCode == 10 &&
                PermissionHelper.isPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder builder =
                    new AppSettingsDialog.Builder(this,
                            getString(R.string.permissions_retry_get_accounts_description));
            builder.setTitle(getString(R.string.permission_require_dialog_title))
                    .setPositiveText(getString(R.string.settings_button_text))
                    .setNegativeButton(getString(R.string.cancel_button_text), null)
                    .setRequestCode(10)
                    .build().show();
        }
    }

    /**
     * Skips empty text, the account email and any address already in savedEmails (exact,
     * case-sensitive comparison), so the cache file holds each manually entered address once. A
     * new address is appended in memory at once, and the whole list is rewritten on a background
     * thread.
     */
    private void saveEmailHistory(final Editable editable) {
        if (!TextUtils.isEmpty(editable)) {
            String str = editable.toString();

            if (str.equals(accountEmail)) {
                return;
            }
            for (int i = 0; i < savedEmails.size(); i++) {
                if (savedEmails.get(i).equals(str)) {
                    return;
                }
            }
            savedEmails.add(str);
            activity.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        writeSavedEmails(savedEmails);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    private void submitFeedback() {
        activity.runOnBackground(new Runnable() {
            @Override
            public void run() {
                activity.getTaskManager().sendFeedback(emailText, adviceText);
            }
        });
    }

    /**
     * Reads the list serialized by writeSavedEmails from the file "email" in the app cache
     * directory, returning an empty list when the file does not exist. It takes the write lock, so
     * a read also excludes a concurrent write.
     */
    private ArrayList<String> loadSavedEmails() throws IOException, ClassNotFoundException {
        ArrayList<String> emails = new ArrayList<>();
        fileLock.writeLock().lock();
        try {
            File f = new File(activity.getApplicationContext().getCacheDir(), "email");
            if (f.exists()) {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
                emails.addAll((ArrayList<String>) ois.readObject());
                ois.close();
            }
        } finally {
            fileLock.writeLock().unlock();
        }
        return emails;
    }

    /**
     * Replaces the file with the full list; because this runs on a background thread, the lock
     * keeps it from overlapping another read or write of the file.
     */
    private void writeSavedEmails(ArrayList<String> emails) throws IOException {
        fileLock.writeLock().lock();
        try {
            File f = new File(activity.getApplicationContext().getCacheDir(), "email");
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
            oos.writeObject(emails);
            oos.close();
        } finally {
            fileLock.writeLock().unlock();
        }
    }
}
