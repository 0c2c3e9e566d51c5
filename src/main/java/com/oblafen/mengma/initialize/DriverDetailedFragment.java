/*
 * Shows a driver's profile and car details as editable rows and submits them back to the server.
 * On view setup it loads the config option lists first, then the driver record (unless one was
 * supplied through setmDriverInfo), and loadData fills the rows from both. Text rows are edited
 * through TextDialog, choice rows through MultiSelectDialog fed from mConfig, and the two pictures
 * through PhotoTools capture or gallery pick. The bank row opens the bank screen with mBankInfo.
 * Submit validates rows, bank fields and pictures, posts the update, then fetches and stores the
 * IM token before notifying mListener and going back.
 */
package com.oblafen.mengma.initialize;

import android.app.Dialog;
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
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.MultiSelectDialog;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.driver.models.BankInfo;
import com.oblafen.mengma.photo.ImageItem;
import com.oblafen.mengma.photo.PhotoTools;
import com.oblafen.mengma.service.models.ConfigResponse;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment whose row widgets, click handlers and argument are bound by AndroidAnnotations from the
 * driver_info_frag layout.
 */
@EFragment(R.layout.driver_info_frag)
public class DriverDetailedFragment extends FragmentBase {
    /**
     * Fragment argument read by needOnBack with contains(), so it must be set whenever the
     * fragment is created.
     */
    @FragmentArg
    String fromFrag;
    @ViewById
    View llLoading;
    @ViewById
    KeyValueLayout kvlBankCard;
    @ViewById
    KeyValueLayout kvlCarGoods;
    @ViewById
    KeyValueLayout kvlCarId;
    @ViewById
    KeyValueLayout kvlCarLength;
    @ViewById
    KeyValueLayout kvlCarType;
    @ViewById
    KeyValueLayout kvlCarWeight;
    @ViewById
    KeyValueLayout kvlIdCard;
    @ViewById
    KeyValueLayout kvlMobile;
    @ViewById
    KeyValueLayout kvlName;
    @ViewById
    ImageView ivDriverPic;
    @ViewById
    ImageView ivCarPic;
    /**
     * If set through setmDriverInfo before init runs, the driver-info request is skipped and this
     * record is shown directly.
     */
    private DriverInfoResponse.Driver mDriverInfo;
    private ConfigResponse mConfig;
    /**
     * Both images stay null until a photo capture or pick succeeds; submit treats null as keeping
     * the picture the server already has.
     */
    private ImageItem mCarImg, mDriverImg;

