/*
 * Runs the form where a shipper enters a new shipment before moving on to the batch list screen.
 * Once the views are bound, init sets the hints, builds the local unit list, wires the three
 * optional-text switches and starts a config request whose response feeds the pick dialogs. Each
 * row click opens a text dialog, a single- or multi-select dialog, the address list or the partner
 * list, and writes the result back into its KeyValueLayout, so those rows hold the form state.
 * Picking both addresses requests a route length and time, and the continue button checks the
 * rows, copies them into one GoodsInfo and routes on with it.
 */
package com.oblafen.mengma.host;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.FragmentBase;
import com.oblafen.mengma.common.RouteTo;
import com.oblafen.mengma.common.adapter.MyListViewAdapter;
import com.oblafen.mengma.common.view.KeyValueLayout;
import com.oblafen.mengma.common.view.MultiSelectDialog;
import com.oblafen.mengma.common.view.SimpleStringView;
import com.oblafen.mengma.common.view.SimpleStringView_;
import com.oblafen.mengma.common.view.TextDialog;
import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.service.models.ConfigResponse;
import com.oblafen.mengma.service.models.PartnerResponse;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.SimpleKeyValue;
import com.oblafen.mengma.service.requests.ConfigService;
import com.oblafen.mengma.service.requests.MemberService;
import com.oblafen.mengma.service.requests.TransportService;
import com.oblafen.mengma.utils.Tool;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 货源发布界面 -- 添加货源界面
 */
