/*
 * Draws 27 letters in rows of equal height and maps a touch's y position to one of them. The owner
 * must set the section indexer, the list and the select-char TextView before the first touch,
 * because onTouchEvent uses all three. The indexer receives the letter's char value as its
 * section, for example 'A' as 65.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Side bar of "#" and A-Z. Touching a letter shows it in the select-char TextView and moves the
 * list to the first item of that section; the letter of the list's top item is highlighted.
 */
public class QuickAlphabeticBar extends View {

    private static final char[] LETTERS = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

    private SectionIndexer mSectionIndexer;
    private ListView mQuickAlphabeticLv;
    private TextView mSelectCharTv;
    /**
     * A space matches no letter, so nothing is highlighted until a letter is set.
     */
    private char mCurrentSelectChar = ' ';
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        mSectionIndexer = sectionIndexer;
    }

    public void setQuickAlphabeticLv(ListView listView) {
        mQuickAlphabeticLv = listView;
    }

    public void setSelectCharTv(TextView textView) {
        mSelectCharTv = textView;
    }

    /**
     * Redraws only on a change, so calling it on every list scroll costs nothing when the letter
     * stays the same.
     */
    public void setCurrentSelectChar(char currentSelectChar) {
        if (mCurrentSelectChar != currentSelectChar) {
            mCurrentSelectChar = currentSelectChar;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Font metrics give a negative top and a positive bottom, so this centres each letter in
        // its row. With a row of 30, top -12 and bottom 3, the baseline sits at (30 - 3 + 12) / 2
        // = 19.5.
        float baselineOffset = (itemHeight - fm.bottom - fm.top) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = LETTERS[i] == mCurrentSelectChar;
            mPaint.setColor(selected ? Color.parseColor("#ff6600") : Color.GRAY);
            mPaint.setFakeBoldText(selected);
            canvas.drawText(String.valueOf(LETTERS[i]), x, itemHeight * i + baselineOffset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 540 and y at 45, 45 / 540 * 27 = 2.25, which gives index 2, the
                // letter 'B'. The clamp covers moves above or below the view.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(index, LETTERS.length - 1));
                char letter = LETTERS[index];
                mSelectCharTv.setText(String.valueOf(letter));
                mSelectCharTv.setVisibility(View.VISIBLE);
                int position = mSectionIndexer.getPositionForSection(letter);
                // A negative position means the section has no items, so the list stays put, but
                // the letter is still shown and highlighted. Header views are added because
                // setSelection counts them.
                if (position >= 0) {
                    mQuickAlphabeticLv.setSelection(position + mQuickAlphabeticLv.getHeaderViewsCount());
                }
                setCurrentSelectChar(letter);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On lift or cancel the big letter is hidden, but the highlight stays on the last
                // touched letter.
                mSelectCharTv.setVisibility(View.GONE);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
