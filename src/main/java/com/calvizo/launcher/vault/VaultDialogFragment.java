/*
 * Shows a title-less dialog with a transparent window background, built from a layout with one
 * content text and two text buttons. After the layout is inflated, onViewCreated finds the three
 * views and calls setupViews. setupViews casts the host activity to VaultDialogListener and calls
 * it once right away with the content view. Later it calls the listener again with whichever
 * button was clicked, then dismisses the dialog. The host activity must implement
 * VaultDialogListener, or the cast in setupViews throws ClassCastException.
 */
package com.calvizo.launcher.vault;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calvizo.launcher.R;

public class VaultDialogFragment extends DialogFragment {
    private VaultDialogListener listener;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;

    public interface VaultDialogListener {
        void onVaultDialog (View view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature must be requested before the dialog's content is set, which
        // DialogFragment does after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.fragment_dialog_vault, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        confirmButton = (TextView) view.findViewById(R.id.tv_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        setupViews();
    }

    private void setupViews() {
        // Read when the view is set up, not in onAttach, so a host that lacks the interface fails
        // here with ClassCastException.
        listener = (VaultDialogListener) getActivity();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons pass the clicked view itself, so the listener tells confirm from
                // cancel by comparing views or their ids.
                if (listener != null) {
                    listener.onVaultDialog(v);
                    getDialog().dismiss();
                }
            }
        } );
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVaultDialog(v);
                    getDialog().dismiss();
                }
            }
        } );
        // This call happens before any click, so the first view the host receives is the content
        // TextView rather than a button.
        listener.onVaultDialog(contentView);
    }
}
