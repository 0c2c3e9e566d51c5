/*
 * Shows and edits a host's personal and company profile, then submits it to the server. On start
 * it fills six key-value rows and two image views from a host record, either one handed in with
 * setmHostInfo or one fetched through MemberService.getHostInfo. Tapping a row opens a text dialog
 * or an address search, and tapping an image takes a camera or gallery photo. Values live in the
 * rows, in mRegionList and in mContactImg/mCompanyImg until submit validates them and posts
 * updateOwnerInfo. After that it refreshes the IM token, notifies the listener and navigates back.
 * setmHostInfo and setmListener must be called before the views are built to affect loading.
 */
package com.oblafen.mengma.initialize;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.photo.ImageItem;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.host_info_frag)
public class HostDetailedFragment extends FragmentBase {

    /**
     * Fragment argument that needOnBack searches for "HostCenterFragment" to decide how leaving
     * this screen is handled.
     */
    @FragmentArg
    String fromFrag;

    @ViewById
    KeyValueLayout kvlMobile;
    @ViewById
    KeyValueLayout kvlName;
    @ViewById
    KeyValueLayout kvlIdCard;
    @ViewById
    KeyValueLayout kvlCompanyName;
    @ViewById
    KeyValueLayout kvlCompanyAddressArea;
    @ViewById
    KeyValueLayout kvlCompanyAddressDetail;

    @ViewById
    ImageView ivContactPic;
    @ViewById
    ImageView ivCompanyPic;

    /**
     * Returned from getLoadingView so the FragmentBase request helpers can show it while a request
     * runs.
     */
    @ViewById
    View llLoading;
    //**************************************************子类区开始线*******************************************
    public interface onBackListener {
        /**
         * Receives the update response only after both the update request and the follow-up IM
         * token request have succeeded.
         */
        void onSubmitSucc(UserInfoUpdatedResponse resp);
    }

    /**
     * Chooses which image view and which ImageItem field a photo result from chooseUpload is
     * written to.
     */
    enum PIC_TYPE {
        CONTACT,
        COMPANY
    }


    //**************************************************变量区*******************************************

    private List<RegionSite> mRegionList;

    /**
     * Either injected through setmHostInfo or filled from the getHostInfo response; submit does
     * nothing while it is still null.
     */
    private HostInfoResponse.Host mHostInfo;
    private onBackListener mListener;



    /**
     * Stays null until the user captures or picks a photo; submit accepts null here when the host
     * record already has a picture URL.
     */
    private ImageItem mContactImg;
    private ImageItem mCompanyImg;


    //**************************************************系统区开始线*************************************
    @AfterViews
    void init() {
        // Hints are set before any data arrives, so rows with no value from the server keep
        // showing them.
        kvlMobile.setValueHintText("输入你的手机");
        kvlName.setValueHintText("输入你的姓名");
        kvlIdCard.setValueHintText("输入你的身份证号");
        kvlCompanyName.setValueHintText("输入公司名称");
        kvlCompanyAddressArea.setValueHintText("请选择公司区域");
        kvlCompanyAddressDetail.setValueHintText("输入公司详细地址");

        // Only fetches from the server when no host was injected; both branches end in loadData.
        if (mHostInfo == null){
            postReq(new MemberService.getHostInfo(), new BaseRequestListener<HostInfoResponse>() {
                @Override
                public void onSuccess(HostInfoResponse resp) {
                    mHostInfo = resp.getHost();
                    loadData(mHostInfo);
                }
            });
        } else {
            loadData(mHostInfo);
        }




    }

    @Override
    protected String getActionTitle() {
        return "信息维护";
    }

    //**************************************************工具区开始线*************************************

