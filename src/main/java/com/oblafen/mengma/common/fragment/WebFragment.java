/*
 * Shows a web page or a single image inside a WebView, chosen by the moreType argument: About
 * loads a fixed page and URL loads the imageUrl argument. init() hides the loading view and
 * applies the settings and clients from initWebViewSetting. For URL it then shows the loading view
 * and swaps in a chrome client that copies the page title into the action bar. loadUrl wraps
 * direct http .jpg or .png links in a small HTML page sized to the screen width and loads anything
 * else as it is. goBack lets the host step back through the WebView history before closing, and
 * onDestroy tells the registered callback.
 */
package com.oblafen.mengma.common.fragment;

import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.utils.HardWare;
import com.oblafen.mengma.utils.Tool;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.common_image_frag)
public class WebFragment extends FragmentBase {

    /**
     * Read by goBack; while it is false, back steps through the WebView history.
     */
    private boolean shouldClose = false;
    private FragCallback mCallback;
    private TextView mTvTitle;
    private LinearLayout mLlRight;


    private void initWebViewSetting() {

        // Captured by the chrome client below, which changes the layout of the About page once
        // that page has loaded.
        WebSettings webSettings = webView.getSettings();
        // 设置javascript
        webSettings.setJavaScriptEnabled(true);

        // 禁止缩放
        webSettings.setSupportZoom(false);
        //是否自适应
        webSettings.setUseWideViewPort(true);

        // setLoadWithOverviewMode方法是设置webview加载的页面的模式，也设置为true
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);

        webSettings.setDomStorageEnabled(true);

        webView.setHorizontalScrollBarEnabled(false);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setLightTouchEnabled(true);

        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_in);
        webView.setAnimation(animation);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 means the page has loaded; only the About page also gets the
                // single-column layout, and before KitKat wide viewport is turned off for it.
                if (newProgress == 100) {
                    hideLoadingView();
                    switch (moreType) {
                        case About:
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                webSettings.setUseWideViewPort(false);
                            }
                            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                            break;

                    }
                }


            }
        };

        WebViewClient viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView instead of being handed to another
                // app; returning true tells WebView that the URL was handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops loading a page whose certificate failed to verify.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // The loading view is hidden here as well, because for URL pages init() replaces
                // the chrome client and its progress check no longer runs.
                hideLoadingView();
                super.onPageFinished(view, url);
            }
        };

        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
    }

    @FragmentArg
    String title;

    @FragmentArg
    String imageUrl;

    @ViewById
    View llLoading;
    @ViewById
    RelativeLayout llWholeLayout;

    @FragmentArg
    MoreType moreType;

    @ViewById
    WebView webView;

    public void setCallback(FragCallback callback) {
        mCallback = callback;
    }

    public interface FragCallback {
        void onBack();
    }

    public static enum MoreType {
        /**
         * Each title is the action bar fallback used when the title argument is empty.
         */
        About("关于我们"), URL("示例公司");

        private final String mTitle;

        MoreType(String title) {
            mTitle = title;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    @AfterViews
    void init() {
        hideLoadingView();
        setHasOptionsMenu(true);

        initWebViewSetting();

        String url = null;
        switch (moreType) {

            case About:
                url = "http://api.company.example/aboutus";
                break;
            case URL: {
                url = imageUrl;

                showLoadingView();
                // A received title is kept in the title field and shown only when it passes
                // Tool.isEffective and the action bar exists.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String receivedTitle) {
                        if (Tool.isEffective(receivedTitle)) {
                            if (actionBar() != null) {
                                title = receivedTitle;
                                actionBar().setTitle(title);
                            }
                        }
                        super.onReceivedTitle(view, receivedTitle);
                    }
                });
                break;
            }
            default:
                // Any other value throws; a null moreType already fails in the switch with a
                // NullPointerException.
                throw new IllegalArgumentException();
        }

        loadUrl(url);

    }


    void loadUrl(String url) {

        if (!url.isEmpty() && url.startsWith("http://") && (url.endsWith(".jpg") || url.endsWith(".png"))) {

            // The screen width also sets the image width, so the picture spans the screen.
            int bestScreenWidth = HardWare.getScreenWidth(getActivity());

            String data = "<html><head><title>Example</title><meta name=\"viewport\"\"content=\"width=" + bestScreenWidth + ", " +
                    "initial-scale=0.40 \" /></head>";
            data += "<body><center><img width=\"" + bestScreenWidth + "\" src=\"" + url + "\" /></center></body></html>";

            webView.loadData(data, "text/html", null);
        } else {
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.loadUrl(url);
        }
    }

    public boolean goBack() {
        // Returns true when the back press was used for the WebView history, so the caller should
        // not close the fragment.
        if (!shouldClose && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mCallback != null) {
            // The host is notified before the fragment's own teardown.
            mCallback.onBack();
        }
        super.onDestroy();
    }

    @Override
    protected String getActionTitle() {
        // Falls back to the type's fixed title when neither a title argument nor a received title
        // is set.
        return title == null || title.isEmpty() ? moreType.getTitle() : title;
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
