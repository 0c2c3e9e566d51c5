/*
 * Shows a list of PinyinSortInfo items sorted by pinyin under sticky letter headers, with a quick
 * alphabet bar for jumping, and filters the list as the user types. setData keeps the given list
 * as the full set, derives each item's sort key from the pinyin of its name and sorts the list.
 * showSearchResult matches a query against each item's pinyin units and shows only the matches, in
 * the same order. mBaseInfos holds the full set and mResultInfos what the adapter shows; item
 * clicks index into mResultInfos, so it must stay in step with the adapter. Extra groups of items
 * can be placed in a header container above the list, then hidden or shown again.
 */
package com.oblafen.mengma.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.adapter.LetterHeaderAdapter;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.PinyinUtil;
import com.oblafen.mengma.utils.QwertyMatchPinyinUnits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PinyinSearchOperationView<T extends PinyinSortInfo> extends FrameLayout {
    private Context mContext;
    private StickyListHeadersListView mStickyList;
    private LinearLayout mHeardView;
    private QuickAlphabeticBar mQuickAlphabeticBar;
    private TextView mSelectCharTv;
    private View mNoSearchResult;
    private LetterHeaderAdapter<T> mAdapter;
    /**
     * After setData this is the caller's list itself, and it is sorted in place.
     */
    private List<T> mBaseInfos = new ArrayList<>();
    /**
     * Kept in the same order as the adapter's rows, so a row position minus the header count
     * indexes it directly.
     */
    private List<T> mResultInfos = new ArrayList<>();
    private OnItemClickListener mListener;
    private static final String TAG = "PinyinSearchOperationView";

    // 保存首次没有搜索结果的输入
    private StringBuffer mFirstNoSearchResultInput = new StringBuffer();

    public interface OnItemClickListener {
        void onItemClick(PinyinSortInfo info);
    }

    public PinyinSearchOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Order matters here: initData needs the list found in initView, and initListener hands
        // the adapter created in initData to the alphabet bar.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pinyin_search_operationview, this);
        mStickyList = (StickyListHeadersListView) view.findViewById(R.id.stickyList);
        mStickyList.setDrawingListUnderStickyHeader(true);
        mStickyList.setAreHeadersSticky(true);
        // An empty vertical container is added as a list header. addHeaderItemGroup fills it, and
        // while it is attached it shifts every item position by the header count.
        mHeardView = getHeaderView();
        mStickyList.addHeaderView(mHeardView);
        mQuickAlphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.quick_alphabetic_bar);
        mSelectCharTv = (TextView) view.findViewById(R.id.select_char_text_view);
        mNoSearchResult = view.findViewById(R.id.llNoSearchResult);
    }

    private void initData() {
        mAdapter = new LetterHeaderAdapter<T>(mContext);
        mStickyList.setAdapter(mAdapter);
    }

    private void initListener() {

        mStickyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Adapter adapter = mStickyList.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    // firstVisibleItem counts the header container; the adapter does not.
                    int currentIndex = Math.max(firstVisibleItem - mStickyList.getHeaderViewsCount(), 0);
                    Object item = adapter.getItem(currentIndex);

                    if (item instanceof PinyinSortInfo) {
                        // The first character of the top item's sort key is an uppercase letter or
                        // '#', and it marks the matching entry on the alphabet bar.
                        char currentSelectChar = ((PinyinSortInfo) item).getSortKey().charAt(0);
                        mQuickAlphabeticBar.setCurrentSelectChar(currentSelectChar);
                    }
                } else {
                    // 如果没有信息被搜索就显示空格
                    mQuickAlphabeticBar.setCurrentSelectChar(' ');
                }
            }
        });

        mStickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Taps on the header container are ignored. Example: with one header view, row
                    // 3 maps to mResultInfos.get(2).
                    if (position >= mStickyList.getHeaderViewsCount()) {
                        mListener.onItemClick(mResultInfos.get(position - mStickyList.getHeaderViewsCount()));
                    }
                }
            }
        });
        mStickyList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {

            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId,
                    boolean currentlySticky) {

            }
        });
        mStickyList.setOnStickyHeaderChangedListener(new StickyListHeadersListView.OnStickyHeaderChangedListener() {

            @Override
            public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

            }
        });
        mStickyList.setOnStickyHeaderOffsetChangedListener(
                new StickyListHeadersListView.OnStickyHeaderOffsetChangedListener() {
                    @Override
                    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
                    }
                });

        // The bar looks up sections through the adapter, and it is handed the inner wrapped list
        // and the letter text view to drive.
        mQuickAlphabeticBar.setSectionIndexer(mAdapter);
        mQuickAlphabeticBar.setQuickAlphabeticLv(mStickyList.getWrappedList());
        mQuickAlphabeticBar.setSelectCharTv(mSelectCharTv);
    }

    private LinearLayout getHeaderView() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        return ll;
    }

    /**
     * A null list is ignored and leaves the current data in place. Otherwise the list is kept by
     * reference, each item gets a sort key, and the list is sorted in place, so the caller sees
     * the new order. The adapter and mResultInfos then both switch to the full sorted set with no
     * filter.
     */
    public void setData(List<T> data) {
        if (data != null) {
            LogUtil.logd(TAG, "setData :: data.size = " + data.size());
            if (null != mAdapter) {
                mAdapter.clear();
            }
            mBaseInfos = data;
            parseBaseInfos();
            mAdapter.setData(mBaseInfos);
            mAdapter.notifyDataSetChanged();
            mResultInfos.clear();

            for (T info : mBaseInfos) {
                mResultInfos.add(info);
            }
        }
    }

    /**
     * 对所有搜索信息进行解码
     */
    private void parseBaseInfos() {
        for (T info : mBaseInfos) {
            // The name and the item's own pinyin unit list are passed to PinyinUtil. The sort key
            // below is computed from that list, so this call has to come first.
            PinyinUtil.chineseStringToPinyinUnit(info.getIndexName(), info.getNamePinyinUnits());
            List<PinyinUnit> pinyinUnit = info.getNamePinyinUnits();
            // 调试语句
            int pinyinUnitCount = pinyinUnit.size();
            for (int j = 0; j < pinyinUnitCount; j++) {
                PinyinUnit pyUnit = pinyinUnit.get(j);
                List<PinyinBaseUnit> stringIndex = pyUnit.getPinyinBaseUnitIndex();
                int index = stringIndex.size();
            }
            // A key starting with a letter is kept after upper-casing, while one starting with
            // anything else gets "#" put in front by parseSortKey.
            String sortKeyStr = PinyinUtil.getSortKey(info.getNamePinyinUnits()).toUpperCase();
            String sortKey = PinyinSortInfo.parseSortKey(sortKeyStr);
            info.setSortKey(sortKey);
        }
        // Sorted by the Chinese-locale collation of the sort keys, which is the order the headers
        // and the alphabet bar follow.
        Collections.sort(mBaseInfos, PinyinSortInfo.mAscComparator);
    }

    /**
     * 对搜索关键字和名字进行比较，得到匹配结果
     * 
     * @param search
     */
    private void parseSearchResults(String search) {
        // A null query restores the full set in sorted order, clears every item's match keywords
        // and forgets the remembered no-result input.
        if (null == search) {
            if (mResultInfos != null) {
                mResultInfos.clear();
            } else {
                mResultInfos = new ArrayList<T>();
            }
            for (T info : mBaseInfos) {
                info.clearMatchKeywords();
                mResultInfos.add(info);
            }
            // 清空首次没有结果输入
            mFirstNoSearchResultInput.delete(0, mFirstNoSearchResultInput.length());

        } else {
            // Once a query has found nothing, any later query that contains it is skipped, and the
            // empty result stands. Example: "zx" matched nothing and was stored; "zxy" returns
            // here at once, while "zy" clears the memory and runs a full match.
            if (mFirstNoSearchResultInput.length() > 0) {
                if (search.contains(mFirstNoSearchResultInput.toString())) {
                    // search内容包含没有结果的输入，直接返回
                    return;
                } else {
                    // 否则清空首次没有结果的输入，执行正常匹配查找
                    mFirstNoSearchResultInput.delete(0, mFirstNoSearchResultInput.length());
                }
            }

            if (mResultInfos != null) {
                mResultInfos.clear();
            } else {
                mResultInfos = new ArrayList<T>();
            }

            int contactsCount = mBaseInfos.size();
            // Matches are gathered in mBaseInfos order, so the results keep the sort order and its
            // headers. chineseKeyWord receives the matched part, which is stored on the item
            // through setMatchKeywords.
            for (int i = 0; i < contactsCount; i++) {
                T info = mBaseInfos.get(i);

                List<PinyinUnit> pinyinUnits = info.getNamePinyinUnits();
                StringBuffer chineseKeyWord = new StringBuffer();
                String name = mBaseInfos.get(i).getIndexName();
                if (true == QwertyMatchPinyinUnits.matchPinyinUnits(pinyinUnits, name, search, chineseKeyWord)) {
                    info.setMatchKeywords(chineseKeyWord.toString());
                    mResultInfos.add(mBaseInfos.get(i));
                }
            }

            // 新创建的显示为一项记录都没有，此时保存本次的输入字符，在后面输入时比较使用
            if ((mResultInfos.size() <= 0) && (mFirstNoSearchResultInput.length() <= 0)) {
                mFirstNoSearchResultInput.append(search);
            }
        }
    }

    /**
     * Any string, null included, goes through parseSearchResults. The adapter is then pointed at
     * mResultInfos, which is left unchanged when the early return was taken.
     */
    public void showSearchResult(String search) {
        LogUtil.logd(TAG, "showResult :: search = " + search);
        parseSearchResults(search);
        mAdapter.setData(mResultInfos);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加自定义的头部
     * 
     * @param headerTitle
     * @param items
     */
    public void addHeaderItemGroup(String headerTitle, List<T> items) {
        // Each call adds one more group below the earlier ones inside the header container. A
        // group holds a title view followed by one row per item, and the adapter builds both.
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(mAdapter.getHeaderView(headerTitle));

        int size = items.size();
        for (int i = 0; i < size; i++) {
            final T info = items.get(i);
            View child = mAdapter.getView(info);
            // Header rows are not list items, so each gets its own click handler that reports its
            // item straight to the listener.
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(info);
                    }
                }
            });

            ll.addView(child);

            // Dividers go only between rows: three items give row, divider, row, divider, row.
            if (i == (size - 1)) {
                break;
            }

            // A divider copies the list's own drawable and height, and is left out when the list
            // has no divider.
            Drawable divider = mStickyList.getDivider();
            if (divider != null) {
                int dividerHeight = mStickyList.getDividerHeight();
                View vDivider = new View(getContext());

                // setBackground exists from API 16 on; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vDivider.setBackground(divider);
                } else {
                    vDivider.setBackgroundDrawable(divider);
                }

                ViewGroup.LayoutParams vl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
                ll.addView(vDivider, vl);
            }
        }

        mHeardView.addView(ll);
    }

    public StickyListHeadersListView getmStickyList() {
        return mStickyList;
    }

    /**
     * 去掉头部所有项目组
     */
    public void hideHeaderGroups() {
        LogUtil.logd(TAG, "hideHeaderGroups :: mStickyList.getHeaderViewsCount() = " + mStickyList.getHeaderViewsCount());
        // Taking the container off the list hides all its groups at once. showHeaderGroups puts
        // the same container back.
        mStickyList.removeHeaderView(mHeardView);
    }

    /**
     * 恢复头部所有项目组的显示
     */
    public void showHeaderGroups() {
        LogUtil.logd(TAG, "showHeaderGroups :: mStickyList.getHeaderViewsCount() = " + mStickyList.getHeaderViewsCount());
        // Removing first keeps the container from being added twice when it is already shown.
        mStickyList.removeHeaderView(mHeardView);
        mStickyList.addHeaderView(mHeardView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 初始化缺省的搜索记录为null显示的视图
     */
    public void setDefaultEmptyView() {
        // Registers the no-result layout as the list's empty view, so it appears in place of the
        // list when there are no rows.
        mStickyList.setEmptyView(mNoSearchResult);
    }
}
