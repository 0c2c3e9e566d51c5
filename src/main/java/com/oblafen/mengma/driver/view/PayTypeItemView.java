/*
 * Payment-method row. bind loads the icon URL into the logo view with the banner display options,
 * shows the name and mirrors the item's isSelected flag in the radio button. Taps on the name and
 * on the radio button both report the same item to the onButtonClick listener, so the caller
 * decides which type becomes selected and rebinds.
 */
package com.oblafen.mengma.driver.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.common.view.ResizableImageView;
import com.oblafen.mengma.service.models.PayListResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.order_pay_type_item)
public class PayTypeItemView extends LinearLayout implements ListItemView<PayListResponse.PayType> {

    @ViewById
    ResizableImageView ivLogo;
    @ViewById
    TextView tvName;
    @ViewById
    RadioButton ivIsSelected;
    @ViewById
    LinearLayout llArea;

    /**
     * Package-visible; while it is null, taps are ignored.
     */
    onButtonClick mListener;

    public PayTypeItemView(Context context) {
        super(context);
    }

    public void setmListener(onButtonClick mListener) {
        this.mListener = mListener;
    }

    @Override
    public void bind(final PayListResponse.PayType item, int position) {
        // Reset on every bind so a reused row always shows the logo.
        ivLogo.setVisibility(VISIBLE);
        ImageLoader.getInstance().displayImage(item.icon, ivLogo, DisplayImageOptionsConfig.banner, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        });
        tvName.setText(item.name);
        // Reflects only the model flag; the view keeps no selection state of its own.
        ivIsSelected.setChecked(item.isSelected);

        tvName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCLick(item);
                }
            }
        });

        // Android checks the radio button itself when it is tapped, while a tap on the name
        // changes nothing visually. Both taps still call onCLick with the same item.
        ivIsSelected.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCLick(item);
                }
            }
        });
    }


    /**
     * Single callback shared by both tap targets in the row.
     */
    public interface onButtonClick {
        void onCLick(PayListResponse.PayType item);
    }
}
