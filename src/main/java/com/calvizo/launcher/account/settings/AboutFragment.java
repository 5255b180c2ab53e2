/*
 * Shows the about screen. initViews finds the views in the layout from getLayoutId, sets the
 * title, routes the three rows to onClick and fills in the version label. A click on a policy row
 * pushes a new fragment through the host activity, and the back row pops this one.
 */
package com.calvizo.launcher.account.settings;

import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvizo.launcher.R;
import com.calvizo.launcher.base.BaseFragment;
import com.calvizo.launcher.util.AndroidUtils;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout userAgreementLayout, termsLayout, backSettingsLayout;
    private TextView titleView, versionView;

    @Override
    protected void initViews() {
        userAgreementLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_user_agreement);
        backSettingsLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_back_settings);

        titleView = (TextView) rootView.findViewById(R.id.tv_title_name);

        versionView = (TextView) rootView.findViewById(R.id.tv_version);

        termsLayout = (RelativeLayout) rootView
                .findViewById(R.id.rl_term_of_service);

        titleView.setText(getResources().getString(R.string.about_us));

        bindClicks();
        showVersion();
    }

    /**
     * The label is the current_version string with the version name appended directly, with no
     * separator. If the package info is null or its version name is empty, the text from the
     * layout stays as it is.
     */
    private void showVersion() {
        PackageInfo pckInfo = AndroidUtils.getOwnPackageInfo(activity);
        if (pckInfo != null && !TextUtils.isEmpty(pckInfo.versionName)) {
            versionView.setText(getResources().getString(
                    R.string.current_version)
                    + pckInfo.versionName);
        }

    }

    private void bindClicks() {
        userAgreementLayout.setOnClickListener(this);
        backSettingsLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void onClick(View v) {
        // Both policy rows push a fresh fragment through addFragment with the same arguments, 2
        // and true. The back row pops this fragment off the host's stack instead.
        switch (v.getId()) {
            case R.id.rl_user_agreement:
                PrivacyPolicyFragment privacyPolicyFragment = new PrivacyPolicyFragment();
                activity.addFragment(privacyPolicyFragment, 2, true);
                break;
            case R.id.rl_term_of_service:
                TermOfServiceFragment termOfServiceFragment = new TermOfServiceFragment();
                activity.addFragment(termOfServiceFragment, 2, true);
                break;
            case R.id.rl_back_settings:
                activity.popFragment();
                break;
            default:
                break;
        }
    }

}
