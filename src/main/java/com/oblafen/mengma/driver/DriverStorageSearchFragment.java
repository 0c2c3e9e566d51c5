/*
 * Collects search criteria for transport listings (origin and destination regions, start date,
 * optional logistics company, goods types) and sends them to the transport search request, opening
 * the result list on success. init sets up touch handlers on the two address fields, which open an
 * address picker. It also loads the shared config, whose goods-type list feeds the type dialog,
 * and seeds both region lists with a single id-0 entry. fromList and toList are the shared state:
 * the pickers replace them, changeDes swaps them, and search and birthMessage read only their
 * first element's region id.
 */
package com.oblafen.mengma.driver;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.MultiSelectDialog;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.RegionSite;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.LogUtil;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.storage_search_frag)
public class DriverStorageSearchFragment extends FragmentBase {

    @ViewById
    EditText etFrom;
    @ViewById
    EditText etTo;
    @ViewById
    ImageView ivChange;
    @ViewById
    KeyValueLayout kvlDate;
    @ViewById
    KeyValueLayout kvlCompany;
    @ViewById
    KeyValueLayout kvlType;
    @ViewById
    KeyValueLayout kvlNear;
    @ViewById
    Button btnSearch;
    @ViewById
    View llLoading;

    /**
     * Regions picked for the origin. Each address-picker result replaces the whole list, and only
     * element 0 is sent as the origin.
     */
    private List<RegionSite> fromList;
    private List<RegionSite> toList;
    /**
     * Null until the config request succeeds. Until then clickType does nothing and the address
     * picker receives null.
     */
    private AllConfigResponse mConfig;
    /**
     * Captured once in init, so the date picker always opens on the day the fragment was set up,
     * not on the last chosen date.
     */
    private Calendar mCa;