    public void setmHostInfo(HostInfoResponse.Host mHostInfo) {
        // Has an effect only before init runs, because loadData is not called again from here.
        this.mHostInfo = mHostInfo;
    }

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Posted to the UI thread and skipped once the view is destroyed, so a late getHostInfo
     * response cannot write into released views.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(HostInfoResponse.Host info){

        // A verify value of "2" only triggers an informational alert; the fields below are still
        // filled and stay editable.
        if (Tool.isEffective(info.getVerify()) && info.getVerify().equals("2")){
            showAlertDialog("您的信息正在被审核, 审核通过后会以短信形式通知, 审核通过后即可发布货源");
        }

        // Each row is written only when Tool.isEffective accepts the value, so missing fields keep
        // their hint text.
        if (Tool.isEffective(info.getMobile())){
            kvlMobile.setValueText(info.getMobile());
        }

        if (Tool.isEffective(info.getUserName())){
            kvlName.setValueText(info.getUserName());
        }

        if (Tool.isEffective(info.getCertificate())){
            kvlIdCard.setValueText(info.getCertificate());
        }

        if (Tool.isEffective(info.getName())){
            kvlCompanyName.setValueText(info.getName());
        }

        // The check is on the district id, but the row shows the city name and district name
        // joined by one space.
        if (Tool.isEffective(info.getDistrict())){
            kvlCompanyAddressArea.setValueText(info.getCityName() + " " + info.getDistrictName());
        }

        if (Tool.isEffective(info.getAddress())){
            kvlCompanyAddressDetail.setValueText(info.getAddress());
        }


        // Shows the stored ID picture with the upload_id_pic display options; the listener
        // overrides only call super or do nothing.
        ImageLoader.getInstance().displayImage(info.getCertificatePic(),
                ivContactPic, DisplayImageOptionsConfig.upload_id_pic, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });


