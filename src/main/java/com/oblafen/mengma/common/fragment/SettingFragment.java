/*
 * Runs the settings screen: push and spoken-push switches backed by preferences, plus rows that
 * call a phone number, open the about page, share the app, switch user, check for updates and
 * clear the image disk cache. init fills the version text and switch states from myPref, and each
 * row's handler is bound to its view by id.
 */
package com.oblafen.mengma.common.fragment;

import android.widget.CompoundButton;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.share.ShareController;
import com.oblafen.mengma.share.ShareListener;
import com.oblafen.mengma.utils.Tool;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.setting_frag)
public class SettingFragment extends FragmentBase {

	@ViewById
	KeyValueLayout kvlChangeUser, kvlclearCache, kvlVersion, kvlCcall, KvlShare,
			kvlAbout, kvlPush, kvlPushTts;

	@AfterViews
	void init() {
		kvlVersion.setValueText(myPref.versionName().get());
		// Switch states are set before the listeners are attached, so restoring them neither
		// enables nor disables push and does not rewrite the preferences.
		kvlPush.getSwitcher().setChecked(myPref.needPush().get());
		kvlPushTts.getSwitcher().setChecked(myPref.needTts().get());
		kvlPush.getSwitcher().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The push service is turned on or off before the choice is saved; the
						// spoken-push switch below only saves its flag.
						if (isChecked)
							PushAgent.getInstance(getActivity()).enable();
						else
							PushAgent.getInstance(getActivity()).disable();
						myPref.edit().needPush().put(isChecked).apply();
					}
				});
		kvlPushTts.getSwitcher().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						myPref.edit().needTts().put(isChecked).apply();
					}
				});

	}

	@Override
	protected String getActionTitle() {
		return "设置";
	}

	@Click(R.id.kvlCcall)
	void clickkvlCcall() {
		Tool.call(getActivity(), getString(R.string.company_tel));
	}

	@Click(R.id.kvlAbout)
	void clickkvlAbout() {
		RouteTo.web(this, WebFragment.MoreType.About);
	}

	@Click(R.id.KvlShare)
	void clickKvlShare() {
		String title = "速达货运";// 分享主体
		String content = "速达货运，真实可靠的货运平台";// 分享内容
		String url = "http://www.freight-share.example/";// 跳转地址
		String picUrl = "http://cdn8.staztic.com/app/a/6241/6241948/wallpapers-ford-cargo-truck-3-l-280x280.png";// 图片
		// The share service is built from fixed texts, gets a ShareListener bound to this
		// fragment, and then opens the share panel.
		UMSocialService umSocialService = ShareController.initShare(title,
				content, url, picUrl);
		umSocialService.registerListener(new ShareListener(this));
		umSocialService.openShare(getActivity(), false);
	}

	@Click(R.id.kvlChangeUser)
	void clickChangeUser() {
		RouteTo.userSwitcher(getMainActivity());
	}

	@Click(R.id.kvlVersion)
	void clickkvlVersion() {
		// Updates are checked over any network and the update dialog pops up on its own; the
		// download and dialog listeners are cleared before each check.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setDialogListener(null);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);
					break;
				case 1: // has no update
					showTips("当前已是最新版本");
					break;
				// No wifi gives no message.
				case 2: // none wifi
					break;
				case 3: // time out
					showTips("连接超时，请重试");
					break;
				}
			}
		});
		UmengUpdateAgent.update(getActivity());
	}

	@Click(R.id.kvlclearCache)
	void clickkvlclearCache() {
		// Any exception while clearing shows an alert instead of the success tip.
		try {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance()
					.clearDiskCache();
			showTips("图片缓存已清除");
		} catch (Exception e) {
			showAlertDialog("清除图片缓存失败");
		}
	}
}
