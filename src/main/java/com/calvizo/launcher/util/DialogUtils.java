/*
 * Shows a non-cancelable permission prompt and looks up stored Google account names.
 * showPermissionDialog wires its positive and negative buttons to optional callbacks, each run
 * after the dialog is dismissed, under a custom red centered title. getGoogleAccounts prefers the
 * account set saved in the "global_prefs" preferences. It falls back to
 * DeviceInfo.fetchGoogleAccounts when that set is missing or empty.
 */
package com.calvizo.launcher.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.calvizo.launcher.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DialogUtils
{
    public static void showPermissionDialog(Context context, final Runnable accept, final Runnable deny)
    {
        // A null context shows nothing and runs neither callback.
        if (context == null)
        {
            return;
        }

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AccountPermissionCompatAlertDialogStyle);
        builder.setMessage(context.getResources().getString(R.string.account_permission_re_tip_content));
        builder.setPositiveButton(context.getResources().getString(R.string.confirm_button_text), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dismisses before running the callback; a null callback simply closes the dialog.
                dialog.dismiss();
                if (accept != null)
                {
                    accept.run();
                }
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel_button_text), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                if (deny != null)
                {
                    deny.run();
                }
            }
        });

        TextView tv = new TextView(context);
        tv.setText(context.getResources().getString(R.string.tips));
        // The same 18dp is used for left, top and right padding, and bottom padding is zero so the
        // title sits close to the message.
        int ruler = AppConfig.dpToPx(18f, context.getResources().getDisplayMetrics());
        tv.setPadding(ruler, ruler, ruler, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#e51515"));
        tv.setTextSize(18f);
        builder.setCustomTitle(tv);
        // Back presses and outside touches cannot close the dialog, so it ends only through one of
        // the two buttons.
        builder.setCancelable(false);
        builder.show();
    }
    
    
    /**
     * Get google accounts
     */
    public static List<String> getGoogleAccounts(Context context)
    {
        List<String> tmp;
        if (context == null)
        {
            // A null context yields an empty list rather than null.
            tmp = new ArrayList<String>(1);
        } 
        else
        {
            SharedPreferences globalPrefs = context.getSharedPreferences("global_prefs", Context.MODE_PRIVATE);
            Set<String> accounts = globalPrefs.getStringSet("google_accounts_after_authorize", null);
            if (!AndroidUtils.isNullOrEmpty(accounts))
            {
                // The stored set is copied into a new list, and its order follows the set's
                // iteration order.
                tmp = new ArrayList<String>(accounts);
            }
            else
                tmp = DeviceInfo.fetchGoogleAccounts(context);
        }
        
        return tmp;
    }
}