        // Same as the contact picture, using the company licence URL and the upload_company_pic
        // options.
        ImageLoader.getInstance().displayImage(info.getCompanyLicencePic(),
                ivCompanyPic, DisplayImageOptionsConfig.upload_company_pic, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }
                });



        // Rebuilds the region list from the stored ids so submit can pass without the user
        // reopening the address search. City goes first and district second, matching the indices
        // submit reads. Example: city "12" and district "345" give [RegionSite(12, cityName),
        // RegionSite(345, districtName)]. Integer.parseInt throws NumberFormatException on a
        // non-numeric id.
        mRegionList = new ArrayList<>();
        if (Tool.isEffective(mHostInfo.getCity(),mHostInfo.getCityName())){
            mRegionList.add(new RegionSite(Integer.parseInt(mHostInfo.getCity()), mHostInfo.getCityName()));
        }
        if (Tool.isEffective(mHostInfo.getDistrict(),mHostInfo.getDistrictName())){
            mRegionList.add(new RegionSite(Integer.parseInt(mHostInfo.getDistrict()), mHostInfo.getDistrictName()));
        }

    }


    //**************************************************控件区*******************************************


    @Click(R.id.kvlMobile)
    void enterMobile(){
        // Opens a text dialog with the phone input type; confirmed text replaces the mobile row.
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {

                        // The pattern matches every whitespace run, including tabs and line
                        // breaks, and replaceAll deletes them. Example: "138 0000\t1111" becomes
                        // "13800001111".
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");

                        String dest = p.matcher(text).replaceAll("");

                        // A confirm that leaves nothing after stripping keeps the previous value
                        // instead of blanking the row.
                        if (!dest.isEmpty()) {
                            kvlMobile.setValueText(dest);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入你的手机")
                .setINPUT_TYPE(InputType.TYPE_CLASS_PHONE)
                .create();

        // The dialog is shown first and filled afterwards; the current value is copied in unless
        // the row still holds the hint string.
        td.show();
        if (!"输入你的手机".equals(kvlMobile.getValueTextView().getText())) {
            td.setText(kvlMobile.getValueTextView().getText().toString());
        }

    }


    @Click(R.id.kvlName)
    void enterName(){
        // Same dialog flow as enterMobile for the name row, without a special input type.
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {

                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");

                        String dest = p.matcher(text).replaceAll("");

                        if (!dest.isEmpty()) {
                            kvlName.setValueText(dest);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入你的姓名")
                .create();

        td.show();

        if (!"输入你的姓名".equals(kvlName.getValueTextView().getText())) {
            td.setText(kvlName.getValueTextView().getText().toString());
        }
    }

    @Click(R.id.kvlIdCard)
    void enterIdCard(){
        // Same dialog flow for the ID number row; the text is only stripped of whitespace, not
        // checked for format.
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {

                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");

                        String dest = p.matcher(text).replaceAll("");

                        if (!dest.isEmpty()) {
                            kvlIdCard.setValueText(dest);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入你的身份证号")
                .create();

        td.show();

        if (!"输入你的身份证号".equals(kvlIdCard.getValueTextView().getText())) {
            td.setText(kvlIdCard.getValueTextView().getText().toString());
        }
    }

    @Click(R.id.kvlCompanyName)
    void enterCompanyName(){
        // Same dialog flow for the company name row; internal spaces in a name are removed as
        // well.
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {

                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");

                        String dest = p.matcher(text).replaceAll("");

                        if (!dest.isEmpty()) {
                            kvlCompanyName.setValueText(dest);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入公司名称")
                .create();

        td.show();

        if (!"输入公司名称".equals(kvlCompanyName.getValueTextView().getText())) {
            td.setText(kvlCompanyName.getValueTextView().getText().toString());
        }
    }

    @Click(R.id.kvlCompanyAddressArea)
    void chooseCompanyAddressArea(){
        // Opens the address search and takes its result list in place of the current one. The list
        // is assigned before it is checked, so an empty or null result also clears the ids that
        // submit needs.
        RouteTo.addressSearch(this, false, new AddressSearchFragment.onSelectedAddress() {
            @Override
            public void onSelect(List<RegionSite> result) {
                mRegionList = result;

                if (Tool.isEffective(mRegionList)){
                    // Clears the row first, then appends each region name followed by a space.
                    // Example: [A, B] gives "A B ".
                    kvlCompanyAddressArea.clearValueText();

                    for (RegionSite item: mRegionList) {
                        kvlCompanyAddressArea.setValueText(kvlCompanyAddressArea.getValueText() + item.getRegion_name() + " ");
                    }
                }
            }
        });
    }

    @Click(R.id.kvlCompanyAddressDetail)
    void enterCompanyAddressDetail(){
        // Same dialog flow for the detailed address row.
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {

                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");

                        String dest = p.matcher(text).replaceAll("");

                        if (!dest.isEmpty()) {
                            kvlCompanyAddressDetail.setValueText(dest);
                        }

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入公司详细地址")
                .create();

        td.show();

        if (!"输入公司详细地址".equals(kvlCompanyAddressDetail.getValueTextView().getText())) {
            td.setText(kvlCompanyAddressDetail.getValueTextView().getText().toString());
        }
    }


    @Click(R.id.ivContactPic)
    void uploadContactPic(){
        // Shows the image-source dialog and passes the chosen item index to chooseUpload with the
        // CONTACT type.
        showAlertDialog4Image("选择联系人身份证上传",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseUpload(dialog, which, PIC_TYPE.CONTACT);
                        dialog.dismiss();
                    }
                });
    }

    @Click(R.id.ivCompanyPic)
    void uploadCompanyPic(){
        // Same as uploadContactPic, but routes the result to the company licence fields.
        showAlertDialog4Image("选择公司营业执照上传",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chooseUpload(dialog, which, PIC_TYPE.COMPANY);
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Index 0 launches the camera and 1 the gallery; any other index does nothing. Both success
     * callbacks keep the full image path and thumbnail path in an ImageItem for upload, and show
     * only the decoded thumbnail in the view.
     */
    void chooseUpload(DialogInterface dialog, int which, final PIC_TYPE type){
        switch (which) {
            case 0: // 拍照
                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
                        if (type == PIC_TYPE.CONTACT){
                            mContactImg = new ImageItem(imgPath, thumbnailPath);
                            ivContactPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        } else if (type == PIC_TYPE.COMPANY){
                            mCompanyImg = new ImageItem(imgPath, thumbnailPath);
                            ivCompanyPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A failed capture or pick is only logged; the earlier image and ImageItem
                        // are left as they were.
                        LogUtil.loge("" + errorCode);
                    }
                });

                // PhotoTools is given the activity to start the camera; its result reaches the
                // listener above.
                tools.launchPhotoCapturePicture(getActivity());

                break;

            case 1: // 从相册选择
                tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
                        if (type == PIC_TYPE.CONTACT){
                            mContactImg = new ImageItem(imgPath, thumbnailPath);
                            ivContactPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        } else if (type == PIC_TYPE.COMPANY){
                            mCompanyImg = new ImageItem(imgPath, thumbnailPath);
                            ivCompanyPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        }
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


    @Override
    public boolean needOnBack() {
        // When the fragment was not opened from the host center, it routes to the host home and
        // returns false; otherwise it returns true. FragmentBase decides what each return value
        // means.
        if (!fromFrag.contains("HostCenterFragment")){
            RouteTo.hostHome(this);
            return false;
        }

        return true;
    }

    @Click(R.id.ivGoBack)
    void goBack() {
        // Delegates to the activity's back handling, the same call used after a successful submit.
        getActivity().onBackPressed();
    }

    @Click(R.id.tvSubmit)
    void submit(){
        // Checks run in this order: host loaded, all six rows effective, both pictures present,
        // exactly two regions. The first failure shows a tip and stops.
        if (mHostInfo == null) return;

        if (!Tool.isEffective(
                kvlName.getValueText(),
                kvlMobile.getValueText(),
                kvlIdCard.getValueText(),
                kvlCompanyName.getValueText(),
                kvlCompanyAddressArea.getValueText(),
                kvlCompanyAddressDetail.getValueText())){
            showTipsInBackground("请填写相应资料后提交");
            return;
        }

        // A picture counts as present if the server already has a URL or the user took a new one
        // in this session.
        if (!Tool.isEffective(mHostInfo.getCertificatePic()) && mContactImg == null){
            showTipsInBackground("请上传身份证/驾照");
            return;
        }

        if (!Tool.isEffective(mHostInfo.getCompanyLicencePic()) && mCompanyImg == null){
            showTipsInBackground("请上传公司营业执照");
            return;
        }

        // Example: a search result holding only a city gives size 1 and shows the address-error
        // tip.
        if (!Tool.isEffective(mRegionList) || mRegionList.size() != 2){
            showTipsInBackground("地址选择错误");
            return;
        }

        // Region ids are turned into strings by concatenation. The image items may be null, and
        // then only the text fields and region ids carry new data.
        postReq(new MemberService.updateOwnerInfo(kvlName.getValueText(),
                kvlIdCard.getValueText(),
                mRegionList.get(0).getRegion_id() + "",
                mRegionList.get(1).getRegion_id()+ "",
                kvlCompanyAddressDetail.getValueText(),
                mContactImg,
                mCompanyImg,
                kvlMobile.getValueText(),
                kvlCompanyName.getValueText()), new BaseRequestListener<UserInfoUpdatedResponse>() {
            @Override
            public void onSuccess(final UserInfoUpdatedResponse resp) {
                // The success tip appears at once, but listener notification and navigation wait
                // for the token refresh.
                showTipsInBackground("提交成功");

                // 刷新IMToken
                postReq(new MemberService.getIMToken(), new BaseRequestListener<TokenResponse>() {
                    @Override
                    public void onSuccess(TokenResponse tokenResp) {
                        // The new IM token is stored in preferences before the listener runs, so
                        // it can already read the updated token.
                        myPref.edit().imToken().put(tokenResp.data.token).apply();

                        if (mListener != null) mListener.onSubmitSucc(resp);

                        // Runs only inside the token request's onSuccess, so if that request does
                        // not succeed this screen stays open.
                        getActivity().onBackPressed();
                    }
                });

            }
        });

    }


    //**************************************************生命周期区开始线*********************************

    @Override
    public void onDestroy() {
        // Clears the PhotoTools working directory before the base class finishes destruction.
        PhotoTools.clearDir();

        super.onDestroy();
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }
}
