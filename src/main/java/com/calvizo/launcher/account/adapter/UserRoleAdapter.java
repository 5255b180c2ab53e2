/*
 * Lists role choices, each labelled from a map keyed by role id. A role is marked selected when
 * its id equals the id given at construction. Every name view carries its role id as a tag and
 * shares one click listener, so the listener reads the tag to learn which role was tapped.
 */
package com.calvizo.launcher.account.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvizo.launcher.R;

import java.util.HashMap;
import java.util.List;

public class UserRoleAdapter extends RecyclerView.Adapter<UserRoleAdapter.ItemHolder> {
    private Context context;
    private HashMap<Integer,String> roleNames;
    private View.OnClickListener clickListener;
    /**
     * Set only in the constructor, so the highlighted role stays fixed for this adapter.
     */
    private int selectedRole;
    private List<Integer> roleIds;

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = View.inflate(context, R.layout.item_user_roles,null);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // An id missing from roleNames gives a null label.
        holder.roleName.setText(roleNames.get(roleIds.get(position)));
        holder.roleName.setTag(roleIds.get(position));
        // The Integer from roleIds is unboxed for the comparison, so a null id in the list would
        // throw.
        if (selectedRole == roleIds.get(position)){
            holder.roleIcon.setSelected(true);
        }else{
            holder.roleIcon.setSelected(false);
        }

        holder.roleName.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return roleIds.size();
    }

    public UserRoleAdapter(Context context, List<Integer> roleIds, HashMap<Integer,String> roleNames, int selectedRoleId, View.OnClickListener clickListener){
        this.roleNames = roleNames;
        this.context = context;
        this.clickListener = clickListener;
        this.selectedRole = selectedRoleId;
        this.roleIds = roleIds;
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        TextView roleName;
        ImageView roleIcon;
        public ItemHolder(View view) {
            super(view);
            roleName = (TextView) view.findViewById(R.id.tv_item_user_role);
            roleIcon = (ImageView) view.findViewById(R.id.iv_user_type_husband);
        }
    }
}
