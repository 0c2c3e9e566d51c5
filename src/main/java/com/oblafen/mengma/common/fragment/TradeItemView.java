/*
 * Binds one trade record to a row that shows a signed, coloured amount, a description and a time.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.OrderTradeResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.trade_item)
public class TradeItemView extends RelativeLayout implements
		ListItemView<OrderTradeResponse.TradeInfo> {

	@ViewById
	TextView tvTradeChange, tvTradeReason, tvTime;

	public TradeItemView(Context context) {
		super(context);
	}

	public TradeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TradeItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@AfterViews
	void init() {
	}

	@Override
	public void bind(OrderTradeResponse.TradeInfo item, int position) {
		// Only the exact string "plus" gives a + sign in the btn_tools colour; any other value,
		// null included, gives - in btn_order.
		if ("plus".equals(item.trade_type)) {
			tvTradeChange.setTextColor(getResources().getColor(
					R.color.btn_tools));
			tvTradeChange.setText("+");
		} else {
			tvTradeChange.setTextColor(getResources().getColor(
					R.color.btn_order));
			tvTradeChange.setText("-");
		}
		// The sign is then joined with trade_pay, so plus with trade_pay 20 shows "+20".
		tvTradeChange.setText(tvTradeChange.getText() + item.trade_pay);
		tvTradeReason.setText(item.trade_desc);
		tvTime.setText(item.created);
	}

}
