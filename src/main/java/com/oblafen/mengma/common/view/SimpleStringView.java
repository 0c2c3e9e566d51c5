/*
 * Grid cell for a SimpleKeyValue that shows its value and colours the text by its selected flag.
 * tvText is assigned by SimpleStringView_ once the layout is inflated, which is why
 * MultiSelectDialog creates cells through SimpleStringView_.build.
 */
package com.oblafen.mengma.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.service.models.SimpleKeyValue;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.simple_string_view)
public class SimpleStringView extends LinearLayout implements ListItemView<SimpleKeyValue> {

    @ViewById
    TextView tvText;

    public SimpleStringView(Context context) {
        super(context);
    }

    public SimpleStringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleStringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleStringView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The key is not shown. Both branches set a colour, so a cell that is bound again never keeps
     * the previous item's colour.
     */
    @Override
    public void bind(SimpleKeyValue item, int position) {
        tvText.setText(item.value);
        if (item.isSelected) {
            tvText.setTextColor(getResources().getColor(R.color.Accent_200));
        } else {
            tvText.setTextColor(getResources().getColor(R.color.black_text));
        }
    }

    /**
     * Gravity goes to the text view instead of the layout, so tvText has to be assigned already.
     */
    @Override
    public void setGravity(int gravity) {
        tvText.setGravity(gravity);
    }
}