@EFragment(R.layout.host_shipment_frag)
public class HostShipmentFragment
        extends FragmentBase
{
    /**
     * Handed to the base class through getLoadingView; the fragment itself never shows or hides
     * it.
     */
    @ViewById
    View llLoading;
    //运输出发地
    @ViewById
    KeyValueLayout kvlStart;
    //目的地
    @ViewById
    KeyValueLayout kvlEnd;
    //发货负责人
    @ViewById
    KeyValueLayout kvlLoadMobile;
    //收货负责人
    @ViewById
    KeyValueLayout kvlReceiveMobile;
    //货物类型
    @ViewById
    KeyValueLayout kvlGoodsType;
    //送货代理
    @ViewById
    KeyValueLayout kvlSend;
    //货物总量
    @ViewById
    KeyValueLayout kvlGoodsWeight;
    //路程
    @ViewById
    KeyValueLayout kvlPath;
    //车辆类型
    @ViewById
    KeyValueLayout kvlCarType;
    //车辆长度
    @ViewById
    KeyValueLayout kvlCarLength;
    //车辆载重
    @ViewById
    KeyValueLayout kvlCarWeight;
    //货物单位
    @ViewById
    KeyValueLayout kvlGoodsWeightUnit;
    //车辆状况
    @ViewById
    KeyValueLayout kvlCarStatus;
    //使用时长
    @ViewById
    KeyValueLayout kvlSendDate;
    //运费
    @ViewById
    KeyValueLayout kvlFee;
    //预付费
    @ViewById
    KeyValueLayout kvlPrePay;
    //损耗量
    @ViewById
    KeyValueLayout kvlLossArea;
    //货物单价
    @ViewById
    KeyValueLayout kvlSinglePrice;
    //司机申报
    @ViewById
    KeyValueLayout kvlDriveDeclare;
    //代装/卸费用
    @ViewById
    KeyValueLayout kvlLoadFee;
    //滞货情况说明
    @ViewById
    KeyValueLayout kvlLossRemark;
    //添加备注
    @ViewById
    KeyValueLayout kvlOther;
    //其他备注
    @ViewById
    MaterialEditText metRemark;
    //代装卸费用说明
    @ViewById
    MaterialEditText metFreeDesc;
    //滞货情况引起货损的说明
    @ViewById
    MaterialEditText metLossRemark;

    /**
     * Server option lists for goods type, van type, van length, van load, vehicle condition and
     * prepayment. Null until the config request succeeds, and every select dialog in this fragment
     * opens only once it is set.
     */
    private ConfigResponse mConfig;
    /**
     * Set only by the address list callbacks. Both must be non-null before calPathLength sends a
     * request, and gotoNext reads their text, region ids and region names.
     */
    private AddressInfo    mStartAddress, mEndAddress;
    /**
     * The payload passed to the batch list screen. It is assigned only in the constructor and is
     * never replaced afterwards.
     */
    private GoodsInfo      mGoodInfo;
    /**
     * Fixed weight units with keys 1 to 3. gotoNext sends the chosen key as goods_unit and its
     * label as goods_unit_name.
     */
    private List<SimpleKeyValue> mUnitsList;
    /**
     * One adapter serves every partner dialog; it is cleared and refilled on each successful
     * partner request.
     */
    private MyListViewAdapter<SimpleKeyValue, SimpleStringView> mListAdapter;

    /**
     * Runs before any view exists, so only the payload object is made here. The views are first
     * used in init.
     */
    public HostShipmentFragment()
    {
        mGoodInfo = new GoodsInfo();
    }

    @AfterViews
    void init()
    {
        // A new list is made on each init call, so the unit list always starts with exactly three
        // entries instead of growing when the views are built again.
        mUnitsList = new ArrayList<>();
        mUnitsList.add(new SimpleKeyValue("1", "吨"));
        mUnitsList.add(new SimpleKeyValue("2", "方"));
        mUnitsList.add(new SimpleKeyValue("3", "件"));
        kvlStart.setValueHintText("请选择");
        kvlEnd.setValueHintText("请选择");
        kvlLoadMobile.setValueHintText("请输入");
        kvlReceiveMobile.setValueHintText("请输入");
        kvlGoodsType.setValueHintText("请选择");
        kvlSend.setValueHintText("请选择");
        kvlGoodsWeight.setValueHintText("请输入");
        kvlPath.setValueHintText("请输入");
        kvlCarType.setValueHintText("请选择");
        kvlCarLength.setValueHintText("请选择");
        kvlCarWeight.setValueHintText("请选择");
        kvlGoodsWeightUnit.setValueHintText("请选择");
        kvlCarStatus.setValueHintText("请选择");

        // The send-date row gets its hour unit at once. The path, fee, loss and price rows get a
        // unit only when a value is entered or picked.
        kvlSendDate.setValueHintText("请估计送货时长");
        kvlSendDate.setUnitText("小时");
        kvlFee.setValueHintText("请输入");
        kvlPrePay.setValueHintText("请选择");
        kvlLossArea.setValueHintText("请输入损耗范围 单位:%");
        kvlSinglePrice.setValueHintText("请输入");

        // On success the response is kept in mConfig and loadData is called. Until then, tapping
        // any select row does nothing.
        postReq(new ConfigService.getDbConfig(),
                new BaseRequestListener<ConfigResponse>() {
                    @Override
                    public void onSuccess(ConfigResponse resp)
                    {
                        mConfig = resp;
                        loadData();
                    }
                }, true);
        // Each of the three switches only shows or hides its text field, using GONE so a hidden
        // field takes no space. gotoNext reads the switch state, not the field's visibility.
        kvlLoadFee.getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    metFreeDesc.setVisibility(View.VISIBLE);
                }
                else
                {
                    metFreeDesc.setVisibility(View.GONE);
                }
            }
        });
        kvlOther.getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    metRemark.setVisibility(View.VISIBLE);
                }
                else
                {
                    metRemark.setVisibility(View.GONE);
                }
            }
        });

        kvlLossRemark.getSwitcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    metLossRemark.setVisibility(View.VISIBLE);
                }
                else
                {
                    metLossRemark.setVisibility(View.GONE);
                }
            }
        });

        // Rows for the partner dialog. Each row is a SimpleStringView made by the generated
        // SimpleStringView_ class and aligned to the left and centred vertically.
        mListAdapter = new MyListViewAdapter<SimpleKeyValue, SimpleStringView>(getActivity())
        {
            @Override
            protected SimpleStringView build(Context context)
            {
                SimpleStringView view = SimpleStringView_.build(context);
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                return view;
            }
        };
    }




    /**
     * Opens the address list screen. The callback stores the whole AddressInfo, shows only its
     * Address text and then tries the route request, which runs only if the end address is also
     * set.
     */
    @Click(R.id.kvlStart)
    void chooseStartAddress()
    {
        RouteTo.hostAddressList(this, new HostAddressListFragment.onBackListener()
        {
            @Override
            public void onSelect(AddressInfo info)
            {
                mStartAddress = info;
                kvlStart.setValueText(info.Address);
                calPathLength();
            }
        });
    }

    /**
     * Mirror of chooseStartAddress for the destination. Picking the end first and the start second
     * also triggers the route request, from the start callback.
     */
    @Click(R.id.kvlEnd)
    void chooseEndAddress()
    {
        RouteTo.hostAddressList(this, new HostAddressListFragment.onBackListener()
        {
            @Override
            public void onSelect(AddressInfo info)
            {
                mEndAddress = info;
                kvlEnd.setValueText(info.Address);
                calPathLength();
            }
        });
    }

    /**
     * Sends the start and end city region names to the path service. It does nothing until both
     * addresses are picked. A new request goes out each time either end is chosen again, and the
     * result overwrites the path and send-date rows, including values the user typed by hand.
     */
    void calPathLength()
    {
        if (mStartAddress != null && mEndAddress != null)
        {
            postReq(new TransportService.getPathLength(mStartAddress.city.getRegion_name(),
                            mEndAddress.city.getRegion_name()),
                    new BaseRequestListener<RouteResponse>() {
                        @Override
                        public void onSuccess(RouteResponse resp)
                        {
                            // The path row has no unit until a value arrives, so km is set here as
                            // well as in enterPath.
                            kvlPath.setValueText(resp.data.path_length);
                            kvlPath.setUnitText("km");
                            kvlSendDate.setValueText(resp.data.use_time);
                        }
                    }
            );
        }
    }

    /**
     * Fetches the partner list on each tap rather than caching it, so the dialog always shows the
     * latest server result.
     */
    @Click(R.id.kvlSend)
    void chooseSendAgent()
    {
        postReq(new MemberService.getPartnerList(), new BaseRequestListener<PartnerResponse>() {
            @Override
            public void onSuccess(PartnerResponse resp)
            {
                // If Tool.isEffective rejects the partner list, no dialog opens and the current
                // pick on kvlSend stays as it was.
                if (Tool.isEffective(resp.getUserPartner()))
                {
                    // Rows from an earlier tap are dropped first, because the same adapter serves
                    // every partner dialog.
                    mListAdapter.clear();
                    List<SimpleKeyValue> list = new ArrayList<>();
                    for (PartnerResponse.UserPartnerEntity item : resp.getUserPartner())
                    {
                        list.add(new SimpleKeyValue(item));
                    }
                    mListAdapter.addAll(list);
                    // Padding from Tool.dip2px with 10, applied only on the right and bottom:
                    // setPadding takes left, top, right, bottom, here 0, 0, n, n.
                    int paddingNum = Tool.dip2px(getActivity(), 10);
                    DialogPlus dialog = DialogPlus.newDialog(getActivity())
                            .setAdapter(mListAdapter)
                            .setContentHolder(new ListHolder())
                            .setOnItemClickListener(new OnItemClickListener()
                            {
                                @Override
                                public void onItemClick(DialogPlus dialog, Object item, View view, int position)
                                {
                                    // Only SimpleKeyValue items are taken. The pick is wrapped in
                                    // a one-item list because setmKValue takes a list, and
                                    // gotoNext later sends its key list as partner_id.
                                    if (item instanceof SimpleKeyValue)
                                    {
                                        List<SimpleKeyValue> list = new ArrayList<>();
                                        list.add((SimpleKeyValue) item);
                                        kvlSend.setmKValue(list);
                                        dialog.dismiss();
                                    }
                                }
                            })
                            .setPadding(0, 0, paddingNum, paddingNum)
                            .setHeader(R.layout.dialog_plus_header)
                            .setExpanded(true)  // This will enable the expand feature
                            .create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Lets the user type the distance by hand, replacing any value from the route request. The
     * input type allows digits and a decimal point.
     */
    @Click(R.id.kvlPath)
    void enterPath()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        // Removes every whitespace character from the text. For example, " 12 5\n"
                        // becomes "125". The same pattern is used in each text dialog below.
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlPath.setValueText(dest);
                        kvlPath.setUnitText("km");
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入总里程数 单位km")
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        // Fills the dialog with the row's current text after show, so reopening it edits the
        // existing value instead of starting empty.
        td.setText(kvlPath.getValueTextView().getText().toString());
    }

    /**
     * Same dialog pattern as enterPath, with a phone keypad and no unit. The contact is kept only
     * as the row's display text, which gotoNext sends as load_contact.
     */
    @Click(R.id.kvlLoadMobile)
    void enterLoadMobile()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlLoadMobile.setValueText(dest);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入装货联系方式")
                .setINPUT_TYPE(InputType.TYPE_CLASS_PHONE)
                .create();
        td.show();
        td.setText(kvlLoadMobile.getValueTextView().getText().toString());

    }
    /**
     * Receiver contact. It works like enterLoadMobile, and gotoNext sends it as unload_contact.
     */
    @Click(R.id.kvlReceiveMobile)
    void enterReciveMobile()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlReceiveMobile.setValueText(dest);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入收货联系方式")
                .setINPUT_TYPE(InputType.TYPE_CLASS_PHONE)
                .create();
        td.show();
        td.setText(kvlReceiveMobile.getValueTextView().getText().toString());
    }

    /**
     * Weight is kept here as plain text. gotoNext parses it to a double and stops with a tip if
     * that fails. No unit is shown, because the unit comes from the separate unit row.
     */
    @Click(R.id.kvlGoodsWeight)
    void enterGoodsWeight()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlGoodsWeight.setValueText(dest);
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();

                    }
                })
                .setStrHint("输入货物总重量")
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        td.setText(kvlGoodsWeight.getValueTextView().getText().toString());
    }



    /**
     * Overrides the time the route request filled in. The hour unit is set again on confirm,
     * though init already set it.
     */
    @Click(R.id.kvlSendDate)
    void enterSendDate()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlSendDate.setValueText(dest);
                        kvlSendDate.setUnitText("小时");
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("请估计送货时长 单位:小时")
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        td.setText(kvlSendDate.getValueTextView().getText().toString());
    }

    /**
     * Both the hint and the unit follow the unit row as it is when the dialog opens or is
     * confirmed. With no unit chosen, the hint ends in a bare 元/.
     */
    @Click(R.id.kvlFee)
    void enterFee()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlFee.setValueText(dest);
                        if (kvlGoodsWeightUnit.getValueText().isEmpty())
                        {
                            kvlFee.setUnitText("元/*");
                        }
                        else
                        {
                            kvlFee.setUnitText("元/" + kvlGoodsWeightUnit.getValueText());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入运费 单位:元/" + kvlGoodsWeightUnit.getValueText())
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        td.setText(kvlFee.getValueTextView().getText().toString());
    }

    /**
     * Loss range as a percentage. The % unit is added only on confirm, so the row shows no unit
     * before a value is entered.
     */
    @Click(R.id.kvlLossArea)
    void enterLossArea()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlLossArea.setValueText(dest);
                        kvlLossArea.setUnitText("%");
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("请输入损耗范围 单位:%")
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        td.setText(kvlLossArea.getValueTextView().getText().toString());
    }

    /**
     * Same unit logic as enterFee. If a unit is picked later, chooseUnits updates this row's unit
     * without reopening the dialog.
     */
    @Click(R.id.kvlSinglePrice)
    void enterSinglePrice()
    {
        TextDialog td = new TextDialog.Builder(getActivity())
                .setMlistener(new TextDialog.OnDialogListener()
                {
                    @Override
                    public void onConfirm(TextDialog dialog, String text)
                    {
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        String dest = p.matcher(text).replaceAll("");
                        kvlSinglePrice.setValueText(dest);
                        if (kvlGoodsWeightUnit.getValueText().isEmpty())
                        {
                            kvlSinglePrice.setUnitText("元/*");
                        }
                        else
                        {
                            kvlSinglePrice.setUnitText("元/" + kvlGoodsWeightUnit.getValueText());
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(TextDialog dialog)
                    {
                        dialog.dismiss();
                    }
                })
                .setStrHint("输入货物单价 单位:元/" + kvlGoodsWeightUnit.getValueText())
                .setINPUT_TYPE(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .create();
        td.show();
        td.setText(kvlSinglePrice.getValueTextView().getText().toString());
    }

    /**
     * Single choice from mConfig.data.van_good. The row keeps the chosen pair, so gotoNext can
     * send its key list as goods_type and its text as goods_type_name.
     */
    @Click(R.id.kvlGoodsType)
    void chooseGoodType()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_good)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlGoodsType.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货物类型")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }
    }

    /**
     * Uses the local mUnitsList, yet like the other selectors it opens only after mConfig is
     * loaded.
     */
    @Click(R.id.kvlGoodsWeightUnit)
    void chooseUnits()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mUnitsList)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlGoodsWeightUnit.setmKValue(list);
                            // The fee and price units are rewritten at once, even if those rows
                            // are still empty. For example, picking 件 gives 元/件 on both rows.
                            kvlSinglePrice.setUnitText("元/" + kvlGoodsWeightUnit.getValueText());
                            kvlFee.setUnitText("元/" + kvlGoodsWeightUnit.getValueText());

                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货物单位")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }

    }

    /**
     * Single choice from mConfig.data.van_type. gotoNext sends the key list as car_type.
     */
    @Click(R.id.kvlCarType)
    void chooseCarType()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_type)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlCarType.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车类型")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }
    }

    /**
     * Single choice from mConfig.data.van_length. gotoNext sends the key list as car_length.
     */
    @Click(R.id.kvlCarLength)
    void chooseCarLength()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_length)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlCarLength.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车长度")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }
    }

    /**
     * Single choice from mConfig.data.van_load. gotoNext sends the key list as car_load.
     */
    @Click(R.id.kvlCarWeight)
    void chooseCarWeight()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.van_load)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlCarWeight.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车载重")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }
    }

    /**
     * The only selector that allows several choices. gotoNext sends every chosen key as
     * vehicle_condition.
     */
    @Click(R.id.kvlCarStatus)
    void chooseCarCondition()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.vehicle_condition)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlCarStatus.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("货车车况(多选)")
                    .setIsSingleSel(false)
                    .create();
            dialog.show();
        }
    }

    /**
     * Single choice from mConfig.data.prepayment_type. gotoNext sends the key list as
     * prepayment_type.
     */
    @Click(R.id.kvlPrePay)
    void choosePrePay()
    {
        if (mConfig != null)
        {
            Dialog dialog = new MultiSelectDialog.Builder(getActivity())
                    .setmDataList(mConfig.data.prepayment_type)
                    .setMlistener(new MultiSelectDialog.OnDialogListener()
                    {
                        @Override
                        public void onConfirm(MultiSelectDialog dialog, List<SimpleKeyValue> list)
                        {
                            kvlPrePay.setmKValue(list);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(MultiSelectDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    })
                    .setmTitle("预付费方式")
                    .setIsSingleSel(true)
                    .create();
            dialog.show();
        }
    }


    @UiThread
    void loadData()
    {

    }

    /**
     * Gives the base class the llLoading view.
     */
    @Override
    protected View getLoadingView()
    {
        return llLoading;
    }

    /**
     * Title shown for this screen, meaning "add goods source".
     */
    @Override
    protected String getActionTitle()
    {
        return  "添加货源";
    }

    /**
     * Validates the form, fills mGoodInfo and moves on. Nothing is copied unless every step before
     * the copy passes.
     */
    @Click(R.id.btnContinue)
    void gotoNext()
    {
        // The required rows are checked in one call. The driver switch, the three optional
        // switches and their text fields are not part of it. If Tool.isEffective rejects the set,
        // only a tip is shown.
        if (!Tool.isEffective(
                kvlLoadMobile.getValueText(),
                kvlReceiveMobile.getValueText(),
                kvlGoodsType.getValueText(),
                kvlGoodsWeight.getValueText(),
                kvlCarType.getValueText(),
                kvlCarLength.getValueText(),
                kvlCarWeight.getValueText(),
                kvlGoodsWeightUnit.getValueText(),
                kvlCarStatus.getValueText(),
                kvlSendDate.getValueText(),
                kvlFee.getValueText(),
                kvlPrePay.getValueText(),
                kvlLossArea.getValueText(),
                kvlSinglePrice.getValueText(),
                kvlStart.getValueText(),
                kvlEnd.getValueText(),
                kvlPath.getValueText(),
                kvlSend.getValueText()))
        {
            showTipsInBackground("请填写相应资料后提交");
        }
        else
        {
            double weight;
            try
            {
                // "12.5" gives 12.5, while "1.2.3" throws. The return happens before any payload
                // field is touched, so an earlier payload stays as it was.
                weight = Double.parseDouble(kvlGoodsWeight.getValueText());
            }
            catch(NumberFormatException e)
            {
                showTipsInBackground("货物总量格式错误");
                return;
            }

            // mGoodInfo is one object kept for the fragment's whole life, so every field below is
            // set again on each tap, the optional texts to null when their switch is off.
            mGoodInfo.from_address = mStartAddress.Address;
            // Region ids fill the city and district fields. The matching names are copied further
            // down for display on later screens.
            mGoodInfo.from_district = mStartAddress.district.getRegion_id();
            mGoodInfo.from_city = mStartAddress.city.getRegion_id();
            mGoodInfo.to_address = mEndAddress.Address;
            mGoodInfo.to_district = mEndAddress.district.getRegion_id();
            mGoodInfo.to_city = mEndAddress.city.getRegion_id();
            mGoodInfo.load_contact = kvlLoadMobile.getValueText();
            mGoodInfo.unload_contact = kvlReceiveMobile.getValueText();
            // Select rows supply keys through getKeyList, while typed rows supply their shown
            // text. For the unit row, both the keys and the label are sent.
            mGoodInfo.goods_type = kvlGoodsType.getKeyList();
            mGoodInfo.goods_weight = weight;
            mGoodInfo.car_type = kvlCarType.getKeyList();
            mGoodInfo.car_length = kvlCarLength.getKeyList();
            mGoodInfo.car_load = kvlCarWeight.getKeyList();
            mGoodInfo.goods_unit = kvlGoodsWeightUnit.getKeyList();
            mGoodInfo.goods_unit_name = kvlGoodsWeightUnit.getValueText();
            mGoodInfo.vehicle_condition = kvlCarStatus.getKeyList();
            mGoodInfo.use_time = kvlSendDate.getValueText();
            mGoodInfo.goods_price = kvlFee.getValueText();
            mGoodInfo.prepayment_type = kvlPrePay.getKeyList();
            mGoodInfo.loss_threshold = kvlLossArea.getValueText();
            mGoodInfo.goods_single_price = kvlSinglePrice.getValueText();
            // The driver declaration is sent as the string 1 or 0, taken from the switch state at
            // the moment of the tap.
            if (kvlDriveDeclare.getSwitcher().isChecked())
            {
                mGoodInfo.driver_report = "1";
            }
            else
            {
                mGoodInfo.driver_report = "0";
            }

            // The extra descriptions are copied only when their switch is on. A text field hidden
            // by its switch is ignored even if it still holds text, and its description is cleared.
            if (kvlLoadFee.getSwitcher().isChecked())
            {
                mGoodInfo.load_fee_desc = metFreeDesc.getText().toString();
            }
            else
            {
                mGoodInfo.load_fee_desc = null;
            }

            if (kvlOther.getSwitcher().isChecked())
            {
                mGoodInfo.remark = metRemark.getText().toString();
            }
            else
            {
                mGoodInfo.remark = null;
            }

            if (kvlLossRemark.getSwitcher().isChecked())
            {
                mGoodInfo.loss_remark = metLossRemark.getText().toString();
            }
            else
            {
                mGoodInfo.loss_remark = null;
            }

            // Whatever the path row shows: either the route response value or a hand-typed number,
            // without the km unit.
            mGoodInfo.path_length = kvlPath.getValueText();
            mGoodInfo.from_city_name = mStartAddress.city.getRegion_name();
            mGoodInfo.from_district_name = mStartAddress.district.getRegion_name();
            mGoodInfo.to_city_name = mEndAddress.city.getRegion_name();
            mGoodInfo.to_district_name = mEndAddress.district.getRegion_name();
            mGoodInfo.goods_type_name = kvlGoodsType.getValueText();
            // The key of the one partner picked in chooseSendAgent.
            mGoodInfo.partner_id = kvlSend.getKeyList();


            // Hands the filled payload to the batch list screen in ADD mode.
            RouteTo.hostBatchList(this, mGoodInfo, HostShipmentBatchListFragment.TYPE.ADD);
        }
    }
}