    /**
     * Built in loadData from the driver record, so it stays null until loading finishes; both
     * gotoBank and submit do nothing while it is null.
     */
    private BankInfo mBankInfo;
    private onBackListener mListener;
    /**
     * Callback fired only after both the update and the IM token request succeed, just before the
     * screen navigates back.
     */
    public interface onBackListener {
        void onSubmitSucc(UserInfoUpdatedResponse data);
    }
    @AfterViews
    void init() {
        kvlMobile.setValueHintText("输入你的手机");
        kvlName.setValueHintText("输入你的姓名");
        kvlIdCard.setValueHintText("输入你的身份证号");
        kvlCarId.setValueHintText("输入车牌号");
        kvlCarType.setValueHintText("输选择");
        kvlCarLength.setValueHintText("输选择");
        kvlCarWeight.setValueHintText("输选择");
        kvlCarGoods.setValueHintText("输选择");
        // Config is requested before the driver record because loadData reads mConfig.data option
        // lists; loading the driver first could leave mConfig null there.
        postReq(new ConfigService.getDbConfig(), new BaseRequestListener<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse resp) {
                mConfig = resp;
                // Driver info is fetched only when no record was injected; either way loadData is
                // reached only after mConfig is set.
                if (mDriverInfo == null)
                    postReq(new MemberService.getDriverInfo(), new BaseRequestListener<DriverInfoResponse>() {
                        @Override
                        public void onSuccess(DriverInfoResponse resp) {
                            mDriverInfo = resp.getDriver();
                            loadData(mDriverInfo);
                        }
                    });
                else
                    loadData(mDriverInfo);

            }
        }, false);
    }

    @Override
    protected String getActionTitle() {
        return "信息维护";
    }

    public void setmDriverInfo(DriverInfoResponse.Driver mDriverInfo) {
        this.mDriverInfo = mDriverInfo;
    }

    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Called from request callbacks, so it is posted to the UI thread and skipped once the view is
     * destroyed, avoiding writes to detached widgets.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void loadData(DriverInfoResponse.Driver info) {
        // A verify value of "2" only shows an alert; the form still loads and stays editable.
        if (Tool.isEffective(info.getVerify()) && info.getVerify().equals("2"))
            showAlertDialog("您的信息正在被审核, 审核通过后会以短信形式通知, 审核通过后即可抢单");
        // Each row is filled only when the field is effective, so missing values leave the row
        // showing its hint text.
        if (Tool.isEffective(info.getMobile()))
            kvlMobile.setValueText(info.getMobile());
        if (Tool.isEffective(info.getName()))
            kvlName.setValueText(info.getName());
        if (Tool.isEffective(info.getCertificate()))
            kvlIdCard.setValueText(info.getCertificate());
        if (Tool.isEffective(info.getCarId()))
            kvlCarId.setValueText(info.getCarId());
        // Choice rows get the full option list from config plus the driver's current key/value
        // pair, so getKeyList can later return the selected key.
        if (Tool.isEffective(info.getCarTypeValue()))
            kvlCarType.setmKValue(mConfig.data.van_type, new SimpleKeyValue(info.getCarType(), info.getCarTypeValue()));
        if (Tool.isEffective(info.getCarLengthValue()))
            kvlCarLength.setmKValue(mConfig.data.van_length, new SimpleKeyValue(info.getCarLength(), info.getCarLengthValue()));
        if (Tool.isEffective(info.getCarLoadValue()))
            kvlCarWeight.setmKValue(mConfig.data.van_load, new SimpleKeyValue(info.getCarLoad(), info.getCarLoadValue()));
        // Goods are passed as the driver's own value with the van_good list, unlike the three
        // single-choice rows, which get a SimpleKeyValue pair.
        if (Tool.isEffective(info.getVanGoods()))
            kvlCarGoods.setmKValue(mConfig.data.van_good, info.getVanGoods());
        // BankInfo is built even when the card fields are empty, so the bank screen can always
        // open; submit checks its fields separately.
        mBankInfo = new BankInfo(info.getCardBankId(), info.getCardBank(), info.getCardOpenBank(), info.getCardNumber(),info.getCardOwner());
        if (Tool.isEffective(info.getCardNumber()))
            kvlBankCard.setValueText("已绑定");
        else
            kvlBankCard.setValueText("未绑定");
        // The listeners add nothing beyond the default handling; the ImageLoader options choose
        // what is shown while loading or on error.
        ImageLoader.getInstance().displayImage(info.getDriverPic(), ivDriverPic, DisplayImageOptionsConfig.upload_driver_pic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });

        ImageLoader.getInstance().displayImage(info.getCarHeadPic(), ivCarPic, DisplayImageOptionsConfig.upload_car_pic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });
    }

    @Click(R.id.kvlMobile)
    void enterMobile() {
        TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                // "\\s*" already matches every whitespace run, so the tab and newline alternatives
                // add nothing; for example " 138 0000\n" becomes "1380000".
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                // If only whitespace was entered, the row keeps its previous value instead of
                // being blanked.
                if (!dest.isEmpty())
                    kvlMobile.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入你的手机").setINPUT_TYPE(InputType.TYPE_CLASS_PHONE).create();
        td.show();
        // The dialog is pre-filled with the current value unless the row text equals the hint
        // string.
        if (!"输入你的手机".equals(kvlMobile.getValueTextView().getText()))
            td.setText(kvlMobile.getValueTextView().getText().toString());
    }

    @Click(R.id.kvlName)
    void enterName() {
        TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                // Same whitespace stripping as for the mobile number; this also removes spaces
                // inside a name, so "A B" becomes "AB".
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                if (!dest.isEmpty())
                    kvlName.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入你的姓名").create();
        td.show();
        if (!"输入你的姓名".equals(kvlName.getValueTextView().getText()))
            td.setText(kvlName.getValueTextView().getText().toString());
    }

    @Click(R.id.kvlCarId)
    void enterCarId() {
        TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                // Whitespace is stripped from the plate number; an entry that is only whitespace
                // leaves the row unchanged.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                if (!dest.isEmpty())
                    kvlCarId.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入车牌号").create();
        td.show();
        if (!"输入车牌号".equals(kvlCarId.getValueTextView().getText()))
            td.setText(kvlCarId.getValueTextView().getText().toString());
    }

    @Click(R.id.kvlIdCard)
    void enterIdCard() {
        TextDialog td = new TextDialog.Builder(getActivity()).setMlistener(new TextDialog.OnDialogListener() {
            @Override
            public void onConfirm(TextDialog dialog, String text) {
                // The ID number is stripped of whitespace the same way before it is stored in the
                // row.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                String dest = p.matcher(text).replaceAll("");
                if (!dest.isEmpty())
                    kvlIdCard.setValueText(dest);
                dialog.dismiss();
            }

            @Override
            public void onCancel(TextDialog dialog) {
                dialog.dismiss();
            }
        }).setStrHint("输入你的身份证号").create();
        td.show();
        if (!"输入你的身份证号".equals(kvlIdCard.getValueTextView().getText()))
            td.setText(kvlIdCard.getValueTextView().getText().toString());
    }

    @Click(R.id.kvlBankCard)
    void gotoBank() {
        // The bind callback only relabels the row; submit reads the card fields from this same
        // mBankInfo object.
        if (mBankInfo != null) {
            RouteTo.bankInfo(this,mBankInfo, new BankDetailedFragment.onBackListener() {
                @Override
                public void onBind(BankInfo data) {
                    kvlBankCard.setValueText("已绑定");
                }
            });
        }
    }

    @Click(R.id.kvlCarLength)
    void chooseCarLength() {
        // mConfig is null until the config request succeeds, so taps made before then do nothing.
        if (mConfig != null) {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_length).setMlistener(new MultiSelectDialog.OnDialogListener() {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> selItemList) {
                            // The confirmed selection replaces the row's value; single-select mode
                            // is set below, so the list normally holds one item.
                            kvlCarLength.setmKValue(selItemList);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车长度").setIsSingleSel(true).create();
            dialog.show();
        }
    }

    /**
     * Same flow as chooseCarLength, but backed by the van_type list.
     */
    @Click(R.id.kvlCarType)
    void chooseCarType() {
        if (mConfig != null) {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_type).setMlistener(new MultiSelectDialog.OnDialogListener() {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> selItemList) {
                            kvlCarType.setmKValue(selItemList);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车类型").setIsSingleSel(true).create();
            dialog.show();
        }
    }

    /**
     * Same flow as chooseCarLength, but backed by the van_load list.
     */
    @Click(R.id.kvlCarWeight)
    void chooseCarWeight() {
        if (mConfig != null) {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_load).setMlistener(new MultiSelectDialog.OnDialogListener() {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> selItemList) {
                            kvlCarWeight.setmKValue(selItemList);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车载重").setIsSingleSel(true).create();
            dialog.show();
        }
    }

    @Click(R.id.kvlCarGoods)
    void chooseCarGoods() {
        if (mConfig != null) {
            // Goods is the only multi-select row, so its key list may hold several entries for the
            // update request.
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_good).setMlistener(new MultiSelectDialog.OnDialogListener() {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> selItemList) {
                            kvlCarGoods.setmKValue(selItemList);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("可载货物").setIsSingleSel(false).create();
            dialog.show();
        }
    }

    @Click(R.id.ivCarPic)
    void uploadCarPic() {
        // The chosen option index is forwarded to chooseUpload, which maps it to camera or
        // gallery.
        showAlertDialog4Image("选择行驶证上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseUpload(dialog, which, PIC_TYPE.CAR);
                dialog.dismiss();
            }
        });
    }

    @Click(R.id.ivDriverPic)
    void uploadDriverPic() {
        showAlertDialog4Image("选择驾驶证上传", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chooseUpload(dialog, which, PIC_TYPE.DRIVER);
                dialog.dismiss();
            }
        });
    }

    // which: 0 = take a photo, 1 = pick from gallery
    void chooseUpload(DialogInterface dialog, int which, PIC_TYPE type) {
        // Indexes other than 0 and 1 fall through and nothing is launched, though the dialog is
        // still dismissed by the caller.
        switch (which) {
            case 0:
                // On success the original and thumbnail paths are kept in the matching ImageItem
                // for upload, and the preview is decoded from the thumbnail file.
                PhotoTools tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
                        if (type == PIC_TYPE.DRIVER) {
                            mDriverImg = new ImageItem(imgPath, thumbnailPath);
                            ivDriverPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        } else if (type == PIC_TYPE.CAR) {
                            mCarImg = new ImageItem(imgPath, thumbnailPath);
                            ivCarPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        }

                    }

                    @Override
                    public void onFailed(int errorCode) {
                        // Failure only logs the error code; any previously chosen image and
                        // preview stay in place.
                        LogUtil.loge("" + errorCode);
                    }
                });
                tools.launchPhotoCapturePicture(getActivity());
                break;
            case 1:
                // Gallery path; its callback fills the same image slot and preview as the camera
                // path.
                tools = new PhotoTools(new PhotoTools.PhotoToolsListener() {
                    @Override
                    public void onSuccess(String imgPath, String thumbnailPath) {
                        if (type == PIC_TYPE.DRIVER) {
                            mDriverImg = new ImageItem(imgPath, thumbnailPath);
                            ivDriverPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
                        } else if (type == PIC_TYPE.CAR) {
                            mCarImg = new ImageItem(imgPath, thumbnailPath);
                            ivCarPic.setImageBitmap(BitmapFactory.decodeFile(thumbnailPath));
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

    /**
     * Returns true when opened from a fragment whose name contains "DriverCenterFragment";
     * otherwise it routes to the driver home screen itself and returns false.
     */
    @Override
    public boolean needOnBack() {
        if (fromFrag.contains("DriverCenterFragment"))
            return true;
        RouteTo.driverHome(this);
        return false;
    }

    /**
     * Tells chooseUpload which image field and preview to fill.
     */
    enum PIC_TYPE {
        DRIVER, CAR
    }
    @Click(R.id.ivBack)
    void goBack() {
        getActivity().onBackPressed();
    }

    @Click(R.id.btnSubmit)
    void submit() {
        // mBankInfo is non-null only after loadData ran with mDriverInfo, which guarantees
        // mDriverInfo is non-null for the picture checks below.
        if (mBankInfo != null) {
            // All seven row values go through one isEffective call and share a single tip, so the
            // message does not say which row is missing.
            if (!Tool.isEffective(kvlName.getValueText(),
                    kvlIdCard.getValueText(),
                    kvlCarId.getValueText(),
                    kvlCarType.getValueText(),
                    kvlCarLength.getValueText(),
                    kvlCarWeight.getValueText(),
                    kvlCarGoods.getValueText())) {
                showTipsInBackground("请填写相应资料后提交");
                return;
            }
            if (!Tool.isEffective(mBankInfo.cardBank,
                    mBankInfo.cardBankId,
                    mBankInfo.cardNumber,
                    mBankInfo.cardOpenBank,
                    mBankInfo.cardOwner)) {
                showTipsInBackground("请填写银行卡信息");
                return;
            }
            // A picture counts as present if the server record has a URL or a new local image was
            // chosen; the driver picture is checked first, so only one tip shows at a time.
            if (!Tool.isEffective(mDriverInfo.getDriverPic()) && mDriverImg == null) {
                showTipsInBackground("请上传驾驶证");
                return;
            } else if (!Tool.isEffective(mDriverInfo.getCarHeadPic()) && mCarImg == null) {
                showTipsInBackground("请上传行驶证");
                return;
            }

            // Text rows send their displayed values and choice rows send keys; the image items may
            // be null when existing server pictures are kept.
            postReq(new MemberService.updateDriverInfo(kvlName.getValueText(),
                    kvlIdCard.getValueText(),
                    kvlCarId.getValueText(),
                    kvlCarType.getKeyList(),
                    kvlCarLength.getKeyList(),
                    kvlCarWeight.getKeyList(),
                    mCarImg,
                    mDriverImg,
                    mBankInfo.cardBankId,
                    mBankInfo.cardBank,
                    mBankInfo.cardOpenBank,
                    mBankInfo.cardNumber,
                    mBankInfo.cardOwner,
                    kvlCarGoods.getKeyList()), new BaseRequestListener<UserInfoUpdatedResponse>() {
                @Override
                public void onSuccess(final UserInfoUpdatedResponse resp) {
                    showTipsInBackground("提交成功");
                    // The IM token is fetched only after the update succeeds; the listener call
                    // and back navigation wait for this second request.
                    postReq(new MemberService.getIMToken(), new BaseRequestListener<TokenResponse>() {
                        @Override
                        public void onSuccess(TokenResponse tokenResp) {
                            // The token from the response is saved to preferences under imToken,
                            // replacing any earlier value.
                            myPref.edit().imToken().put(tokenResp.data.token).apply();
                            if (mListener != null)
                                mListener.onSubmitSucc(resp);
                            getActivity().onBackPressed();
                        }
                    });


                }
            });

        }
    }

    @Override
    protected View getLoadingView() {
        return llLoading;
    }

    @Override
    public void onDestroy() {
        // The PhotoTools directory is cleared before the base class teardown when the fragment is
        // destroyed.
        PhotoTools.clearDir();
        super.onDestroy();
    }
}
