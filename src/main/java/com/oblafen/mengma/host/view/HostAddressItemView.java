/*
 * Displays one address as a swipeable list row and forwards taps to an optional listener. After
 * the child views are filled in, init sets up the swipe so the trash view can be revealed from the
 * right edge. bind then writes the texts and attaches click handlers that report the bound
 * address.
 */
package com.oblafen.mengma.host.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.host.models.AddressInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.address_item_view)
public class HostAddressItemView extends LinearLayout implements ListItemView<AddressInfo> {

    @ViewById
    SwipeLayout slLayout;

    @ViewById
    TextView tvArea;
    @ViewById
    TextView tvAddress;
    @ViewById
    ImageView trash;
    @ViewById
    LinearLayout llTopLayer;
    public HostAddressItemView(Context context) {
        super(context);
    }
    /**
     * Runs after the annotated fields are filled, so slLayout is non-null here; the child tagged
     * Bottom2 becomes the view revealed by a right-edge drag.
     */
    @AfterViews
    void init() {
        slLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        slLayout.addDrag(SwipeLayout.DragEdge.Right, slLayout.findViewWithTag("Bottom2"));
    }

    public onClickListener mListener;
    public void setmListener(onClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void bind(final AddressInfo item, int position) {
        // Area text joins the city and district names with one space, so both city and district
        // must be non-null.
        tvArea.setText(item.city.getRegion_name() + " " + item.district.getRegion_name());
        tvAddress.setText(item.Address);
        // OnClickListener here resolves to View.OnClickListener, not the nested onClickListener;
        // the handler reads mListener at click time, so a listener set after bind still receives
        // the address captured here.
        trash.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTrashClick(item);
                }
            }
        });
        llTopLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

    }

    public interface onClickListener {
        void onTrashClick(AddressInfo item);
        void onItemClick(AddressInfo item);
    }
}
