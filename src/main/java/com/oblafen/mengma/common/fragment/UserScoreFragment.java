/*
 * Lists the user's score history in pages of twenty records, with the total passed in as
 * scoreCount shown in a header. init() sets up the adapter, the header text and the load-more
 * container, then asks for page 0. Scrolling to the end fires onLoadMore, which advances
 * mPageIndex and requests the next page. Each success is appended by responseUserScore on the UI
 * thread, which also tells the container whether more pages may follow. onFailed and the load-more
 * handler share mPageIndex, so a failed page is asked for again.
 */
package com.oblafen.mengma.common.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.service.models.UserScoreResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.octo.android.robospice.persistence.exception.SpiceException;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.user_score_list)
public class UserScoreFragment extends FragmentBase {

    @FragmentArg
    String scoreCount;
    @ViewById
    View llScoreCount;
    @ViewById
    TextView tvScoreCount;
    @ViewById
    View llEmpty;
    @ViewById
    View llLoading;
    @ViewById
    TextView tvEmptyTips;

    @ViewById
    LoadMoreListViewContainer loadMoreListViewContainer;

    @ViewById
    ListView listView;

    private MyListViewAdapter<UserScoreResponse.UserScore, UserScoreItemView> mAdapter;

    @AfterViews
    void init() {
        setHasOptionsMenu(true);

        mAdapter = new MyListViewAdapter<UserScoreResponse.UserScore, UserScoreItemView>(getActivity()) {
            @Override
            protected UserScoreItemView build(Context context) {
                return UserScoreItemView_.build(context);
            }
        };
        listView.setAdapter(mAdapter);


        // Index 9 is the length of the fixed nine-character prefix, so only the number and the
        // trailing unit get the main colour; with scoreCount "120" the string has 13 characters
        // and the span covers 9 to 13.
        SpannableString msp = new SpannableString("当前可用积分共计：" + scoreCount + "分");
        msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainColor_500)), 9, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvScoreCount.setText(msp);


        // The header stays hidden until a non-null page arrives, and responseUserScore shows it
        // then.
        llScoreCount.setVisibility(View.GONE);
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page index is advanced before the request; a failed load-more rolls it back.
                mPageIndex++;
                requestUserScore(false);
            }
        });

        requestUserScore(true);

    }

    /**
     * Zero-based page number sent to the server; starts at 0, and only a failed load-more takes
     * it back.
     */
    private int mPageIndex = 0;

    private void requestUserScore(boolean isShowLoading) {
        // The page size of 20 has to match the 20 that responseUserScore uses to decide whether
        // another page may exist.
        postReq(new MemberService.getUserScoreist("20", "" + mPageIndex), new BaseRequestListener<UserScoreResponse>() {
            @Override
            public void onSuccess(UserScoreResponse resp) {
                responseUserScore(resp.data);

            }

            @Override
            public void onFailed(SpiceException spiceException) {
                // The failed page is asked for again at the next load-more.
                if (mPageIndex > 0) {
                    mPageIndex--;
                    // Clears the container's loading state while still reporting more pages, so a
                    // further load-more can start; a failure on page 0 resets nothing here.
                    loadMoreListViewContainer.loadMoreFinish(false, true);
                }
            }
        }, isShowLoading);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void responseUserScore(List<UserScoreResponse.UserScore> list) {

        // A null list leaves the adapter and the load-more state untouched and only lets the empty
        // view show.
        if (list == null) {
            listView.setEmptyView(llEmpty);
        } else {
            // Chooses what the container reports: an empty first page is an empty result, fewer
            // than 20 rows marks the last page, and 20 or more means another may follow; for
            // example, 20 rows and then 7 rows loads two pages and stops.
            if (list.isEmpty() && mPageIndex == 0) {
                loadMoreListViewContainer.loadMoreFinish(true, false);
            } else if (list.size() < 20) {
                loadMoreListViewContainer.loadMoreFinish(false, false);
            } else {
                loadMoreListViewContainer.loadMoreFinish(false, true);
            }

            // Pages are appended, not replaced, so the rows build up across load-mores.
            mAdapter.addAll(list);
            listView.setEmptyView(llEmpty);

            llScoreCount.setVisibility(View.VISIBLE);

        }
    }

    @Override
    protected String getActionTitle() {
        return "我的积分记录";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
