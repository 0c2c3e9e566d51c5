/*
 * Shows banner images in a ViewPager, either a single image URL set by addImg or a list of items
 * set by addAll. Whichever was called last decides getCount and which branch instantiateItem
 * takes. Each page is a ResizableImageView loaded through the shared ImageLoader, and the view
 * joins the pager only when loading completes or fails. Subclasses override fetchSrc to map an
 * item to its URL, and override the empty hooks to react to load results and clicks.
 */
package com.oblafen.mengma.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.view.ResizableImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 重写{@link #fetchSrc(T)}, {@link #imgLoadingFinish(List, int, T)},
 * {@link #imgLoadingFailed(List, int, T)}, {@link #imgItemClick(List, int, T)} ,
 * 设置图片来源，与加载完成监听，加载失败监听，点击监听
 *
 * @param <T>
 */
public class MyPagerAdapter<T> extends PagerAdapter {
    protected List<T> mList = new ArrayList<T>();
    protected String mSingleImg = "";
    protected boolean isSingleImg = false;
    private Context mContext;
    public MyPagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Single-image mode always reports one page, whatever the list holds.
        return isSingleImg ? 1 : (mList != null ? mList.size() : 0);
    }

    public void addAll(List<T> bannerList) {
        isSingleImg = false;
        // Replaces rather than appends: the old items are dropped before the new ones are copied
        // in.
        this.mList.clear();
        this.mList.addAll(bannerList);
        notifyDataSetChanged();
    }
    public void addImg(String src) {
        isSingleImg = true;
        mSingleImg = src;
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the image view itself as the page key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A page destroyed before its image arrives must not be added to the pager later.
        ImageLoader.getInstance().cancelDisplayTask((ResizableImageView) object);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ResizableImageView iv =  new ResizableImageView(mContext);
        // The container is cast to ViewPager, so this adapter works only with a ViewPager parent.
        final ViewPager viewPager = (ViewPager) container;
        if (isSingleImg) {
            ImageLoader.getInstance().displayImage(mSingleImg, iv, DisplayImageOptionsConfig.banner, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Because the view is inserted only inside the callback, the page stays out of
                    // the pager until its image has resolved.
                    viewPager.addView(iv, 0);
                    imgLoadingFinish(mSingleImg);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    // A failed load still adds the view, so the page is never left missing; the
                    // subclass hook decides how to react.
                    viewPager.addView(iv, 0);
                    imgLoadingFailed(mSingleImg);
                }
            });
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgItemClick(mSingleImg);
                }
            });
        } else {
            // The position and item are captured as finals, so the callbacks report the page they
            // were created for even if the list is replaced later.
            final T item = mList.get(position);
            ImageLoader.getInstance().displayImage(fetchSrc(item), iv, DisplayImageOptionsConfig.banner, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    viewPager.addView(iv, 0);
                    imgLoadingFinish(mList, position, item);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    viewPager.addView(iv, 0);
                    imgLoadingFailed(mList, position, item);
                }
            });
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgItemClick(mList, position, item);
                }
            });
        }
        return iv;
    }

    /**
     * fetch banner url
     *
     * @param banner banner
     * @return url
     */
    protected String fetchSrc(T banner) {
        // Subclasses that use addAll override this to supply each item's image URL.
        return "";
    }

    /**
     * The single-URL hooks fire in addImg mode, and the list overloads fire in addAll mode
     * together with the item's position.
     */
    protected void imgLoadingFinish(String url) {
    }

    protected void imgLoadingFinish(List<T> mList, int position, T banner) {
    }

    protected void imgLoadingFailed(String url) {
    }

    protected void imgLoadingFailed(List<T> mList, int position, T banner) {
    }

    protected void imgItemClick(String url) {
    }

    protected void imgItemClick(List<T> mList, int position, T banner) {
    }

}
