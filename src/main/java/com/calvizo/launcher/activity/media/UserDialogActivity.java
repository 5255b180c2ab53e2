/*
 * Dialog-style screen listing users to choose from. After layout, a posted task fetches all users
 * from the data manager and signals the handler, which builds the list without guest users.
 * Tapping a row returns that user's id as "select_user" with RESULT_OK and closes. A touch that no
 * view handles closes it with no result set.
 */
package com.calvizo.launcher.activity.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvizo.framework.activity.BaseActivity;
import com.calvizo.launcher.R;
import com.calvizo.launcher.adapter.RecyclerAdapter;
import com.calvizo.launcher.adapter.ViewHolder;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;

import java.util.ArrayList;
import java.util.List;

public class UserDialogActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;

    /**
     * Built on the main thread; any message, whatever its what or obj, rebuilds the list from the
     * users field.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            Object extra = msg.obj;
            populateUsers();
        }
    };

    private ArrayList<UserInfo> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_dialog);
        reset();
        registerDestroyReceiver();
    }

    private void registerDestroyReceiver() {
        // The users field is assigned before the message is sent, so populateUsers sees the
        // fetched list and runs on the handler's thread.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                users = getDataManager().getAllUsers();
                handler.sendMessage(Message.obtain());
            }
        });
    }

    private void reset() {
        recyclerView = (RecyclerView) findViewById(R.id.user_recy_view);
        // Fixed size lets the list skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void populateUsers() {
        ArrayList<UserInfo> newUsers = new ArrayList<>();
        for (UserInfo user: users) {
            // Guest users are left out of the list.
            if (!UserRoles.isGuest(user.role)) {
                newUsers.add(user);
            }
        }
        RecyclerAdapter adapter = new RecyclerAdapter<UserInfo>(this, R.layout.item_user_dialog, newUsers) {
            @Override
            public void bindItem(ViewHolder holder, UserInfo user) {
                holder.setText3(R.id.tv_user_name, user.name);
                RelativeLayout layout = (RelativeLayout) holder.findView(R.id.rl_dialog);
                // The row's tag carries its user, so onUserSelected can read it back from the
                // clicked view.
                layout.setTag(user);
                layout.setOnClickListener(UserDialogActivity.this);
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_dialog:
                onUserSelected(v);
                // The result is set before finish, so the caller receives the chosen id.
                finish();
                break;
        }
    }

    private void onUserSelected(View v) {
        UserInfo user = (UserInfo) v.getTag();
        Intent intent = new Intent();
        // Only the user's id is returned, under the key "select_user".
        intent.putExtra("select_user", user.id);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

}
