package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The email suggestions of the feedback form, filtered by what has been typed.
 */
public class EmailAdapter extends ArrayAdapter<String> {

    public EmailAdapter(ArrayList<String> emails, Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, emails);
    }
}
