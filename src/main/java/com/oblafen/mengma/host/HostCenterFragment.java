/*
 * Profile page for the host user. init requests the host record, and loadUserData fills the
 * points, account, name, verification text and avatar from it. hostInfo holds the last record that
 * contained a host: enterPoint does nothing without it, and a successful edit on the detail screen
 * calls reqHostInfo again to reload the page. Tapping the avatar chooses between camera capture
 * and gallery pick via PhotoTools; the thumbnail is shown at once and the full image is uploaded.
 * Logging out sends signOut, clears the stored login fields, removes the push alias, disconnects
 * RongIM, and routes to the user switcher.
 */
package com.oblafen.mengma.host;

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
import com.oblafen.mengma.common.MyPref_;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.initialize.HostDetailedFragment;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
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

@EFragment(R.layout.host_center_frag)
public class HostCenterFragment extends FragmentBase {
    @ViewById
    Button btnLoginOut;
    @ViewById
    View llLoading;
    @ViewById
    CircleImageView userAvatar;
    @ViewById
    Toolbar innearToolbar;
    @ViewById
    CollapsingToolbarLayout collapsing_toolbar;
    @ViewById
    KeyValueLayout kvlMobile;
    @ViewById
    KeyValueLayout kvlDetail;
    @ViewById
    KeyValueLayout kvlPoint;

    private String mAvtarImg = "";
    private HostInfoResponse.Host hostInfo;

    @AfterViews
    void init() {
        // hostInfo stays null until a response with a host arrives; enterPoint does nothing until
        // then, and enterDetail passes it on.
        reqHostInfo();
    }

