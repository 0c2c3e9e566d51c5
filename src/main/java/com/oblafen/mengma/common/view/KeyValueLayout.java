/*
 * Shows one labelled row: a key TextView and, on the value side, either a value TextView or a
 * Switch, with an optional unit text, spacer and trailing arrow image. The constructors read
 * styled attributes into fields because the child views are not bound yet at that point, and init
 * later copies those fields onto the views. Value content can also come from a list of
 * SimpleKeyValue entries: the setmKValue overloads mark the selected entries, and getKeyList joins
 * their keys back into a comma-separated string. Every method that touches a child view needs the
 * views bound first.
 */
package com.oblafen.mengma.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.key_value_layout)
public class KeyValueLayout extends LinearLayout {

    @ViewById
    TextView tvUnit;
    @ViewById
    TextView tvKey;
    @ViewById
    ImageView ivNext;
    @ViewById
    Switch sSwitcher;
    @ViewById
    TextView tvValue;
    @ViewById
    Space sp;
    /**
     * Entries last given to setmKValue, kept by reference, so isSelected flags set here also show
     * up in the caller's list.
     */
    private List<SimpleKeyValue> mKValue;
    Drawable drawableLeft=null;
    int drawablePadding=0;
    private String mKeyText = "";
    private String mValueText = "";
    private boolean useSwitcher = false, isOneSide = false, showNext = false;
    /**
     * With the one-argument constructor setAttrs never runs, so both colours stay 0 when init
     * applies them.
     */
    private int mKeyColour, mValueColour;

    /**
     * Reads no attributes, so init sees every field at its declared initial value.
     */
    public KeyValueLayout(Context context) {
        super(context);
    }


