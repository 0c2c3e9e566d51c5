/*
 * Screen for entering one new address: the area comes from the address search screen and the
 * detail text from a text dialog. chooseArea routes to the search, and its callback feeds
 * loadAddress, which fills mAddress.city and mAddress.district and shows their names. enterAddress
 * edits the detail field. submit needs both fields filled, copies the detail text into mAddress,
 * passes mAddress to the listener if one is set, and then navigates back.
 */
package com.oblafen.mengma.host;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.utils.Tool;

import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.address_add_frag)
public class HostAddressAddFragment extends FragmentBase {
    @ViewById
    KeyValueLayout kvlArea;
    @ViewById
    KeyValueLayout kvlAddress;

    @Override
    protected String getActionTitle() {
        return "\u65b0\u589e\u5730\u5740";
    }

    /**
     * Created in init, so it is null until the views exist. city and district are filled by
     * loadAddress and Address by submit.
     */
    AddressInfo mAddress;

    @AfterViews
    void init() {
        mAddress = new AddressInfo();
        kvlArea.setValueHintText("\u8bf7\u9009\u62e9");
        kvlAddress.setValueHintText("\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740");
    }

    //新增地址后的回调
    private onBackListener mListener;

    /**
     * Optional. If it is never set, submit still navigates back, but the new address goes nowhere.
     */
    public void setmListener(onBackListener mListener) {
        this.mListener = mListener;
    }

    @Click(R.id.kvlArea)
    void chooseArea() {
        RouteTo.addressSearch(this, false, new AddressSearchFragment.onSelectedAddress() {

            @Override
            public void onSelect(List<RegionSite> result) {
                // loadAddress is marked @UiThread, so the view update runs on the main thread
                // whatever thread delivers this callback.
                loadAddress(result);
            }
        });
    }

    @Click(R.id.kvlAddress)
    void enterAddress() {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {
                        /**
                         * 去除文本所有空白字符
                         */
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        // Removes every whitespace run, so "A 1\tB" becomes "A1B" before it is
                        // shown.
                        String dest = p.matcher(text).replaceAll("");
                        kvlAddress.setValueText(dest);

                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                }).setStrHint("\u8bf7\u8f93\u5165\u8be6\u7ec6\u5730\u5740").create();
        td.show();
        // Pre-fills the dialog with the current detail text so the user edits the existing value
        // instead of retyping it.
        td.setText(kvlAddress.getValueTextView().getText().toString());
    }

    @UiThread
    void loadAddress(List<RegionSite> result) {
        // If isEffective rejects the list, the area and mAddress stay unchanged.
        if (Tool.isEffective(result)) {
            // With one entry the district becomes a new RegionSite, not null, so the null check
            // below still passes and that object's region name is appended. With more than two
            // entries, only the first two are used.
            if (result.size() == 1) {
                mAddress.city = result.get(0);
                mAddress.district = new RegionSite();
            } else {
                mAddress.city = result.get(0);
                mAddress.district = result.get(1);
            }
            String area = mAddress.city.getRegion_name();
            if (mAddress.district != null) {
                area += " " + mAddress.district.getRegion_name();
            }
            kvlArea.setValueText(area);
        }
    }

    @Click(R.id.tvCancel)
    void cancel() {
        getActivity().onBackPressed();
    }

    @Click(R.id.tvSubmit)
    void submit() {
        // Both the area text and the detail text must pass isEffective; otherwise a tip is shown
        // and neither the listener nor navigation runs.
        if (!Tool.isEffective(kvlArea.getValueText(), kvlAddress.getValueText())) {
            showTipsInBackground("\u8bf7\u586b\u5199\u65b0\u589e\u5730\u5740");
        } else {
            mAddress.Address = kvlAddress.getValueText();
            if (mListener != null) {
                // The listener receives mAddress before the fragment navigates back.
                mListener.onSelect(mAddress);
            }
            getActivity().onBackPressed();
        }
    }

    //新增地址回调接口
    public interface onBackListener {
        void onSelect(AddressInfo info);
    }
}
