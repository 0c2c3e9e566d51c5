/*
 * Lays out keywords as tappable items wrapped into rows inside llHistroy, each row no wider than
 * the screen minus horizontal padding. setKeyWords stores the list and rebuilds; makeKeyItems
 * creates each horizontal row and calls addKeysARow, which measures items one by one and returns
 * where the next row starts. A tap reports the item's text to the click listener. A long press
 * goes to the long-click listener or, without one, removes the word from the stored list and
 * rebuilds.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.utils.HardWare;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.oblafen.mengma.utils.ViewUtil;

import java.util.List;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.keyword_frag_layout)
public class KeyWordFragLayout extends LinearLayout {

    private String TAG = "KeyWordFragLayout";

    @ViewById
    LinearLayout llHistroy;

    private int paddingLeftOrRight, marginVerRow, horSize;
    private String mNoteHas = "热门搜索词", mNoteNone = "";
    /**
     * Kept by reference, so a long-press removal also changes the list the caller passed in.
     */
    private List<String> keyWords;
    private int rightButtonVisable = View.GONE;
    /**
     * Read only while rows are built, so a change takes effect at the next rebuild.
     */
    private boolean needLongClickDel = true;

    public KeyWordFragLayout(Context context) {
        super(context);
        init(context);
    }

    public KeyWordFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KeyWordFragLayout(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    private void init(Context context) {
        paddingLeftOrRight = Tool.dip2px(context, 10);
        marginVerRow = Tool.dip2px(context, 10);
        horSize = Tool.dip2px(context, 10);
        // llHistroy is not bound yet at construction, so this logs null.
        LogUtil.logi(TAG, "init :: llHistroy = " + llHistroy);
    }

    /**
     * Fills one row with key items starting at startIndex, shrinking an over-wide item's
     * text down to a minimum size.
     *
     * @return index of the first key that was not placed in this row
     */
    private int addKeysARow(List<String> keyData, ViewGroup parent, int startIndex, int rowMaxWidth) {
        int width = 0;
        // Each item starts at 17sp and is shrunk, never below 12sp, only when it is the first item
        // in its row.
        int minSp = 12;
        int size = keyData.size();
        int realHor = horSize;
        int i = startIndex;
        for (; i < size; i++) {
            String content = keyData.get(i);
            int viewWidth;
            int sp = 17;
            View view = makeKeyItemView(content, parent, sp);
            view.setTag(content);
            viewWidth = ViewUtil.getViewWidth(view);
            // An item too wide for a whole row is not shrunk while the row already holds items; it
            // is left for the next row, where width starts at 0.
            if(viewWidth > rowMaxWidth && width > 0 ){
                break;
            }
            // Drops 1sp at a time and re-measures, stopping once it fits or at 12sp even if still
            // too wide.
            while (viewWidth > rowMaxWidth) {
                sp--;
                TextView tvValueName = (TextView) view.findViewById(R.id.tvKeyName);
                tvValueName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
                viewWidth = ViewUtil.getViewWidth(view);
                if (sp <= minSp) {
                    break;
                }
            }
            // Only an item shrunk to 12sp can overflow, and that happens only at width 0, so every
            // call places at least one item and the loop in makeKeyItems ends.
            if( (width + viewWidth > rowMaxWidth) && sp != minSp){
                break;
            }
            width += viewWidth;
            parent.addView(view);

            // The tag holds the keyword, so listeners read it from the view rather than from the
            // loop index.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clicklistener != null) {
                        clicklistener.onFragClick((String) v.getTag());
                    }
                }
            });
            if (needLongClickDel) {
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onFragLongClick((String) v.getTag());
                            return true;
                        } else {
                            String keyWord = (String) v.getTag();
                            // Returns false when the word is no longer in the list, leaving the
                            // press unconsumed.
                            if (keyWords.remove(keyWord)) {
                                makeHistoryKeyItems();
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
            // If the gap no longer fits, the item stays but the row closes, and i++ starts the
            // caller at the next keyword: with rowMaxWidth 1020, width 1015 plus a 30px gap gives
            // 1045, which closes the row.
            if ((width + realHor) > rowMaxWidth) {
                i++;
                break;
            }
            width += realHor;
            parent.addView(getHorMarginView(realHor));
        }

        // Index of the first keyword not placed here; equals size once every keyword has been
        // placed.
        return i;
    }


    private View makeKeyItemView(String keyData, ViewGroup parent, int sp) {
        View view = View.inflate(getContext(), R.layout.search_key_item, null);
        // A null keyword gives an item with its text hidden; sp of 0 or less keeps the layout's
        // own text size.
        if (keyData != null) {
            TextView tvValueName = (TextView) view.findViewById(R.id.tvKeyName);
            tvValueName.setText(keyData);
            if (sp > 0) {
                tvValueName.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        } else {
            view.findViewById(R.id.tvKeyName).setVisibility(View.GONE);
        }
        return view;
    }

    void makeHistoryKeyItems() {
        makeKeyItems(llHistroy, keyWords);
    }

    /**
     * Old rows are cleared first, so a null or empty list leaves nothing shown.
     */
    void makeKeyItems(LinearLayout llayout, List<String> keySource) {
        llayout.removeAllViews();
        if (keySource == null || keySource.isEmpty() || getContext() == null) {
            return;
        }

        llayout.addView(getVerMarginView(marginVerRow));

        // Each row already starts with a padding view, so rows span at most the screen width minus
        // one padding, leaving the other on the right; for example a 1080px screen at density 3
        // gives 30px padding and rowMaxWidth 1020px.
        int rowMaxWidth = HardWare.getScreenWidth(getContext()) - (paddingLeftOrRight * 2);
        int start = 0, size = keySource.size();

        while (start < size) {
            LinearLayout rowView = new LinearLayout(getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            rowView.addView(getHorMarginView(paddingLeftOrRight));
            llayout.addView(rowView);
            llayout.addView(getVerMarginView(marginVerRow));
            start = addKeysARow(keySource, rowView, start, rowMaxWidth);
        }
    }

    private View getHorMarginView(int margin) {
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(margin, 0));

        return view;
    }

    private View getVerMarginView(int margin) {
        View view = new View(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(0, margin));

        return view;
    }


    public List<String> getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
        LogUtil.logi(TAG, "setKeyWords :: llHistroy = " + llHistroy);
        makeHistoryKeyItems();
    }

    public void setRightButtonVisable(int i) {
        rightButtonVisable = i;
    }

    public interface onFragClickListener {
        void onFragClick(String keyWord);
    }

    /**
     * Read at tap time, so a listener set after the rows exist still receives clicks.
     */
    private onFragClickListener clicklistener;


    public void setOnFragClickListener(onFragClickListener listener) {
        clicklistener = listener;
    }

    public void setNeedLongClickDel(boolean need) {
        this.needLongClickDel = need;
    }

    public interface onFragLongClickListener {
        void onFragLongClick(String keyWord);
    }

    private onFragLongClickListener longClickListener;

    public void setOnFragLongClickListener(onFragLongClickListener listener) {
        this.longClickListener = listener;
    }
}