    @AfterViews
    void init() {
        mCa = Calendar.getInstance();
        // Calendar months are zero-based, hence +1. For example, a MONTH of 2 is written as "03"
        // after zero padding, giving the text yyyy-03-dd.
        kvlDate.setValueText(String.format("%04d-%02d-%02d", mCa.get(Calendar.YEAR), (mCa.get(Calendar.MONTH) + 1), mCa.get(Calendar.DAY_OF_MONTH)));
        etFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reacts only to the initial press and returns true to consume it, so the field
                // does not take the touch as normal input. Any other action falls through with
                // false. The id check compares against etFrom, the view this listener is attached
                // to.
                if (event.getAction() == MotionEvent.ACTION_DOWN && etFrom.getId() == v.getId()) {
                    LogUtil.loge("etFrom touch");
                    // The picker result replaces fromList entirely, then setEtAddress redraws both
                    // fields.
                    RouteTo.addressSearch(DriverStorageSearchFragment.this, mConfig, true, new AddressSearchFragment.onSelectedAddress() {
                        @Override
                        public void onSelect(List<RegionSite> result) {
                            fromList = result;
                            setEtAddress();
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        etTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && etTo.getId() == v.getId()) {
                    LogUtil.loge("etTo touch");
                    RouteTo.addressSearch(DriverStorageSearchFragment.this, mConfig, true, new AddressSearchFragment.onSelectedAddress() {
                        @Override
                        public void onSelect(List<RegionSite> result) {
                            toList = result;
                            setEtAddress();
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // Asynchronous: mConfig stays null until onSuccess runs, so taps on the type row before
        // then are ignored.
        postReq(new ConfigService.getDbAllConfig(), new BaseRequestListener<AllConfigResponse>() {
            @Override
            public void onSuccess(AllConfigResponse resp) {
                mConfig = resp;
                if (mConfig.data != null) {
                    if (Tool.isEffective(mConfig.data.van_good)) {
                        // Prepends an entry with key "0" so the goods-type dialog offers the
                        // all-types choice, which the search request encodes as 0.
                        mConfig.data.van_good.add(0, new SimpleKeyValue("0", "全部"));
                    }
                }
            }
        });

        // Both lists start with a single id-0 region, so search and birthMessage have an element 0
        // before the user picks anything. The text fields stay empty until setEtAddress runs.
        fromList = new ArrayList<>();
        fromList.add(new RegionSite(0, "全国"));
        toList = new ArrayList<>();
        toList.add(new RegionSite(0, "全国"));

        kvlCompany.setValueHintText("输入物流公司 (选填)");
    }

    @Override
    protected String getActionTitle() {
        return "搜索货源";
    }

    /**
     * Rebuilds each field's text from its list by appending every region name followed by a space.
     * For example, names A and B give "A B ". A null list leaves its field unchanged. Runs on the
     * UI thread because the picker callbacks call it.
     */
    @UiThread
    void setEtAddress() {
        if (fromList != null) {
            etFrom.setText("");
            for (RegionSite item : fromList) {
                etFrom.setText(etFrom.getText().toString() + item.getRegion_name() + " ");
            }
        }
        if (toList != null) {
            etTo.setText("");
            for (RegionSite item : toList) {
                etTo.setText(etTo.getText().toString() + item.getRegion_name() + " ");
            }
        }
    }

    @Click(R.id.kvlDate)
    void clickDate() {
        // The dialog passes a zero-based month, so +1 is applied as in init. mCa is not updated,
        // so reopening the dialog starts on the initial date again.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                kvlDate.setValueText(String.format("%04d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth));
            }
        }, mCa.get(Calendar.YEAR), mCa.get(Calendar.MONTH), mCa.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @Click(R.id.ivChange)
    void changeDes() {
        // Swaps both the displayed text and the backing lists, so the swap changes what search
        // sends, not only what is shown.
        String tmp = etFrom.getText().toString();
        etFrom.setText(etTo.getText());
        etTo.setText(tmp);

        List<RegionSite> tmpList = fromList;
        fromList = toList;
        toList = tmpList;
    }

    @Click(R.id.kvlCompany)
    void clickCompany() {
        TextDialog dialog = new TextDialog.Builder(getActivity()).setStrHint("请输入公司名称(可选)")
                .setMlistener(new TextDialog.OnDialogListener() {
                    @Override
                    public void onConfirm(TextDialog dialog, String text) {
                        // An empty confirmation clears the row instead of storing an empty value.
                        if (text.isEmpty()) {
                            kvlCompany.clearValueText();
                        } else {
                            kvlCompany.setValueText(text);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        // Pre-fills the dialog with the row's current value, after show has been called.
        dialog.setText(kvlCompany.getValueTextView().getText().toString());
    }

    @Click(R.id.kvlType)
    void clickType() {
        // Does nothing until the config has loaded.
        if (mConfig != null && mConfig.data != null) {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity()).setmDataList(mConfig.data.van_good).setMlistener(new MultiSelectDialog.OnDialogListener() {
                @Override
                public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> kvList) {
                    // The chosen pairs are stored on the row, and getKeyList later turns them into
                    // the key string for the request.
                    kvlType.setmKValue(kvList);
                    dialog.dismiss();
                }

                @Override
                public void onCancel(MultiSelectDialog dialog) {
                    dialog.dismiss();
                }
            }).setmTitle("货物种类(多选)").create();
            dialog.show();
        }
    }

    @Override
    public Bundle birthMessage() {
        // Returns null unless Tool.isEffective accepts both region lists. Only element 0's region
        // id is passed, so a region id of 0 becomes the string "0".
        if (Tool.isEffective(fromList) && Tool.isEffective(toList)) {
            Bundle bundle = new Bundle();
            bundle.putString("fromCity", fromList.get(0).getRegion_id() + "");
            bundle.putString("toCity", toList.get(0).getRegion_id() + "");
            bundle.putString("shipCompany", kvlCompany.getValueText());
            bundle.putString("goodType", kvlType.getKeyList());
            bundle.putString("startDate", kvlDate.getValueTextView().getText().toString());//"yyyy-mm-dd"
            return bundle;
        }
        return null;
    }

    @Click(R.id.btnSearch)
    void search() {
        // Sends the first region of each list as origin and destination, then the company, the
        // goods-type keys and the date text, with 20 and 0 as the last two arguments. A response
        // with null data shows the server message instead of navigating.
        postReq(new TransportService.search(fromList.get(0).getRegion_id() + "",//始发地
                toList.get(0).getRegion_id() + "",//目标地
                kvlCompany.getValueText(),//物流公司
                kvlType.getKeyList(),//货物种类id，用逗号隔开，0为全部
                kvlDate.getValueTextView().getText().toString(),//"yyyy-mm-dd"
                20, 0), new BaseRequestListener<TransportSearchResponse>() {
            @Override
            public void onSuccess(TransportSearchResponse resp) {
                if (resp.data == null) {
                    showTipsInBackground(resp.getMsg());
                } else {
                    RouteTo.driverStorageList(DriverStorageSearchFragment.this, resp.data);
                }
            }
        });
    }

    @Override
    protected View getLoadingView() {
        // Gives llLoading to the base class as this screen's loading indicator.
        return llLoading;
    }

}
