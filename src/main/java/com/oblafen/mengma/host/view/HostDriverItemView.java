/*
 * Shows one transport order as a row with the driver's avatar, name, plate, weight and a status
 * label, and shows or hides the call, load and unload buttons from the order's fields. bind loads
 * the avatar asynchronously through the shared image loader, fills the texts, picks the label from
 * the status code and attaches click handlers. Those handlers pass the captured order to the
 * onButtonClick listener given through setmListener.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.driver_item_view)
public class HostDriverItemView extends LinearLayout implements ListItemView<TransportItem.OrderInfo> {

    @ViewById
    CircleImageView civAvatar;
    @ViewById
    TextView tvStatus;
    @ViewById
    Button btnCall;
    @ViewById
    LinearLayout llTopPart;
    @ViewById
    KeyValueLayout kvlName;
    @ViewById
    Button btnUnload;
    @ViewById
    KeyValueLayout kvlWeight;
    @ViewById
    Button btnLoad;
    private onButtonClick mListener;


    public HostDriverItemView(Context context) {
        super(context);
    }

    @Override
    public void bind(final TransportItem.OrderInfo item, int position) {
        // The avatar arrives asynchronously; the border width of 2 is set only when loading
        // completes successfully.
        ImageLoader.getInstance().displayImage(item.getDriverAvatar(), civAvatar, DisplayImageOptionsConfig.userface_withcache, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                civAvatar.setBorderWidth(2);
            }
        });
        // The key shows the driver name and the value shows the plate number in the same row.
        kvlName.setKeyText(item.getDriverName());
        kvlName.setValueText(item.getPlateNo());
        // Weight and unit name are joined with no space between them.
        kvlWeight.setValueText(item.getOrderWeight() + item.getGoodsUnitName());

        // Only the exact string "1" shows a report button; any other value, including null, hides
        // it.
        if ("1".equals(item.getCanReportLoadData()))
            btnLoad.setVisibility(VISIBLE);
        else
            btnLoad.setVisibility(GONE);

        if ("1".equals(item.getCanReportUnloadData()))
            btnUnload.setVisibility(VISIBLE);
        else
            btnUnload.setVisibility(GONE);
        // The call button shows only when the driver mobile passes Tool.isEffective.
        if (Tool.isEffective(item.getDriverMobile()))
            btnCall.setVisibility(VISIBLE);
        else
            btnCall.setVisibility(GONE);

        String status;
        // Codes "0" to "7" each map to a fixed label and any other code falls to the default
        // label; a null status would throw NullPointerException, as switching on a null String
        // does.
        switch (item.getOrderStatus()) {
            case "0":
                status = "待支付";
                break;
            case "1":
                status = "待装货";
                break;
            case "2":
                status = "司机已装货";
                break;
            case "3":
                status = "装货已确认";
                break;
            case "4":
                status = "司机已卸货";
                break;
            case "5":
                status = "卸货已确认";
                break;
            case "6":
                status = "已完成";
                break;
            case "7":
                status = "已取消";
                break;
            default:
                status = "未完成";
        }

        tvStatus.setText(status);

        // The listener is read at click time, so it may be set before or after bind; with none
        // set, taps do nothing.
        llTopPart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCallClick(item);
                }
            }
        });

        // Load and unload taps only reach the listener while their button is visible, which
        // depends on the report fields checked above.
        btnLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirmLoadClick(item);
                }
            }
        });

        btnUnload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirmUnloadClick(item);
                }
            }
        });

    }

    public void setmListener(onButtonClick mListener) {
        this.mListener = mListener;
    }

    public interface onButtonClick {
        void onItemClick(TransportItem.OrderInfo item);

        void onCallClick(TransportItem.OrderInfo item);

        void onConfirmLoadClick(TransportItem.OrderInfo item);

        void onConfirmUnloadClick(TransportItem.OrderInfo item);
    }
}
