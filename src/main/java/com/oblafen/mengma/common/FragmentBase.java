/*
 * Base class for the app's screen fragments that ties each one to its host MainActivity: it sets
 * up or hides the action bar, reports page start and end to MobclickAgent, and offers helpers for
 * toasts, alert dialogs and a loading view that subclasses supply. Network work goes through
 * postReq or postReqWithCache, which hand an RSRequestBase and a BaseRequestListener to the
 * activity's SpiceManager. The listener drops replies that arrive after the view is gone, fades
 * the loading view out, and turns server error codes into dialogs or toasts before calling
 * onSuccess or onFailed. Preferences, the spice manager and the push agent sit in static fields,
 * so every fragment shares them. Helpers ending in InBackground post to a main-looper Handler, so
 * any thread can call them.
 */
package com.oblafen.mengma.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.oblafen.mengma.MainActivity;
import com.oblafen.mengma.R;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.RSServiceException;
import com.oblafen.mengma.service.models.CachedGeneralResponse;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public abstract class FragmentBase extends Fragment {

    /**
     * Bound to the main looper, so runnables posted from request callbacks or worker threads touch
     * views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so each onCreate replaces the instance that every fragment sees; MyPref_ is the
     * class AndroidAnnotations generates from MyPref.
     */
    protected static MyPref_ myPref;
    private static ProgressDialog mProgress;

    /**
     * Static copy of the activity's manager, refreshed by getSpiceManager whenever a MainActivity
     * is attached.
     */
    protected static MySpiceManager spiceManager;
    /**
     * Created lazily by getPushAgent and then kept for all fragments.
     */
    protected static PushAgent mPushAgent;

    protected Map<String, Object> mTransferMap = new HashMap<String, Object>();//需要转送下一级的数据

    protected Bundle mBirthMsg;//出生的信息
    protected FragmentBase mFatherFrag;//父fragment
    protected Bundle mDyingMsg;//死亡的信息

    /**
     * Recursively sets enabled on every descendant of viewGroup, but not on viewGroup itself; a
     * null group is ignored.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        if(viewGroup != null){
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = viewGroup.getChildAt(i);
                view.setEnabled(enabled);
                if (view instanceof ViewGroup) {
                    enableDisableViewGroup((ViewGroup) view, enabled);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt from the current activity on every create, and the field is static, so the
        // fragment created last supplies the shared instance.
        myPref = new MyPref_(getActivity());

        // Same action bar setup as onFragResume; a null title leaves whatever title the bar
        // already shows.
        if(isShowAction()){
            setActionStyle();
            actionBar().show();
            if(getActionTitle() != null)
                actionBar().setTitle(getActionTitle());
        }else {
            actionBar().hide();
        }

        LogUtil.loge("on create");

        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A clickable root consumes touches, so taps on its empty areas do not fall through to
        // views behind this fragment.
        view.setClickable(true);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());     //友盟统计页面跳转
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());       //友盟统计页面跳转
        // The soft keyboard is left alone while the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Tool.hideSoftInput(getActivity());
        }
    }

    //接收死亡前的信息
    public void receiveDyingMessage(FragmentBase deadFrag, Bundle msg) {
         // deadFrag is not kept; only the bundle is stored, and it replaces any earlier one.
         mDyingMsg = msg;
    }
    //该fragment死亡前要发送出去的信息
    public Bundle dyingMessage() {
        return null;
    }

    //接收出生后的信息
    public void receiveBirthMessage(FragmentBase fatherFrag, Bundle msg) {
        // fatherFrag is not stored here; setmFatherFrag is what records the parent.
        mBirthMsg = msg;
    }

    public void setmFatherFrag(FragmentBase fatherFrag) {
        mFatherFrag = fatherFrag;
    }

    //该fragment出生前要发送出去的信息
    public Bundle birthMessage() {
        return null;
    }

    //  =====================  以下为功能函数=============================

    public Map<String, Object> getmTransferMap() {
        return mTransferMap;
    }

    public void setmTransferMap(Map<String, Object> mTransferMap) {
        this.mTransferMap = mTransferMap;
    }

    /**
     * Returns null when the host is not a MainActivity or is finishing, so callers that chain on
     * the result need an attached MainActivity.
     */
    protected ActionBar actionBar() {
        if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    /**
     * Subclasses return false to have onCreate and onFragResume hide the bar.
     */
    protected boolean isShowAction() {
        return true;
    }

    protected void setActionStyle() {
        // Shows the up arrow and the title and clears every other display flag, because
        // setDisplayOptions with one argument replaces the whole mask.
        actionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);
    }

    protected void resetActionBar() {
        if (Tool.isEffective(getMainActivity()))
            getMainActivity().resetActionBar();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so a subclass that adds its own items must do so
        // after calling super.
        menu.clear();
    }

    /**
     * Repeats the action bar setup from onCreate, so the bar can be restored for this fragment
     * without recreating it.
     */
    public void onFragResume() {
        if(isShowAction()){
            setActionStyle();
            actionBar().show();
            if(getActionTitle() != null)
                actionBar().setTitle(getActionTitle());
        }else {
            actionBar().hide();
        }
    }

    public void onFragStop() {

    }

    /**
     * A type of 0 or 1 must equal the stored userType and connectId must be non-empty; for example
     * connectId "abc" with userType 1 gives true for 1 and false for 0, and any other type gives
     * false.
     */
    protected boolean checkIsLogin(int type) {
        switch (type) {
            case 0: {
                return !myPref.connectId().get().isEmpty() && myPref.userType().get() == 0;
            }
            case 1: {
                return !myPref.connectId().get().isEmpty() && 1 == myPref.userType().get();
            }
            default:
                return false;
        }
    }

    public boolean needOnBack() {
        return true;
    }

    /**
     * Null keeps the bar's current title.
     */
    protected String getActionTitle() {
        return null;
    }

    /**
     * Falls back to the last stored static manager when no MainActivity is attached; that is null
     * if none was ever seen.
     */
    protected SpiceManager getSpiceManager() {
        if (getMainActivity() != null) {
            spiceManager = getMainActivity().getSpiceManager();
        }
        return spiceManager;
    }

    /**
     * Returns the shared agent, creating it once a valid MainActivity exists; until then it
     * returns null and each later call tries again.
     */
    private PushAgent getPushAgent() {
        if (mPushAgent != null) {
            return mPushAgent;
        } else {
            if(Tool.isEffective(getMainActivity()))
                mPushAgent = PushAgent.getInstance(getMainActivity());
            return mPushAgent;
        }
    }

    //获取MainActivity实例
    protected MainActivity getMainActivity() {
        // Null while detached or finishing, so callers must check before use.
        if (getActivity() != null && !getActivity().isFinishing()) {
            return (MainActivity) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Issues two requests through one listener: a cache read that returns any stored result
     * however old, then a network fetch. The listener is put in cache mode first, the first
     * callback clears that flag, and the network reply then arrives as a normal result. No loading
     * view is shown here; isLoading only controls hiding or reshowing it in the listener. Nothing
     * is sent if no spice manager is available.
     */
    protected void postReqWithCache(final RSRequestBase request, BaseRequestListener requestListener,
                                    boolean isLoading, Object cache_Key) {
        // is cache it;
        request.setCacheRequest(true);
        requestListener.setCacheRequest(true);
        requestListener.setLoading(isLoading);
        requestListener.setRequest(request);
        SpiceManager sm = getSpiceManager();
        if (sm != null) {
            sm.getFromCache(request.getResultType(),
                    cache_Key, DurationInMillis.ALWAYS_RETURNED,
                    requestListener);

            // ALWAYS_EXPIRED always goes to the network and stores the result under cache_Key, so
            // the next cache read with the same key gets it.
            sm.execute(request, cache_Key, DurationInMillis.ALWAYS_EXPIRED,
                    requestListener);
        }

    }

    //设置统一缓存key值
    protected void postReqWithCache(final RSRequestBase request, BaseRequestListener requestListener,
                                    Object cache_Key) {
        postReqWithCache(request, requestListener, true, cache_Key);
    }

    ///RequestClassName
    protected void postReqWithCache(final RSRequestBase request, BaseRequestListener requestListener) {
        // The request class name is the default key, so two requests of the same class share one
        // cache entry unless a key is passed.
        postReqWithCache(request, requestListener, true, request.getClass().getName());
    }

    protected void postReqWithCache(final RSRequestBase request, BaseRequestListener requestListener,
                                    boolean isLoading) {
        postReqWithCache(request, requestListener, isLoading, request.getClass().getName());
    }

    protected void postReq(final RSRequestBase request, BaseRequestListener requestListener) {
        postReq(request, requestListener, true);
    }

    protected void postReq(final RSRequestBase request, BaseRequestListener requestListener,
                           boolean isLoading) {
        // Unlike postReqWithCache, this path shows the loading view up front when isLoading is
        // true.
        if (isLoading) {
            showLoadingViewInBackground();
        }

        SpiceManager sm = getSpiceManager();
        if (sm != null) {
            requestListener.setRequest(request);
            // Uses the same class-name key as the default of postReqWithCache, so a later cached
            // read for this request class gets this result.
            sm.execute(request, request.getClass().getName(), DurationInMillis.ALWAYS_EXPIRED, requestListener);
        }
    }

    protected void postReq(final RSRequestBase request, BaseRequestListener requestListener,
                           boolean isLoading, String uniqueKey) {
        if (isLoading) {
            showLoadingViewInBackground();
        }

        SpiceManager sm = getSpiceManager();
        if (sm != null) {
            requestListener.setRequest(request);
            // uniqueKey lets two requests of one class keep separate cache entries.
            sm.execute(request, uniqueKey, DurationInMillis.ALWAYS_EXPIRED,
                    requestListener);

        }

    }

    // Tips show
    protected void showTipsInBackground(final CharSequence message) {
        // Hides the loading view, then shows the toast, both on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                showTips(message);
            }
        });
    }

    // Tips show
    public void showTips(final CharSequence message) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Long toast, skipped when detached or finishing.
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    // 请求错误等
    private void showRequestErrorDialogInBackground(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                showAlertDialog(message);
            }
        });
    }

    protected void showAlertDialog(String message) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Cancelable dialog whose single button only closes it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    activity);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setPositiveButton("知道了", null);
            dialog.show();
        }
    }

    protected void showAlertDialogInBackground(final String message) {
        // Unlike the other InBackground dialog helpers, this one leaves the loading view as it is.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showAlertDialog(message);
            }
        });
    }

    protected void showAlertDialog(final String message, final DialogInterface.OnClickListener onConfirmClickListener) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    activity);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            dialog.setPositiveButton("知道了", onConfirmClickListener);
            // Not cancelable, so the button and its listener are the only way out.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    protected void showAlertDialogInBackground(final String message, final DialogInterface.OnClickListener onConfirmClickListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                showAlertDialog(message, onConfirmClickListener);
            }
        });
    }

    protected void showAlertDialog(final String message, final String neutralText, final String negativeText, final DialogInterface.OnClickListener onConfirmClickListener, final DialogInterface.OnClickListener onCancelClickListener) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    activity);
            dialog.setTitle("提示");
            dialog.setMessage(message);
            // neutralText labels the positive button; a back press dismisses the dialog without
            // calling either listener.
            dialog.setPositiveButton(neutralText, onConfirmClickListener);
            dialog.setNegativeButton(negativeText, onCancelClickListener);
            dialog.show();
        }
    }

    protected void showAlertDialogInBackground(final String message, final String neutralText, final String negativeText, final DialogInterface.OnClickListener onConfirmClickListener, final DialogInterface.OnClickListener onCancelClickListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingView();
                showAlertDialog(message, neutralText, negativeText, onConfirmClickListener, onCancelClickListener);
            }
        });
    }

    //显示加载指示符
    public void showLoadingView() {
        // Does nothing unless a subclass supplies a view through getLoadingView.
        View loadingLayout = getLoadingView();
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    //隐藏加载指示符_带动画
    protected void hideLoadingView() {
        final View loadingLayout = getLoadingView();

        // Fades from opaque to clear over 300 ms, then sets GONE in onAnimationEnd; without that
        // the view would return to full opacity when the animation ends. A view that is already
        // GONE is left alone.
        if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {
            Animation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            loadingLayout.startAnimation(animation);
        }
    }


    //二次加载的时候，后台显示加载指示符
    protected void showLoadingViewInBackground() {
        LogUtil.loge("show loading view ");

        // Posted to the main handler so callers on any thread can use it; unlike hiding, showing
        // has no fade.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final View loadingLayout = getLoadingView();
                if (null != loadingLayout) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hideLoadingViewInBackground() {
        // Same fade-out as hideLoadingView, run through the main handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final View loadingLayout = getLoadingView();
                if (loadingLayout != null && loadingLayout.getVisibility() != View.GONE) {

                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(300);
                    animation.setInterpolator(new DecelerateInterpolator());
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            loadingLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    loadingLayout.startAnimation(animation);
                }
            }
        });
    }

    /**
     * Subclasses return their loading overlay; with the default null every loading helper does
     * nothing.
     */
    protected View getLoadingView() {
        return null;
    }

    protected void showAlertDialogItems(int arrayres,
                                        DialogInterface.OnClickListener onClickListener) {
        // Uses a fixed default title.
        showAlertDialogItems(arrayres, "选择图片", onClickListener);
    }

    protected void showAlertDialogItems(int arrayres, String title,
                                        DialogInterface.OnClickListener onClickListener) {
        final Activity activity = getActivity();

        if (activity != null && !activity.isFinishing()) {


            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setItems(arrayres, onClickListener).create()
                    .show();

        }
    }

    protected void showAlertDialog4Image(String title,
                                         DialogInterface.OnClickListener onClickListener) {
        // Items come from the R.array.choose_image resource.
        showAlertDialogItems(R.array.choose_image, title, onClickListener);
    }

    protected void showAlertDialog4Image(
            DialogInterface.OnClickListener onClickListener) {
        showAlertDialogItems(R.array.choose_image, onClickListener);
    }

    /**
     * Runs off the UI thread: saves uid under uid_d or uid_h according to type, then registers it
     * as a push alias of that type. Other type values are not saved but are still registered; push
     * errors are only printed.
     */
    protected void addAlias(final String uid, final String type) {

        new Thread() {
            @Override
            public void run() {
                if ("MENGMA_AND_DRIVER".equals(type)) {
                    myPref.edit().uid_d().put(uid).apply();
                } else if ("MENGMA_AND_OWNER".equals(type)) {
                    myPref.edit().uid_h().put(uid).apply();
                }
                if (getPushAgent() != null) {
                    try {
                        getPushAgent().addAlias(uid, type);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Unregisters the alias saved for type, if any, then deletes the saved uid. The uid is deleted
     * even when removeAlias throws, but kept when no push agent exists yet, so a later call can
     * try again.
     */
    protected void removeAlias(final String type) {
        new Thread() {
            @Override
            public void run() {
                if ("MENGMA_AND_DRIVER".equals(type) && !myPref.uid_d().get().isEmpty()) {
                    if (getPushAgent() != null) {
                        try {
                            getPushAgent().removeAlias(myPref.uid_d().get(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        myPref.uid_d().remove();
                    }
                } else if ("MENGMA_AND_OWNER".equals(type) && !myPref.uid_h().get().isEmpty()) {
                    if (getPushAgent() != null) {
                        try {
                            getPushAgent().removeAlias(myPref.uid_h().get(), type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        myPref.uid_h().remove();
                    }
                }
            }
        }.start();
    }


    /**
     * 请求监听
     * 由于网络请求在后台执行
     * 需要在Activity还存在时候来更新UI
     */
    public abstract class BaseRequestListener<T> implements
            RequestListener<T> {
        /**
         * Set by postReq and postReqWithCache; it also holds the cached result that the network
         * reply is compared against.
         */
        private RSRequestBase mRequest;
        private boolean isLoading = true; //是否有loading指示符
        /**
         * True from postReqWithCache until the first callback, which is taken as the cache read;
         * every callback path that finds it true resets it.
         */
        private boolean isCacheRequest = false;//指定是否从缓存中查到了数据

        public void setCacheRequest(boolean isCacheRequest) {
            this.isCacheRequest = isCacheRequest;
        }

        public RSRequestBase getRequest() {
            return mRequest;
        }

        public void setRequest(RSRequestBase mRequest) {
            this.mRequest = mRequest;
        }

        public void setLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        /**
         * Receives each non-null result that is not filtered out, from cache or network, so it can
         * run twice for one cached request.
         */
        public abstract void onSuccess(T result);

        /**
         * Default ignores failures; subclasses override it to react to errors.
         */
        public void onFailed(SpiceException spiceException) {
        }

        /**
         * Runs after every onSuccess call.
         */
        public void sendEvent() {
        }

        @Override
        public void onRequestSuccess(T t) {
            // A reply that lands after this screen's view is gone does nothing.
            if (getView() == null) {
                return;
            }
            // Example: cache holds X, so the first call stores X and runs onSuccess(X); if the
            // network then returns a CachedGeneralResponse equal to X, the loading view is hidden
            // and onSuccess is skipped, while a different result Y runs onSuccess(Y).
            if (t != null) {
                if (isCacheRequest) {//缓存的数据，不隐藏loading view。
                    // Kept on the request so the later network reply can be compared with it.
                    mRequest.setmCacheResults(t);
                    isCacheRequest = false;
                } else if (!isCacheRequest) {
                    //不是缓存的，只能是普通数据请求，隐藏loading view
                    if (isLoading) {
                        hideLoadingViewInBackground();
                    }
                    //通用的缓存key可能会拿到别的响应，
                    // 为了保证逻辑正常及错误刷新界面，去掉通用请求中从缓存读出的CachedGeneralResponse即完成一些default tips的显示
                    if (t instanceof CachedGeneralResponse &&
                            mRequest.getmCacheResults() != null &&
                            mRequest.getmCacheResults().equals(t)) {
                        return;
                    }
                }

                onSuccess(t);

                sendEvent();

            } else {
                if (!isCacheRequest) {
                    // A null network result is reported as a failure with the CAST_INVALID code; a
                    // null cache result is not reported.
                    onFailed(new SpiceException(AppConfig.CAST_INVALID));
                }

                // An empty cache keeps or re-shows the loading view while the network call is
                // still pending.
                if (isCacheRequest) {//缓存读出的数据直接为null，不隐藏loading view。
                    isCacheRequest = false;
                    if (isLoading) {
                        showLoadingViewInBackground();
                    }
                } else if (isLoading) {
                    hideLoadingViewInBackground();
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (getView() == null) {
                return;
            }
            // A failed cache read re-shows the loading view, as an empty cache does.
            if (isCacheRequest) { //缓存请求的数据有异常，不隐藏指示符
                isCacheRequest = false;
                LogUtil.loge("onRequestFailure");
                if (isLoading) {
                    showLoadingViewInBackground();
                }
            } else if (isLoading) {
                hideLoadingViewInBackground();
            }
            if ((spiceException instanceof NoNetworkException) && !isCacheRequest) {//从缓存取出的数据不会走到这个分支
                //出现无网络的异常也需要发出信号给业务执行处理。同时显示无网络的异常提示
                onFailed(new SpiceException(AppConfig.NET_INVALID));
                LogUtil.loge("no network");
                if (getActivity() != null)
                    showSnackbar();
            } else {
                // Codes come from an RSServiceException wrapped in a RetrofitError inside the
                // SpiceException; if either layer differs, no message is shown and only onFailed
                // runs.
                if (spiceException.getCause() instanceof RetrofitError) {
                    RetrofitError error = (RetrofitError) spiceException.getCause();
                    LogUtil.loge(error.toString());
                    if (error.getCause() instanceof RSServiceException) {
                        RSServiceException e = (RSServiceException) error.getCause();
                        LogUtil.loge(FragmentBase.class.getSimpleName(), "请求异常, code: " + e.getCode() + ", message: " + e.getMessage());

                        // -100 shows a plain dialog without hiding the loading view; 300, 500, 800
                        // and unlisted codes hide it and show the server message; 601 and 602 show
                        // a fixed toast; 400, 600 and 700 show nothing. onFailed runs afterwards
                        // in every case.
                        switch (e.getCode()) {
                            case -100:
                                showAlertDialogInBackground(e.getMessage());
                                break;
                            case 500: {
                                LogUtil.loge(FragmentBase.class.getSimpleName(), "未知异常 500" + e.getMessage());
                                showRequestErrorDialogInBackground(e.getMessage());
                            }
                            break;
                            case 601:
                                showTipsInBackground("验证码过期");
                                break;
                            case 602:
                                showTipsInBackground("验证码错误");
                                break;
                            case 300: {
                                showRequestErrorDialogInBackground(e.getMessage());

                            }
                            break;
                            case 400:
                            case 600:
                            case 700:
                                break;
                            case 800:
                                showRequestErrorDialogInBackground(e.getMessage());
                                break;
                            default: {
                                // Any code not listed shows the server's message, as 300 does.
                                showRequestErrorDialogInBackground(e.getMessage());
                            }
                            break;
                        }
                    }
                }
                onFailed(spiceException);
            }
        }

        /**
         * Empty default, called only after a no-network failure while an activity is attached.
         */
        void showSnackbar() {
        }
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    protected ViewGroup getWholeLayout() {
        return null;
    }

    /**
     * Unwraps the same two layers as onRequestFailure; when they do not match it returns a new
     * exception with the NullPointerReturn code and message "null", never null, so callers can
     * read getCode without a check.
     */
    protected RSServiceException fetchRSException(SpiceException spiceException) {
        if (spiceException.getCause() instanceof RetrofitError) {
            final RetrofitError error = (RetrofitError) spiceException.getCause();
            if (error.getCause() instanceof RSServiceException) {
                return (RSServiceException) error.getCause();
            }
        }

        return new RSServiceException(RSServiceException.CustomServiceExceptionCode.NullPointerReturn.getCode(),"null");
    }

}
