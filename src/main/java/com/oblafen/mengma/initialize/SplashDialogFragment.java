/*
 * Splash screen that closes once two of three events have happened: a 1500 ms timer, the end of
 * the config fetch (success or failure), or a tap on the image. Each event calls count4Complete,
 * and on the second call it tells the host activity through onComplete. The host activity must
 * implement OnCompleteListener, which onAttach enforces with a cast. onCreate also starts location
 * through HardWare.
 */
package com.oblafen.mengma.initialize;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.utils.HardWare;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.main_splash_frag)
public class SplashDialogFragment extends FragmentBase {

    /**
     * Static, so every instance shares one counter; onCreate resets it to zero, and successCount
     * is the number of events that must arrive.
     */
    private static int asynLoadSuccessCount = 0;
    private static int successCount = 2;

    @ViewById
    ImageView ivSplash;

    private Handler mHandler;
    private Runnable mRunableThread;
    OnCompleteListener mOnCompleteListener;

    public SplashDialogFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initCount4Complete();
        mHandler = new Handler();
        // The runnable is kept so that onDestroy and count4Complete can cancel the timer.
        mHandler.postDelayed(mRunableThread = new Runnable() {
            @Override
            public void run() {
                count4Complete();
            }
        }, 1500);

        HardWare.getInstance(getActivity().getApplicationContext()).startLocation();
    }

    @Override
    public void onDestroy() {
        // Removing the pending timer stops count4Complete from running after the fragment is gone.
        mHandler.removeCallbacks(mRunableThread);
        super.onDestroy();
    }

    @AfterViews
    void init() {
        initLoading();
    }

    @UiThread
    void initLoading() {
        // init all config
        postReq(new ConfigService.fetchAllConfig(), new BaseRequestListener<AllConfigResponse>() {
            @Override
            public void onSuccess(AllConfigResponse resp) {
                count4Complete();
            }

            @Override
            public void onFailed(SpiceException spiceException) {
                super.onFailed(spiceException);
                showTipsInBackground("初始化失败,请检查您的网络");
                // A failed fetch still counts, so the splash does not hang when offline; the timer
                // plus the failure reach two.
                count4Complete();
            }
        }, false);
    }

    @Click(R.id.ivSplash)
    void hideSplash() {
        count4Complete();
    }

    /**
     * The test uses equality, so onComplete fires exactly once per reset; for example, timer then
     * response gives 2 and fires, and a later tap makes 3 and is ignored. Two quick taps also
     * reach 2.
     */
    synchronized void count4Complete() {
        asynLoadSuccessCount++;
        if (asynLoadSuccessCount == successCount) {
            mOnCompleteListener.onComplete();
            if (mHandler != null && mRunableThread != null) {
                mHandler.removeCallbacks(mRunableThread);
            }
        }
    }

    synchronized void initCount4Complete() {
        asynLoadSuccessCount = 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach with a clear message,
            // not later with a null listener.
            mOnCompleteListener = (OnCompleteListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCompleteListener");
        }
    }

    // Container Activity must implement this interface
    public interface OnCompleteListener {
        void onComplete();
    }
}
