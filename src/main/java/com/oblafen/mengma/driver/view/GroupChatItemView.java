/*
 * List row that shows a chat group's name and date. bind copies both fields from the item onto the
 * two text views and ignores the position. The annotation framework fills the two views from
 * group_chat_item_view before bind uses them.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.ImGroupResponse;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.group_chat_item_view)
public class GroupChatItemView extends RelativeLayout implements ListItemView<ImGroupResponse.ImGroup> {

    public GroupChatItemView(Context context) {
        super(context);
    }

    @ViewById
    TextView tvGroupName;
    @ViewById
    TextView tvGroupDate;

    @Override
    public void bind(ImGroupResponse.ImGroup item, int position) {
        tvGroupDate.setText(item.group_date);
        tvGroupName.setText(item.group_name);
    }
}