    /**
     * Responses without a host are ignored, which keeps the previous hostInfo and the displayed
     * values.
     */
    private void reqHostInfo() {
        postReqWithCache(new MemberService.getHostInfo(), new BaseRequestListener<HostInfoResponse>() {
            @Override
            public void onSuccess(HostInfoResponse info) {
                if (info.getHost() != null) {
                    hostInfo = info.getHost();
                    loadUserData(info.getHost());
                }
            }
        });
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadUserData(final HostInfoResponse.Host info) {
        kvlPoint.setValueText(info.getPoint());
        kvlMobile.setValueText(info.getAccount());
        collapsing_toolbar.setTitle(info.getName());
        // Verification codes "0" to "4" each map to their own fixed text, and code "3" appends
        // getVerifyReason. Any other code, or a value that fails isEffective, leaves kvlDetail's
        // text unchanged.
        if (Tool.isEffective(info.getVerify())) {
            switch (info.getVerify()) {
                case "0":
                    kvlDetail.setValueText("\u60a8\u5c1a\u672a\u8fdb\u884c\u8eab\u4efd\u5ba1\u6838\uff0c\u70b9\u51fb\u5b8c\u5584\u8d44\u6599");
                    break;
                case "1":
                    kvlDetail.setValueText("\u60a8\u5df2\u901a\u8fc7\u5ba1\u6838\uff0c\u70b9\u51fb\u4fee\u6539\u4e2a\u4eba\u8d44\u6599");
                    break;
                case "2":
                    kvlDetail.setValueText("\u5ba1\u6838\u4e2d");
                    break;
                case "3":
                    kvlDetail.setValueText("\u5ba1\u6838\u5931\u8d25\uff0c\u539f\u56e0:" + info.getVerifyReason());
                    break;
                case "4":
                    kvlDetail.setValueText("\u5df2\u5b8c\u6210");
                    break;
            }
        }

        //加载头像图片
        ImageLoader.getInstance().displayImage(info.getHeadPic(), userAvatar, DisplayImageOptionsConfig.userface_noloading, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Every load evicts the disk-cached file for this URL, so a later display of the
                // same URL is downloaded again instead of served from the disk cache.
                DiskCacheUtils.removeFromCache(info.getHeadPic(), ImageLoader.getInstance().getDiskCache());
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The border is added only once an image has actually loaded.
                userAvatar.setBorderWidth(2);
            }
        });
    }

    @Click(R.id.btnLoginOut)
    void loginOut() {
        showAlertDialog("\u786e\u5b9a\u8981\u9000\u51fa\u767b\u5f55?", "\u786e\u5b9a\u9000\u51fa", "\u53d6\u6d88", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The signOut response is ignored, and the local cleanup below runs right away
                // without waiting for the server.
                postReq(new MemberService.signOut(myPref.connectId().get()), new BaseRequestListener<GeneralResponse>() {
                    @Override
                    public void onSuccess(GeneralResponse resp) {
                    }
                });

                //清空用户信息
                myPref.edit().connectId().remove().userType().remove().password().remove().userId().remove().imToken().remove().apply();
                //移除推送别名
                removeAlias("MENGMA_AND_OWNER");
                //断开融云连接
                RongIM.getInstance().disconnect();

                // Routing happens after the preference fields are removed, so the next screen
                // finds no stored login data.
                RouteTo.userSwitcher(getMainActivity());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    @Click(R.id.kvlPoint)
    void enterPoint() {
        // hostInfo is null until the first response that contains a host.
        if (hostInfo == null) return;
        RouteTo.UserScore(this, hostInfo.getPoint());
    }

    @Click(R.id.userAvatar)
    void uploadPic() {
        showAlertDialog4Image("\u9009\u62e9\u5934\u50cf\u4e0a\u4f20", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index is handled first, and then the dialog is dismissed.
                chooseUpload(dialog, which);
                dialog.dismiss();
            }
        });
    }

    void chooseUpload(DialogInterface dialog, int which) {
        // Index 0 launches camera capture and index 1 launches the gallery picker; any other index
        // does nothing. Both branches handle success the same way.
        switch (which) {
            case 0:

                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {

                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
                        mAvtarImg = thumbnailPath;

                        // decodeFile returns null for a file it cannot decode, which leaves the
                        // avatar blank. The local preview is set before the upload, and the
                        // upload's empty onSuccess means the preview stays whatever the server
                        // answers.
                        userAvatar.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        postReq(new MemberService.uploadUserPic(imgPath), new BaseRequestListener<GeneralResponse>() {
                            @Override
                            public void onSuccess(GeneralResponse resp) {
                            }
                        });
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // A failure is only logged; the avatar keeps its current image.
                        LogUtil.loge(errorCode + "");
                    }
                });


                tools.launchPhotoCapturePicture(getActivity());
                break;

            case 1:

                PhotoTools tools1 = new PhotoTools(new PhotoTools.PhotoToolsListener() {

                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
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
                        LogUtil.loge(errorCode + "");
                    }
                });
                tools1.launchPhotoPicker(getActivity());
                break;
        }
    }

    @Click(R.id.kvlDetail)
    void enterDetail() {
        // After a successful submit on the detail screen, reqHostInfo reloads the host record so
        // this page shows the updated data.
        RouteTo.hostDetail(this, hostInfo, new HostDetailedFragment.onBackListener() {
            @Override
            public void onSubmitSucc(UserInfoUpdatedResponse resp) {
                reqHostInfo();
            }
        });
    }

    @Click(R.id.kvlPwd)
    void enterChange() {
        RouteTo.changePasswd(this);
    }

    @Click(R.id.rlBack)
    void back() {
        if (Tool.isEffective(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // This static call takes no instance data, so it clears the directory that PhotoTools
        // manages rather than anything this fragment holds.
        PhotoTools.clearDir();
        super.onDestroy();
    }

    @Override
    protected boolean isShowAction() {
        // Hides the shared action bar; this page uses its own toolbar and the rlBack button
        // instead.
        return false;
    }

    @Override
    protected View getLoadingView() {
        // Passes llLoading to FragmentBase as this page's loading view.
        return llLoading;
    }
}
