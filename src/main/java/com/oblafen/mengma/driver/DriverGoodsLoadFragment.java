/*
 * A form for recording a load or unload: the driver types a quantity, attaches a photo of the
 * receipt by camera or picker, and submits both with the order name and loadType. init puts the
 * order units into the hint and swaps in the unload image when loadType is 2. upLoad checks the
 * fields in a fixed order and shows a tip for the first one missing; on success it calls
 * onBackListener.onLoadSucc, shows a confirmation and goes back.
 */
package com.oblafen.mengma.driver;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.requests.OrderService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.order_goods_load_frag)
public class DriverGoodsLoadFragment extends FragmentBase{

    @ViewById
    ImageView ivUpload;

    @ViewById
    MaterialEditText metWeight;

    @ViewById
    View llLoading;

    /**
     * mOrderName identifies the order for the upload; mOrderUnits is only shown in the quantity
     * hint.
     */
    @FragmentArg
    String mOrderName,mOrderUnits;

    /**
     * Sent to the server as text, e.g. 2 becomes "2"; 2 also selects the unload picture.
     */
    @FragmentArg
    int loadType;

    /**
     * Full-size image path from PhotoTools; it stays null until a photo succeeds and is required
     * before submitting.
     */
    String mImgSrc;

    /**
     * Optional; it is called only after a successful upload.
     */
    onBackListener mListener;

    @AfterViews void init(){
        metWeight.setHint("单位 "+mOrderUnits);
        if(loadType == 2) {
            ivUpload.setImageResource(R.drawable.unload_goods);
        }
    }

    @Override protected String getActionTitle() {
        return "装车数量";
    }

    public void setmListener(onBackListener onBack) {
        this.mListener = onBack;
    }

    @Click(R.id.ivUpload) void getPic(){
        showAlertDialog4Image("选择照片上传",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseUpload(dialog,which);
                dialog.dismiss();
            }
        });
    }

    /**
     * which comes from the picture dialog: 0 opens the camera, 1 opens the picker, other values do
     * nothing.
     */
    void chooseUpload(DialogInterface dialog,int which){
        switch (which) {
            case 0: {
                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(final String imgPath,final String thumbnailPath) {
                        // The full image path is kept for the upload, while only the thumbnail is
                        // decoded into the preview.
                        mImgSrc = imgPath;
                        ivUpload.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        LogUtil.loge("" + errorCode);
                    }
                });
                tools.launchPhotoCapturePicture(getActivity());
                break;
            }
            case 1: {
                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(final String imgPath,final String thumbnailPath) {
                        mImgSrc = imgPath;
                        ivUpload.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        LogUtil.loge("" + errorCode);
                    }
                });
                tools.launchPhotoPicker(getActivity());
                break;
            }
        }
    }

    @Click(R.id.btnUpload)
    void upLoad() {
        // With no usable order name the click does nothing and shows no tip.
        if (Tool.isEffective(mOrderName)) {
            // Quantity is checked before the image, so with both missing only the quantity tip
            // shows.
            if(!Tool.isEffective(metWeight.getText().toString())){
                showTipsInBackground("请输入装车数量");
            }else if(!Tool.isEffective(mImgSrc)){
                showTipsInBackground("请上传装/卸车单据");
            }else{
                postReq(new OrderService.upLoadPic(mOrderName, metWeight.getText().toString(), ""+loadType,mImgSrc), new BaseRequestListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse resp) {
                        // The listener is told before the screen goes back, while this fragment is
                        // still attached.
                        if (DriverGoodsLoadFragment.this.mListener != null) {
                            DriverGoodsLoadFragment.this.mListener.onLoadSucc();
                        }
                        showTipsInBackground("提交成功");
                        // getActivity is used without a null check, so this assumes the fragment
                        // is still attached when the response arrives.
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears PhotoTools' directory when this fragment is destroyed, before the base class
        // teardown.
        PhotoTools.clearDir();
        super.onDestroy();
    }

    /**
     * Implemented by whoever opens this form and wants to know that an upload succeeded.
     */
    public interface onBackListener {
        void onLoadSucc();
    }
}
