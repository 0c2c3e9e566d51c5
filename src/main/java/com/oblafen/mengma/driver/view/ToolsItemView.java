/*
 * Renders one ToolsItem as a row, with its text in tvTitle and its image resource in ivIcon.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.driver.models.ToolsItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.driver_tool_item)
public class ToolsItemView extends LinearLayout
        implements ListItemView<ToolsItem> {

    @ViewById
    TextView tvTitle;
    @ViewById
    ImageView ivIcon;

    public ToolsItemView(Context context) {
        super(context);
    }

    public ToolsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void bind(ToolsItem item, int position) {
        // bind sets both views on every call, so a reused row never keeps an earlier item's title
        // or icon.
        tvTitle.setText(item.text);
        // item.img is passed to setImageResource, so it must be a drawable resource id.
        ivIcon.setImageResource(item.img);
    }
}
