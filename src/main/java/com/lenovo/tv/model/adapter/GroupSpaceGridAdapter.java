/*
 * Binds each group space to a cell of the item_group_gridview layout. Each cell shows the group
 * name and a caption made of the "group admin" prefix followed by a name picked from the group's
 * alias, nickname or username, depending on who is signed in.
 */
package com.lenovo.tv.model.adapter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lenovo.tv.R;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.utils.EmptyUtils;

import java.util.ArrayList;

/**
 * 我的一刻组GridView数据适配器
 */

public class GroupSpaceGridAdapter extends BaseQuickAdapter<GroupSpace, BaseViewHolder> {

    private final LoginSession mLoginSession;
    private final Context mContext;

    /**
     * The list may be null; it goes to the base adapter together with the grid cell layout.
     */
    public GroupSpaceGridAdapter(Context context, LoginSession loginSession, @Nullable ArrayList<GroupSpace> list) {
        super(R.layout.item_group_gridview, list);
        this.mLoginSession = loginSession;
        this.mContext = context;
    }

    @Override
    public void convert(BaseViewHolder helper, GroupSpace item) {
        helper.setText(R.id.txt_name, item.getName());
        String txt_admin = "";
        // The alias is used only when it is non-empty and the signed-in user's name differs,
        // ignoring case, from the group's username. For example, user "alice", owner "Bob" and
        // alias "B" give the prefix plus "B". Because && short-circuits, the session is read only
        // when an alias exists.
        if (!EmptyUtils.isEmpty(item.getAliasName()) && !mLoginSession.getUserInfo().getName().equalsIgnoreCase(item.getUsername())) {
            txt_admin = mContext.getString(R.string.txt_group_admin) + item.getAliasName();
        } else {
            // This branch is also reached when the signed-in user owns the group. The caption then
            // falls back to the nickname, or to the username when the nickname is empty.
            if (!EmptyUtils.isEmpty(item.getNickName())) {
                txt_admin = mContext.getString(R.string.txt_group_admin) + item.getNickName();
            } else {
                txt_admin = mContext.getString(R.string.txt_group_admin) + item.getUsername();
            }
        }
        helper.setText(R.id.txt_admin, txt_admin);
    }
}
