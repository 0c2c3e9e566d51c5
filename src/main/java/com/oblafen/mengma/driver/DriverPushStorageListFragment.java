/*
 * Shows a paged list of pushed goods offers, each a BatchItem header row holding its batches, and
 * can read the newest offer aloud. init builds the adapter and load-more handler, then requests
 * page 0. Each load-more scroll increments mPage and calls reqListData. Each successful response
 * goes to loadData, which appends rows and sets the load-more state, and to ttsTalk, which may
 * speak. mPage is shared by the request and by loadData's empty-first-page check.
 */
package com.oblafen.mengma.driver;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.driver.view.StorageHeaderItemView;
import com.oblafen.mengma.driver.view.StorageHeaderItemView_;
import com.oblafen.mengma.driver.view.StorageSubItemView;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.PushGoodsListResponse;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;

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

@EFragment(R.layout.storage_push_list_frag)
public class DriverPushStorageListFragment extends FragmentBase {
    /**
     * Fragment argument sent with every goodsList request; ttsTalk only speaks when it passes
     * Tool.isEffective.
     */
    @FragmentArg
    String id="";

    @ViewById
    View llEmpty;
    @ViewById
    View llLoading;
    @ViewById
    LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewById
    Spinner spinner;
    @ViewById
    Spinner spinner2;
    @ViewById
    Spinner spinner3;
    @ViewById
    ListView lvList;


    /**
     * Rows are whole BatchItems; each header view renders that item's batches as sub-entries.
     */
    private MyListViewAdapter<BatchItem, StorageHeaderItemView> myHeaderAdapter;
    private List<MyListViewAdapter<BatchItem.BatchInfo, StorageSubItemView>> myListAdapterList;

    private TextToSpeech tts;

    /**
     * Zero-based page index. It is incremented before each load-more request and read by loadData
     * to tell an empty first page from an exhausted later one.
     */
    int mPage = 0;


    @AfterViews
    void init() {
        myHeaderAdapter = new MyListViewAdapter<BatchItem, StorageHeaderItemView>(getActivity()) {

            @Override
            protected StorageHeaderItemView build(Context context) {
                // The generated StorageHeaderItemView_ subclass is built, not the base class, so
                // its annotated views get bound.
                final StorageHeaderItemView headerItemView = StorageHeaderItemView_.build(context);
                headerItemView.setmListener(new StorageHeaderItemView.OnMyTouchListener() {

                    @Override
                    public void onSubClick(BatchItem.BatchInfo item) {
                        // Tapping a batch inside a header row and tapping that batch's button both
                        // open the same detail screen for its batch_id; a tap on the header itself
                        // does nothing.
                        RouteTo.driverStorageDetails(DriverPushStorageListFragment.this, item.batch_id);
                    }

                    @Override
                    public void onButtonClick(BatchItem.BatchInfo item) {
                        RouteTo.driverStorageDetails(DriverPushStorageListFragment.this, item.batch_id);
                    }

                    @Override
                    public void onItemClick(BatchItem item) {

                    }
                });
                return headerItemView;
            }
        };


        // Set up before the first request, so a handler is in place by the time loadMoreFinish is
        // called.
        loadMoreListViewContainer.useDefaultHeader();
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mPage++;
                reqListData();
            }
        });

        // The request is asynchronous, so attaching the adapter right after still happens before
        // any rows can arrive.
        reqListData();
        lvList.setAdapter(myHeaderAdapter);
    }

    void reqListData() {
        // Page size 20 here must match the 20 that loadData compares against to decide whether
        // more pages exist.
        postReq(new TransportService.goodsList(20, mPage, id), new BaseRequestListener<PushGoodsListResponse>() {
            @Override
            public void onSuccess(PushGoodsListResponse resp) {
                loadData(resp);
                ttsTalk(resp);
            }
        });
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(PushGoodsListResponse resp) {
        // loadMoreFinish takes (emptyResult, hasMore). With 0 items on page 0 it reports an empty
        // result; 0 items on a later page falls to the next branch and just stops paging. With 7
        // items there are no more pages. With exactly 20 items more may follow, so load-more stays
        // enabled.
        if (resp.data.isEmpty() && mPage == 0) {
            loadMoreListViewContainer.loadMoreFinish(true, false);
        } else if (resp.data.size() < 20) {
            loadMoreListViewContainer.loadMoreFinish(false, false);
        } else {
            loadMoreListViewContainer.loadMoreFinish(false, true);
        }

        // Rows are appended, never replaced, so each page adds under the previous ones.
        if (Tool.isEffective(resp.data)) {
            myHeaderAdapter.addAll(resp.data);
        }
        // The empty view is attached only after the first response, so llEmpty cannot show while
        // page 0 is still loading.
        lvList.setEmptyView(llEmpty);
    }

    void ttsTalk(PushGoodsListResponse resp) {

        // Speaks only when an id was given, the page has items and the user preference is on. It
        // runs after every successful page, so a load-more page can announce too.
        if (Tool.isEffective(id) && Tool.isEffective(resp.data) && myPref.needTts().get()) {

            // A new synthesizer is created on each call. All of its listener callbacks are empty,
            // so progress and errors are ignored.
            final SpeechSynthesizer speechSynthesizer = new SpeechSynthesizer(getActivity().getApplicationContext(), "holder", new SpeechSynthesizerListener() {

                @Override
                public void onStartWorking(SpeechSynthesizer speechSynthesizer) {
                }

                @Override
                public void onSpeechStart(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onNewDataArrive(SpeechSynthesizer synthesizer, byte[] bytes, boolean isEnd) {

                }

                @Override
                public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {

                }

                @Override
                public void onSpeechProgressChanged(SpeechSynthesizer speechSynthesizer, int progress) {

                }

                @Override
                public void onSpeechPause(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSpeechResume(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onCancel(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSynthesizeFinish(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onSpeechFinish(SpeechSynthesizer speechSynthesizer) {

                }

                @Override
                public void onError(SpeechSynthesizer speechSynthesizer, SpeechError speechError) {

                }
            });
            speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");

            // Only the first item of the page is announced.
            BatchItem data = resp.data.get(0);
            // The sentence is built as: new goods invitation, goods type, from city to city, then
            // freight price per goods unit and the batch count. With a type of coal, Shanghai to
            // Nanjing, price 50 per ton and 3 batches, that is one string naming all of these.
            String goodsRoute = "新货源邀请 " +
                    "货物:" + data.getGoodsTypeName() +
                    "从" + data.getFromCityName() + "到" + data.getToCityName();

            String freight = " 运费" + data.getGoodsPrice() + "元每" + data.getGoodsUnitName();

            String batchCount = " 共" + data.batch.size() + "个批次";


            speechSynthesizer.speak(goodsRoute + freight + batchCount);

        }
    }


    @Override
    protected String getActionTitle() {
        return "订单邀请";
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
