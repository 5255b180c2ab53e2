/*
 * Shows a dialog listing the users returned by a UserManager2 as radio items, plus one extra blank
 * entry, and reports the chosen user. The constructor filters the users and remembers a
 * default-role user. onCreateView builds one RadioButtonView per list entry, in list order.
 * onViewCreated pre-checks the entry whose id matches a stored global preference. Clicking an item
 * checks it and calls the listener at once; 400 ms later a Timer dismisses the dialog and stores
 * the chosen id.
 */
package com.calvizo.launcher.account.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.calvizo.framework.user.UserManager2;
import com.calvizo.launcher.R;
import com.calvizo.launcher.account.view.CustomRadioGroup;
import com.calvizo.launcher.account.view.RadioButtonView;
import com.calvizo.launcher.activity.media.ResultCallback;
import com.calvizo.launcher.data.UserInfo;
import com.calvizo.launcher.data.UserRoles;
import com.calvizo.launcher.util.AndroidUtils;
import com.calvizo.launcher.util.GlobalPrefs;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Suppresses lint's ValidFragment check, which this class trips because its only constructor takes
 * parameters.
 */
@SuppressLint("ValidFragment")
public class UserSwitchDialog extends DialogFragment implements View.OnClickListener, CustomRadioGroup.CheckedChangeListener {

    /**
     * Users whose role is not excluded, in source order; onCreateView appends the blank entry at
     * the end. Index i here must match radio child i.
     */
    private ArrayList<UserInfo> userList;
    private UserManager2 userSource;
    private CustomRadioGroup radioGroup;
    private Context context;
    /**
     * The last user with a default role, which can be an excluded one; it stays null when none
     * exists.
     */
    private UserInfo selectedUser;
    private ResultCallback<UserInfo> listener;

    /**
     * The filtering and default lookup are done once, here, from a single getUsers snapshot.
     */
    public UserSwitchDialog(Context context, UserManager2 userSource, ResultCallback<UserInfo> listener) {
        this.listener = listener;
        this.context = context;
        this.userSource = userSource;
        ArrayList<UserInfo> users = this.userSource.getUsers();
        userList = new ArrayList<UserInfo>();
        for (UserInfo user : users){
            if (!UserRoles.isExcluded(user.role)){
                userList.add(user);
            }
            if (UserRoles.isDefaultRole(user.role)){
                selectedUser = user;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_dialog_user_list, container, false);
        // This local shadows the field, which is only assigned later in onViewCreated.
        CustomRadioGroup radioGroup = (CustomRadioGroup) view.findViewById(R.id.radio_group);

        View dialogCancel = view.findViewById(R.id.dialog_cancel);
        radioGroup.setOnCheckedChangeListener(this);
        dialogCancel.setOnClickListener(this);

        // The blank entry gets a fixed id and the string_null label, so choosing it passes the
        // listener a user that is not in the source.
        UserInfo blank = new UserInfo(268435455L, getString(R.string.string_null), null, -1, 0);

        userList.add(blank);//默认添加一个无用户information

        for(UserInfo user : userList){
            RadioButtonView item = createUserItemView();
            item.setcheckText(user.name);
            item.setId(AndroidUtils.generateViewId());
            item.setTag(user);
            radioGroup.addView(item);
            item.setOnClickListener(this);
        }

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fallback id used when no default user was found
        long userId = (long)GlobalPrefs.getGlobalPref(context, "default_change_user_id", selectedUser != null ? selectedUser.id : 1152921504606846975L);
        radioGroup = (CustomRadioGroup) view.findViewById(R.id.radio_group);
        // This relies on radio child i having been added for userList.get(i) in onCreateView.
        // Every entry whose id equals the stored or fallback id gets checked.
        for(int i=0; i<userList.size(); i++){
            RadioButtonView child = (RadioButtonView)radioGroup.getChildAt(i);
            if (userId == userList.get(i).id){
                radioGroup.check(child.getId());
            }
        }
    }

    private RadioButtonView createUserItemView(){
        RadioButtonView item = new RadioButtonView(context);
        item.setCheckDrawableId(R.drawable.blablagesture_icon_choose);
        item.setUncheckDrawableid(R.drawable.blablagesture_icon_nochoose);
        return item;
    }

    /**
     * Nothing happens on this callback; selection is handled in onClick.
     */
    @Override
    public void onRadioChecked(CustomRadioGroup group, int checkedId) {
        //do nothing
    }

    @Override
    public void onClick(final View view) {
        // When checkThrottle(1000L) returns true, the click is dropped entirely.
        if (AndroidUtils.checkThrottle(1000L)){
            return;
        }

        final Dialog dialog = getDialog();
        if (view instanceof RadioButtonView){
            radioGroup.check(view.getId());
            final Timer timer = new Timer();
            // The TimerTask runs on the Timer's own thread. It cancels the timer after one run,
            // then dismisses the dialog and persists the id.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    if (dialog != null) dialog.dismiss();
                    GlobalPrefs.putGlobalPref(context, "default_change_user_id", ((UserInfo)view.getTag()).id);
                }
            }, 400L);

            // The listener fires immediately, before the preference is written 400 ms later, so a
            // read of default_change_user_id inside onResult still sees the previous id.
            listener.onResult(((UserInfo)view.getTag()));
        }else {
            // Any other clicked view, namely the cancel button, only closes the dialog; the
            // listener is not called and no preference is stored.
            if (dialog != null) dialog.dismiss();
        }
    }
}
