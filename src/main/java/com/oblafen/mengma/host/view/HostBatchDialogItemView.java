/*
 * Shows one batch read-only in a dialog list: bind writes formatted start and expiry dates and a
 * weight line into three key/value rows.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.batch_dialog_item_view)
public class HostBatchDialogItemView extends LinearLayout implements ListItemView<GoodsInfo.Batch> {

    @ViewById
    KeyValueLayout kvlStartDate;
    @ViewById
    KeyValueLayout kvlEndDate;
    @ViewById
    KeyValueLayout kvlWeight;

    public HostBatchDialogItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(GoodsInfo.Batch item, int position) {
        kvlStartDate.setValueText(Tool.formatStrDate(item.start_date));
        kvlEndDate.setValueText(Tool.formatStrDate(item.expired_date));
        // Weight reads as the current amount, a slash, the limit, then the unit with no space
        // before it, e.g. 5, 20 and "kg" give 5/20kg for whole-number fields.
        kvlWeight.setValueText(item.goods_weight + "/" + item.goods_weight_limit + item.units);

    }
}
