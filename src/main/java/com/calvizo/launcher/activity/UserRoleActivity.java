/*
 * Builds the list of roles a space can take from the user service's map of role ids to names.
 * Shows it as a vertical list with the incoming role marked, and returns the tapped role to the
 * caller. The adapter gets this activity as its click listener, so a tap on a row lands in
 * onClick, which reads the role id from the row's tag.
 */
package com.calvizo.launcher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.calvizo.framework.lifecycle.BaseApplication;
import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.adapter.UserRoleAdapter;
import com.calvizo.launcher.data.UserRoles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Picks the role of a new space. The role given in extra "role" is marked; a tapped role comes
 * back with RESULT_OK in extra "role". The roles the launcher makes itself are not offered.
 */
public class UserRoleActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_role);

        UserManager2 users = (UserManager2) ((BaseApplication) getApplication()).getServiceManager().getService(2);
        HashMap<Integer, String> roleNames = users.getRoleNames();
        ArrayList<Integer> roleIds = new ArrayList<>();
        for (Integer role : roleNames.keySet()) {
            if (!UserRoles.isSystemRole(role)) {
                roleIds.add(role);
            }
        }
        // HashMap key order is unspecified, so sorting gives a stable order by id, e.g. keys {5,
        // 1, 3} show as 1, 3, 5.
        Collections.sort(roleIds);

        RecyclerView roleList = (RecyclerView) findViewById(R.id.rv_user_roles);
        roleList.setLayoutManager(new LinearLayoutManager(this));
        // The whole name map goes to the adapter so it can label the filtered ids; -1 is used when
        // the caller sent no "role" extra.
        roleList.setAdapter(new UserRoleAdapter(this, roleIds, roleNames,
                getIntent().getIntExtra("role", -1), this));

        findViewById(R.id.rl_back_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back finishes without setResult, so the caller gets RESULT_CANCELED and no
                // role.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        // Relies on the adapter tagging each clickable row with its Integer role id.
        result.putExtra("role", (Integer) v.getTag());
        setResult(RESULT_OK, result);
        finish();
    }
}
