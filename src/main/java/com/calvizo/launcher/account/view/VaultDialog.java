package com.calvizo.launcher.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.calvizo.launcher.R;

/**
 * The confirm dialog of the vault's look, for callers outside a fragment. Its views
 * (tv_content, tv_confirm, tv_cancel) exist once show() has run; the caller binds them.
 */
public class VaultDialog extends Dialog {

    public VaultDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_dialog_vault);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
