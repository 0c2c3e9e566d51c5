/*
 * List item that shows one image thumbnail with an optional delete button. The caller sets
 * webOrLocal and showDeleteBtn, then calls bind. bind loads the thumbnail through ImageLoader for
 * TYPE_WEB, or decodes a local file for TYPE_LOCAL. It then forwards image and delete taps to the
 * listener, which may be null. The ivDelete and ivIssueReport fields are filled by ImageItemView_,
 * which is the class to instantiate.
 */
package com.oblafen.mengma.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.view.ListItemView;
import com.oblafen.mengma.common.view.ResizableImageView;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 图片显示时的Item项
 */
@EViewGroup(R.layout.imageitem_view)
public class ImageItemView extends RelativeLayout implements ListItemView<ImageItem> {

    @ViewById
    ImageView ivDelete;
    @ViewById
    ResizableImageView ivIssueReport;

    /**
     * Read only inside bind, so changing it affects the display only on the next bind; a value
     * other than TYPE_WEB or TYPE_LOCAL leaves the image view untouched.
     */
    private int webOrLocal = TYPE_WEB;
    /**
     * Like webOrLocal, this flag is read only in bind, so set it before binding.
     */
    private boolean showDeleteBtn = false;

    public final static int TYPE_WEB = 1, TYPE_LOCAL = 2;

    private OnItemClickListener mListener = null;

    public ImageItemView(Context context) {
        super(context);
    }

    public ImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean getShowDeleteBtn() {
        return showDeleteBtn;
    }

    public void setShowDeleteBtn(boolean showDeleteBtn) {
        this.showDeleteBtn = showDeleteBtn;
    }

    public int getWebOrLocal() {
        return webOrLocal;
    }

    public void setWebOrLocal(int webOrLocal) {
        this.webOrLocal = webOrLocal;
    }

    public void setmListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void bind(final ImageItem item, final int position) {
        // In the default case no image is set, so a reused view keeps whatever bitmap it showed
        // before.
        switch (webOrLocal) {
            case TYPE_WEB:
                ImageLoader.getInstance().displayImage(item.getThumbnailSrc(), ivIssueReport, DisplayImageOptionsConfig.pic_item);
                break;
            case TYPE_LOCAL:
                ivIssueReport.setImageBitmap(Tool.getLocalBitmap(item.getThumbnailSrc()));
                LogUtil.loge("set thumbnailSrc is " + item.getThumbnailSrc());
                break;
            default:
                break;
        }

        // The listener is read when the click happens, so calling setmListener after bind still
        // works, and clicks are dropped while it is null.
        ivIssueReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onImgClick(v, item);
                }
            }
        });

        if (showDeleteBtn) {
            ivDelete.setVisibility(VISIBLE);
            // A fresh listener is attached on each bind so a reused view reports the item it
            // currently shows, not an earlier one.
            ivDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onDeleteBtnClick(v, item);
                    }
                }
            });
        } else {
            // INVISIBLE instead of GONE keeps the button's space, so the item layout does not
            // shift between modes.
            ivDelete.setVisibility(INVISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onImgClick(View view, ImageItem item);

        void onDeleteBtnClick(View view, ImageItem item);
    }
}
