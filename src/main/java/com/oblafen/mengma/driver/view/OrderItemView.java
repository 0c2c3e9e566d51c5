/*
 * Driver order row. bind shows the date, status, both addresses, path length, goods type and
 * price, then decides from the item's flag fields which action buttons appear. Every click goes to
 * the single onButtonClick listener with the bound item. The listener is read at click time, so
 * one set after binding still receives clicks. Status "7" hides the bottom bar and its divider;
 * otherwise cancel, pay, load and unload each appear only when their flag equals "1", and contact
 * is always wired.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.OrderItem;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 注意order_status=7 时候不显示底部按钮
 */
@EViewGroup(R.layout.driver_order_item_view)
public class OrderItemView extends LinearLayout implements ListItemView<OrderItem> {

    @ViewById
    TextView tvDate;
    @ViewById
    TextView tvStatus;
    @ViewById
    TextView tvStartAddress;
    @ViewById
    TextView tvEndAddress;
    @ViewById
    TextView tvGoodsType;
    @ViewById
    TextView tvPath;
    @ViewById
    TextView tvPrice;
    @ViewById
    LinearLayout llBottomBar;
    @ViewById
    View vButtomLine;
    @ViewById
    Button btnPay;
    @ViewById
    Button btnCancel;
    @ViewById
    Button btnContact;
    @ViewById
    Button btnConfirm;
    @ViewById
    Button btnConfirmUnload;
    /**
     * Read inside every click handler; while it is null, clicks are ignored.
     */
    private onButtonClick mListener;

    public void setmListener(onButtonClick mListener) {
        this.mListener = mListener;
    }

    public OrderItemView(Context context) {
        super(context);
    }

    public OrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bind(final OrderItem item, int position) {
        tvDate.setText(item.getStartDate());
        tvStatus.setText(item.order_status_name);
        // Joins city, district and street address with single spaces; the end address below uses
        // the same format.
        tvStartAddress.setText(item.getFromCityName() + " " + item.getFromDistrictName() + " " + item.getFromAddress());
        tvEndAddress.setText(item.getToCityName() + " " + item.getToDistrictName() + " " + item.getToAddress());
        // Path length gets a " km" suffix. The price line is the amount, then the per-unit yuan
        // separator, then the unit name, e.g. amount 300 and unit name t give "300元/t".
        tvPath.setText(item.getPathLength() + " km");
        tvGoodsType.setText(item.getGoodsTypeName());
        tvPrice.setText(item.getGoodsPrice() + "元/" + item.getGoodsUnitName());

        // Set again on every bind, so a rebound view reports the newly bound item and the earlier
        // listener is replaced.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

        // The literal comes first, so a null status takes the else branch. The can_* flags below,
        // by contrast, must be non-null because equals is called on them.
        if ("7".equals(item.order_status)) {
            // 不显示底部按钮
            vButtomLine.setVisibility(GONE);
            llBottomBar.setVisibility(GONE);
        } else {
            vButtomLine.setVisibility(VISIBLE);
            llBottomBar.setVisibility(VISIBLE);

            // A hidden button keeps whatever listener it had, but it cannot be tapped while GONE.
            if (item.can_cancel.equals("1")) {
                btnCancel.setVisibility(VISIBLE);
                btnCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCancelClick(item);
                        }
                    }
                });
            } else {
                btnCancel.setVisibility(GONE);
            }

            if (item.can_pay.equals("1")) {
                btnPay.setVisibility(VISIBLE);
                btnPay.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onPayClick(item);
                        }
                    }
                });
            } else {
                btnPay.setVisibility(GONE);
            }

            if (item.can_load.equals("1")) {
                btnConfirm.setVisibility(VISIBLE);
                btnConfirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onConfirmClick(item);
                        }
                    }
                });
            } else {
                btnConfirm.setVisibility(GONE);
            }

            if (item.can_unload.equals("1")) {
                btnConfirmUnload.setVisibility(VISIBLE);
                btnConfirmUnload.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onConfirmUnloadClick(item);
                        }
                    }
                });
            } else {
                btnConfirmUnload.setVisibility(GONE);
            }

            // Contact has no flag, so it is visible whenever the bottom bar is.
            btnContact.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onContactClick(item);
                    }
                }
            });
        }
    }

    /**
     * Row callbacks; each method receives the item bound at the moment of the click.
     */
    public interface onButtonClick {
        void onItemClick(OrderItem item);

        void onPayClick(OrderItem item);

        void onCancelClick(OrderItem item);

        void onConfirmClick(OrderItem item);

        void onConfirmUnloadClick(OrderItem item);

        void onContactClick(OrderItem item);
    }
}
