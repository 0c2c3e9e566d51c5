/*
 * A driver's personal center: on view creation it fetches the driver's profile and fills in
 * points, account, name, verification status and avatar, and stores the car load in preferences.
 * Clicks open the detail, points and password screens, let the driver capture or pick a new avatar
 * that is uploaded right away, or log out after confirmation. Logging out sends a sign-out
 * request, clears the stored login data, drops the push alias, disconnects the IM client and
 * switches back to user selection. The detail screen calls back on a successful submit, which
 * re-runs the same profile request so the view refreshes.
 */
package com.oblafen.mengma.driver;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.DisplayImageOptionsConfig;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.initialize.DriverDetailedFragment;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imkit.RongIM;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * UserCenter
 */
@EFragment(R.layout.driver_center_frag)
public class DriverCenterFragment extends FragmentBase {

    @ViewById
    Button btnLoginOut;
    @ViewById
    KeyValueLayout kvlPoint,kvlDetail,kvlMobile;
    @ViewById
    CircleImageView userAvatar;
    @ViewById Toolbar innearToolbar;
    @ViewById CollapsingToolbarLayout collapsing_toolbar;

    @ViewById View llLoading;
    /**
     * Holds the last profile received; it stays null until the first successful response and is
     * handed to the detail screen as is.
     */
    private DriverInfoResponse.Driver driverInfo;

    private String mAvtarImg = "";

    @AfterViews void init(){
        reqDriverInfo();
    }

    private void reqDriverInfo(){
        // With the cache variant the base class may deliver a stored response; only a response
        // with a non-null driver updates driverInfo and the views.
        postReqWithCache(new MemberService.getDriverInfo(),new BaseRequestListener<DriverInfoResponse>() {
            @Override public void onSuccess(DriverInfoResponse info) {
                if(info.getDriver()!=null){
                    driverInfo = info.getDriver();
                    loadUserData(info.getDriver());
                }
            }
        });
    }

    /**
     * The network callback may come off the main thread, so the view update is posted to the UI
     * thread and dropped if the fragment's view is already destroyed.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread void loadUserData(final DriverInfoResponse.Driver info){
        kvlPoint.setValueText(info.getPoint());
        kvlMobile.setValueText(info.getAccount());
        collapsing_toolbar.setTitle(info.getName());

        // Only when Tool.isEffective accepts the verify code is it mapped to a status line: codes
        // 0 to 4 each get fixed text, code 3 also appends getVerifyReason, and any other code
        // leaves kvlDetail unchanged.
        if(Tool.isEffective(info.getVerify())){
            switch (info.getVerify()){
                case "0":
                    kvlDetail.setValueText("您尚未进行身份审核，点击完善资料");
                    break;
                case "1":
                    kvlDetail.setValueText("您已通过审核，点击修改个人资料");
                    break;
                case "2":
                    kvlDetail.setValueText("审核中");
                    break;
                case "3":
                    kvlDetail.setValueText("审核失败，原因:"+info.getVerifyReason());
                    break;
                case "4":
                    kvlDetail.setValueText("已完成");
                    break;
                default:

                    break;
            }
        }

        // The car load is kept in preferences as car_weigth; logout removes the same key.
        myPref.edit().car_weigth().put(info.getCarLoad()).apply();

        ImageLoader.getInstance().displayImage(info.getHeadPic(),userAvatar, DisplayImageOptionsConfig.userface_noloading,new SimpleImageLoadingListener(){
            @Override public void onLoadingStarted(String imageUri, View view) {
                // When loading starts, the disk-cached copy for this URL is dropped, so the avatar
                // is not read back from disk on that load.
                DiskCacheUtils.removeFromCache(info.getHeadPic(), ImageLoader.getInstance().getDiskCache());
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The border is added only after an image has actually loaded.
                userAvatar.setBorderWidth(2);
            }
        });
    }

    @Click(R.id.btnLoginOut) void loginOut(){
        // The first listener runs on confirm; the second, on cancel, does nothing.
        showAlertDialog("确定要退出登录?", "确定退出", "取消", new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which) {
                //Logout Network
                postReq(new MemberService.signOut(myPref.connectId().get()), new BaseRequestListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse resp) {

                    }
                });
                //清除用户登录信息
                myPref.edit()
                        .connectId().remove()
                        .userType().remove()
                        .password().remove()
                        .userId().remove()
                        .imToken().remove()
                        .car_weigth().remove()
                        .apply();
                //清除登录别名
                removeAlias("MENGMA_AND_DRIVER");
                RongIM.getInstance().disconnect();
                RouteTo.userSwitcher(getMainActivity());
            }
        }, new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Click(R.id.userAvatar) void uploadPic(){
        showAlertDialog4Image("选择头像上传",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseUpload(dialog,which);
                dialog.dismiss();
            }
        });
    }

    /**
     * which comes from the picture dialog: 0 takes a camera photo, 1 opens the picker, and any
     * other value does nothing.
     */
    void chooseUpload(DialogInterface dialog,int which){
        switch (which) {
            case 0: {
                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(final String imgPath,final String thumbnailPath) {
                        // The thumbnail is decoded for the avatar preview at once, while the
                        // full-size imgPath is what gets uploaded; the upload response is ignored.
                        mAvtarImg = thumbnailPath;
                        userAvatar.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        postReq(new MemberService.uploadUserPic(imgPath), new BaseRequestListener<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse resp) {

                            }
                        });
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
                        // Same flow as the camera branch, only the image comes from the picker.
                        mAvtarImg = thumbnailPath;
                        userAvatar.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        postReq(new MemberService.uploadUserPic(imgPath), new BaseRequestListener<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse resp) {

                            }
                        });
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

    @Click(R.id.kvlDetail) void enterDetail(){
        // Opens the detail screen with the cached driverInfo, which may still be null; a
        // successful submit there re-fetches the profile.
        RouteTo.driverDetail(this,driverInfo,new DriverDetailedFragment.onBackListener() {
            @Override
            public void onSubmitSucc(UserInfoUpdatedResponse resp) {
                reqDriverInfo();
            }
        });
    }

    /**
     * Does nothing until reqDriverInfo has loaded driverInfo.
     */
    @Click(R.id.kvlPoint) void enterPoint(){
        if(driverInfo==null) return;
        RouteTo.UserScore(this,driverInfo.getPoint());
    }

    @Click(R.id.kvlPasswd)
    void enterChange(){
        RouteTo.changePasswd(this);
    }

    @Click(R.id.ivOrderFragMenu)
    void back(){
        // The fragment may be detached when the click arrives, so back is pressed only when
        // Tool.isEffective accepts the activity.
        if(Tool.isEffective(getActivity())){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // PhotoTools' working directory is cleared when this fragment is destroyed, before the
        // base class teardown.
        PhotoTools.clearDir();
        super.onDestroy();
    }

    /**
     * Returning false here turns off the base class's action bar.
     */
    @Override protected boolean isShowAction() {
        return false;
    }

    @Override
    protected View getLoadingView() {
        // Gives the base class the llLoading view.
        return llLoading;
    }

}
