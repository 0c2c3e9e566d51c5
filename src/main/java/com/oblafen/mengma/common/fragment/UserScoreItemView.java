/*
 * Row view for one score record. bind() writes the record's change, reason and time into three
 * text fields and colours the change according to the record's type. The fields are filled by the
 * generated UserScoreItemView_ when it inflates, so a view built with these constructors alone has
 * no child views to bind.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.UserScoreResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.user_score_item)
public class UserScoreItemView extends RelativeLayout implements ListItemView<UserScoreResponse.UserScore> {

    @ViewById
    TextView tvScoreReason;

    @ViewById
    TextView tvScoreChange;
    @ViewById
    TextView tvTime;

    public UserScoreItemView(Context context) {
        super(context);
    }

    public UserScoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserScoreItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by the generated subclass once the fields are bound; it does no work.
     */
    @AfterViews
    void init() {
    }


    @Override
    public void bind(UserScoreResponse.UserScore item, int position) {
        // Type "2" takes one colour, and any other value, null included, takes the other.
        if ("2".equals(item.type)) {
            tvScoreChange.setTextColor(getResources().getColor(R.color.btn_tools_selected));
        } else {
            tvScoreChange.setTextColor(getResources().getColor(R.color.btn_order_selected));
        }
        // The colour is set on every bind because rows are reused, so a recycled row would
        // otherwise keep the colour of its earlier record.
        tvScoreChange.setText(item.jf);
        tvScoreReason.setText(item.reason);

        tvTime.setText(item.time);
    }
}