    public KeyValueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a =context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.KeyValueLayout,0, 0);
        setAttrs(a);
    }

    public KeyValueLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.KeyValueLayout,defStyleAttr, 0);
        setAttrs(a);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyValueLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.KeyValueLayout,defStyleAttr, defStyleRes);
        setAttrs(a);


    }

    /**
     * recycle() runs in finally so the TypedArray is returned even if a read throws.
     */
    private void setAttrs(TypedArray ta) {
        try {
            // getString returns null for an absent attribute, so either text may be null until
            // init screens it with Tool.isEffective.
            mKeyText = ta.getString(R.styleable.KeyValueLayout_kvl_a_key);
            mValueText = ta.getString(R.styleable.KeyValueLayout_kvl_b_value);
            useSwitcher = ta.getBoolean(R.styleable.KeyValueLayout_kvl_e_use_switcher, false);
            isOneSide = ta.getBoolean(R.styleable.KeyValueLayout_kvl_f_one_side, false);
            showNext = ta.getBoolean(R.styleable.KeyValueLayout_kvl_g_show_next, false);

            mKeyColour = ta.getColor(R.styleable.KeyValueLayout_kvl_c_key_color, getResources().getColor(R.color.black_text));
            mValueColour = ta.getColor(R.styleable.KeyValueLayout_kvl_d_value_color,getResources().getColor(R.color.black_second_text));
            drawableLeft=ta.getDrawable(R.styleable.KeyValueLayout_kvl_h_drawable_left);
            // The current value 0 is the fallback, so no padding is added unless the attribute
            // supplies one.
            drawablePadding=ta.getDimensionPixelSize(R.styleable.KeyValueLayout_kvl_i_drawable_padding,drawablePadding);

        } finally {
            ta.recycle();
        }
    }

    /**
     * Runs once the child views are bound; the attribute values held in fields since construction
     * reach the screen only here.
     */
    @AfterViews
    void init() {
        // Any text that Tool.isEffective rejects is shown as an empty string instead.
        if (Tool.isEffective(mKeyText)) {
            tvKey.setText(mKeyText);
        } else {
            tvKey.setText("");
        }
        if (Tool.isEffective(mValueText)) {
            tvValue.setText(mValueText);
        } else {
            tvValue.setText("");
        }
        tvKey.setTextColor(mKeyColour);
        tvValue.setTextColor(mValueColour);
        // Exactly one of the switch and the value text is visible.
        if (useSwitcher) {
            tvValue.setVisibility(GONE);
            sSwitcher.setVisibility(VISIBLE);
        } else {
            sSwitcher.setVisibility(GONE);
            tvValue.setVisibility(VISIBLE);
        }
        if (isOneSide) {
            sp.setVisibility(GONE);
        } else {
            sp.setVisibility(VISIBLE);
        }
        if (showNext) {
            ivNext.setVisibility(VISIBLE);
        } else {
            ivNext.setVisibility(GONE);
        }

        tvKey.setCompoundDrawablesWithIntrinsicBounds(drawableLeft,null,null,null);

        tvKey.setCompoundDrawablePadding(drawablePadding);
    }


    public void setUnitText(String text) {
        tvUnit.setText(text);
        tvUnit.setVisibility(VISIBLE);
    }
    public void setKeyText(String text){
        tvKey.setText(text);
    }

    public void setValueHintText(String text) {
        tvValue.setHint(text);
    }

    public List<SimpleKeyValue> getmKValue() {
        return mKValue;
    }

    /**
     * Wraps the single entry in a new list so it goes through the list overload.
     */
    public void setmKValue(SimpleKeyValue value){
        List<SimpleKeyValue> list= new ArrayList<>();
        list.add(value);
        setmKValue(list);
    }

    /**
     * Shows the text Tool.simpleValueListToStr builds from the list and resets the value colour.
     */
    public void setmKValue(List<SimpleKeyValue> mKValue) {
        this.mKValue = mKValue;
        tvValue.setText(Tool.simpleValueListToStr(mKValue));
        tvValue.setTextColor(mValueColour);
    }
    /**
     * Adds marks on top of any existing isSelected flags and clears none; for each selected entry
     * only the first key match is marked, and every key in mKValue must be non-null because equals
     * is called on it.
     */
    public void setmKValue(List<SimpleKeyValue> mKValue, List<SimpleKeyValue> selectedList) {
        if(Tool.isEffective(selectedList)){
            for(SimpleKeyValue it : selectedList){
                for(SimpleKeyValue i : mKValue){
                    if(i.key.equals(it.key)){
                        i.isSelected = true;
                        break;
                    }
                }
            }
        }
        setmKValue(mKValue);
    }
    /**
     * selectedItem must not be null, as its key is read; when no key matches, nothing is marked
     * but the list is still stored and shown.
     */
    public void setmKValue(List<SimpleKeyValue> mKValue, SimpleKeyValue selectedItem) {
        for(SimpleKeyValue i : mKValue){
            if(i.key.equals(selectedItem.key)){
                i.isSelected = true;
                break;
            }
        }
        setmKValue(mKValue);
    }

    /**
     * A null or empty list gives "", and a single entry gives its key whether selected or not.
     */
    public String getKeyList(){
        String key = "";
        if(mKValue != null && !mKValue.isEmpty()){
            if(mKValue.size() == 1){
                key = mKValue.get(0).key;
            }
            else{
                String str = "";
                // With several entries only selected ones count: a(selected), b, c(selected)
                // builds "a,c,", and the trailing comma is cut to give "a,c".
                for(SimpleKeyValue item :  mKValue){
                    if(item.isSelected){
                        str+= item.key + ",";
                    }
                }
                key = str.isEmpty() ? "" : str.substring(0,str.length()-1);
            }
        }
        return key;
    }

    public TextView getKeyTextView() {
        return tvKey;
    }

    public TextView getValueTextView(){
        return tvValue;
    }

    public String getValueText(){
        return tvValue.getText().toString();
    }

    /**
     * A value Tool.isEffective rejects leaves the current text untouched; clearValueText is the
     * way to blank it.
     */
    public void setValueText(String value){
        if(Tool.isEffective(value)){
            tvValue.setText(value);
            tvValue.setTextColor(mValueColour);
        }
    }

    public void clearValueText(){
        tvValue.setText("");
    }

    public Switch getSwitcher(){
        return sSwitcher;
    }
}
