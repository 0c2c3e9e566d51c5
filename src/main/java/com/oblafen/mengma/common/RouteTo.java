/*
 * Static navigation helpers that open each screen of the app as a fragment in the activity's
 * R.id.container. Every route builds its fragment through the generated builder, passing simple
 * values as builder arguments and objects or callbacks through setters on the built instance, then
 * hands it to one of the private addFrag overloads. The FragmentBase overloads notify the caller
 * with onFragStop, add and commit a back-stack transaction, forward the caller's birth message and
 * record the caller as the new fragment's father; the activity overload only adds and commits.
 * Some routes first clear the whole back stack, or only the entries recorded under the
 * "driver_order" key.
 */
package com.oblafen.mengma.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.oblafen.mengma.R;
import com.oblafen.mengma.common.fragment.AddressSearchFragment;
import com.oblafen.mengma.common.fragment.AddressSearchFragment_;
import com.oblafen.mengma.common.fragment.MultImageFragment;
import com.oblafen.mengma.common.fragment.MultImageFragment_;
import com.oblafen.mengma.common.fragment.SettingFragment;
import com.oblafen.mengma.common.fragment.SettingFragment_;
import com.oblafen.mengma.common.fragment.TradeListFragment;
import com.oblafen.mengma.common.fragment.TradeListFragment_;
import com.oblafen.mengma.common.fragment.UserScoreFragment;
import com.oblafen.mengma.common.fragment.UserScoreFragment_;
import com.oblafen.mengma.common.fragment.WebFragment;
import com.oblafen.mengma.common.fragment.WebFragment_;
import com.oblafen.mengma.driver.DriverCenterFragment;
import com.oblafen.mengma.driver.DriverCenterFragment_;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment;
import com.oblafen.mengma.driver.DriverGoodsLoadFragment_;
import com.oblafen.mengma.driver.DriverGroupListFragment;
import com.oblafen.mengma.driver.DriverGroupListFragment_;
import com.oblafen.mengma.driver.DriverHomeFragment;
import com.oblafen.mengma.driver.DriverHomeFragment_;
import com.oblafen.mengma.driver.DriverMapFragment;
import com.oblafen.mengma.driver.DriverMapFragment_;
import com.oblafen.mengma.driver.DriverMapToolsFragment;
import com.oblafen.mengma.driver.DriverMapToolsFragment_;
import com.oblafen.mengma.driver.DriverMyOrderTabFragment;
import com.oblafen.mengma.driver.DriverMyOrderTabFragment_;
import com.oblafen.mengma.driver.DriverOrderConfirmFragment;
import com.oblafen.mengma.driver.DriverOrderConfirmFragment_;
import com.oblafen.mengma.driver.DriverOrderDetailFragment;
import com.oblafen.mengma.driver.DriverOrderDetailFragment_;
import com.oblafen.mengma.driver.DriverOrderEditFragment;
import com.oblafen.mengma.driver.DriverOrderEditFragment_;
import com.oblafen.mengma.driver.DriverOrderPayFragment;
import com.oblafen.mengma.driver.DriverOrderPayFragment_;
import com.oblafen.mengma.driver.DriverPushStorageListFragment;
import com.oblafen.mengma.driver.DriverPushStorageListFragment_;
import com.oblafen.mengma.driver.DriverStorageDetails;
import com.oblafen.mengma.driver.DriverStorageDetails_;
import com.oblafen.mengma.driver.DriverStorageListFragment;
import com.oblafen.mengma.driver.DriverStorageListFragment_;
import com.oblafen.mengma.driver.DriverStorageSearchFragment;
import com.oblafen.mengma.driver.DriverStorageSearchFragment_;
import com.oblafen.mengma.driver.models.BankInfo;
import com.oblafen.mengma.host.HostAddressAddFragment;
import com.oblafen.mengma.host.HostAddressAddFragment_;
import com.oblafen.mengma.host.HostAddressListFragment;
import com.oblafen.mengma.host.HostAddressListFragment_;
import com.oblafen.mengma.host.HostCenterFragment;
import com.oblafen.mengma.host.HostCenterFragment_;
import com.oblafen.mengma.host.HostDriverDetailFragment;
import com.oblafen.mengma.host.HostDriverDetailFragment_;
import com.oblafen.mengma.host.HostDriverListFragment;
import com.oblafen.mengma.host.HostDriverListFragment_;
import com.oblafen.mengma.host.HostDriverMapFragment;
import com.oblafen.mengma.host.HostDriverMapFragment_;
import com.oblafen.mengma.host.HostHomeFragment;
import com.oblafen.mengma.host.HostHomeFragment_;
import com.oblafen.mengma.host.HostOrderDetailedFragment;
import com.oblafen.mengma.host.HostOrderDetailedFragment_;
import com.oblafen.mengma.host.HostOrderTabFragment;
import com.oblafen.mengma.host.HostOrderTabFragment_;
import com.oblafen.mengma.host.HostShipmentBatchListFragment;
import com.oblafen.mengma.host.HostShipmentBatchListFragment_;
import com.oblafen.mengma.host.HostShipmentConfirmFragment;
import com.oblafen.mengma.host.HostShipmentConfirmFragment_;
import com.oblafen.mengma.host.HostShipmentFragment;
import com.oblafen.mengma.host.HostShipmentFragment_;
import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.initialize.BankDetailedFragment;
import com.oblafen.mengma.initialize.BankDetailedFragment_;
import com.oblafen.mengma.initialize.ChangePasswdFragment;
import com.oblafen.mengma.initialize.ChangePasswdFragment_;
import com.oblafen.mengma.initialize.DriverDetailedFragment;
import com.oblafen.mengma.initialize.DriverDetailedFragment_;
import com.oblafen.mengma.initialize.DriverInfoTabFragment;
import com.oblafen.mengma.initialize.DriverInfoTabFragment_;
import com.oblafen.mengma.initialize.ForgetPasswdFragment;
import com.oblafen.mengma.initialize.ForgetPasswdFragment_;
import com.oblafen.mengma.initialize.HostDetailedFragment;
import com.oblafen.mengma.initialize.HostDetailedFragment_;
import com.oblafen.mengma.initialize.LoginFragment;
import com.oblafen.mengma.initialize.LoginFragment_;
import com.oblafen.mengma.initialize.RegisterDriverFragment;
import com.oblafen.mengma.initialize.RegisterDriverFragment_;
import com.oblafen.mengma.initialize.RegisterHostFragment;
import com.oblafen.mengma.initialize.RegisterHostFragment_;
import com.oblafen.mengma.initialize.UserTypeSwitcherFragment;
import com.oblafen.mengma.initialize.UserTypeSwitcherFragment_;
import com.oblafen.mengma.service.models.AddGoodResponse;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.BatchItem;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.TransportItem;
import com.oblafen.mengma.utils.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteTo {
    /**
     * Resets to the user-type chooser. When Tool.isEffective accepts the activity, the whole back
     * stack is popped first; the pop and the later add are both queued on the same manager, so the
     * pop runs before the switcher appears. The switcher goes through the activity overload, so no
     * father fragment is set and no birth message is forwarded.
     */
    public static void userSwitcher(AppCompatActivity context) {
        if (Tool.isEffective(context)) {
            context.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        UserTypeSwitcherFragment fragment = UserTypeSwitcherFragment_.builder().build();
        addFrag(context, fragment);
    }

    public static void login(FragmentBase from, int type) {
        // mLoginType travels as a builder argument, so the login screen gets the int the caller
        // chose.
        LoginFragment fragment = LoginFragment_.builder().mLoginType(type).build();
        addFrag(from, fragment);
    }

    public static void registerHost(FragmentBase from) {
        RegisterHostFragment fragment = RegisterHostFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void registerDriver(FragmentBase from) {
        RegisterDriverFragment fragment = RegisterDriverFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void registerInfoTabDriver(FragmentBase from) {
        DriverInfoTabFragment fragment = DriverInfoTabFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void changePasswd(FragmentBase from) {
        ChangePasswdFragment fragment = ChangePasswdFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void forgetPasswd(FragmentBase from) {
        ForgetPasswdFragment fragment = ForgetPasswdFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void addressSearch(FragmentBase from, boolean showHot, AddressSearchFragment.onSelectedAddress listener) {
        // This overload only toggles the hot list. The listener is set on the built instance
        // before addFrag, so it is in place before the queued transaction runs.
        AddressSearchFragment fragment = AddressSearchFragment_.builder().isShowHot(showHot).build();
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    public static void addressSearch(FragmentBase from, final AllConfigResponse resp, boolean isOneLevel, AddressSearchFragment.onSelectedAddress listener) {
        // Unlike the overload above, this one hands over a whole config response and a one-level
        // flag rather than the hot-list toggle.
        AddressSearchFragment fragment = AddressSearchFragment_.builder().isOneLevel(isOneLevel).build();
        fragment.setmConfig(resp);
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    public static void web(FragmentBase from, WebFragment.MoreType type) {
        WebFragment fragment = WebFragment_.builder().moreType(type).build();
        addFrag(from, fragment);
    }

    public static void web(FragmentBase from, WebFragment.MoreType type, String url) {
        // Same as the overload above, plus url passed as the imageUrl builder argument.
        WebFragment fragment = WebFragment_.builder().moreType(type).imageUrl(url).build();
        addFrag(from, fragment);
    }

    public static void multImageShow(FragmentBase from, ArrayList<HashMap<String, String>> imageInfos, int selectedPosition, String title) {
        // selectedPosition is meant as an index into imageInfos; it is passed on unchecked, so the
        // caller must keep it within the list's range.
        MultImageFragment fragment = MultImageFragment_.builder().imageInfos(imageInfos).selectedPosition(selectedPosition).mTitle(title).build();
        addFrag(from, fragment);
    }

    public static void UserScore(FragmentBase from, String amout) {
        // The amount string is passed through unchanged as scoreCount.
        UserScoreFragment fragment = UserScoreFragment_.builder().scoreCount(amout).build();
        addFrag(from, fragment);
    }

    public static void orderTradeList(FragmentBase from, String orderName) {
        TradeListFragment fragment = TradeListFragment_.builder().orderName(orderName).build();
        addFrag(from, fragment);
    }

    /**
     * 司机
     */
    public static void driverHome(FragmentBase from) {
        // cleanFragments queues one pop per current back-stack entry before home is added, so home
        // ends up as the only entry. driverHomeWithoutClear below skips this step and stacks home
        // on top of whatever is already there.
        RouteTo.cleanFragments(from);
        DriverHomeFragment fragment = DriverHomeFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverHomeWithoutClear(final FragmentBase from) {
        DriverHomeFragment fragment = DriverHomeFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverHome(final AppCompatActivity from, String service, String id) {
        // Entry from an activity, with service and id as builder arguments. It uses the activity
        // overload, so nothing is cleared, onFragStop is not called and no father is set.
        DriverHomeFragment fragment = DriverHomeFragment_.builder().service(service).id(id).build();
        addFrag(from, fragment);
    }

    public static void driverStorageSearch(FragmentBase from) {
        DriverStorageSearchFragment fragment = DriverStorageSearchFragment_.builder().build();
        // Starts the driver order flow. This and the other routes that pass "driver_order" record
        // their back-stack entries under that name, so cleanFragments(from, "driver_order") can
        // drop the whole run of them in one pop.
        addFrag(from, fragment, "driver_order");
    }

    public static void driverStorageList(FragmentBase from, List<TransportItem> list) {
        // contains rather than equals also matches the generated DriverOrderConfirmFragment_ class
        // that the builders produce. Coming from the confirm screen, the driver_order entries are
        // popped before the list is added; from any other caller the list is simply pushed on top.
        if (from.getClass().getSimpleName().contains("DriverOrderConfirmFragment")) {
            RouteTo.cleanFragments(from, "driver_order");
        }
        DriverStorageListFragment fragment = DriverStorageListFragment_.builder().build();
        // The list is handed over by reference through a setter, not through builder arguments.
        fragment.setmDataList(list);
        addFrag(from, fragment, "driver_order");
    }

    public static void driverStorageDetails(FragmentBase from, String id) {
        DriverStorageDetails fragment = DriverStorageDetails_.builder().mBatchId(id).build();
        addFrag(from, fragment, "driver_order");
    }

    public static void driverOrderEdit(FragmentBase from, BatchInfoResponse info) {
        DriverOrderEditFragment fragment = DriverOrderEditFragment_.builder().build();
        fragment.setmBatchInfo(info);
        addFrag(from, fragment, "driver_order");
    }

    public static void driverOrderPay(FragmentBase from, OrderCreateResponse resp, BatchInfoResponse mBatchInfo) {
        DriverOrderPayFragment fragment = DriverOrderPayFragment_.builder().build();
        // Both the order-create response and the batch it came from are given to the pay screen
        // through setters before the add.
        fragment.setmOrderPayInfo(resp);
        fragment.setmBatchInfo(mBatchInfo);
        addFrag(from, fragment, "driver_order");
    }

    public static void driverOrderDetail(FragmentBase from, String orderId) {
        DriverOrderDetailFragment fragment = DriverOrderDetailFragment_.builder().mOrderId(orderId).build();
        addFrag(from, fragment, "driver_order");
    }

    public static void driverOrderConfirm(FragmentBase from, BatchInfoResponse mBatchInfo, String orderName) {
        // The order name goes in as a builder argument, while the batch object is set on the
        // instance.
        DriverOrderConfirmFragment fragment = DriverOrderConfirmFragment_.builder().mOrderName(orderName).build();
        fragment.setmBatchInfo(mBatchInfo);
        addFrag(from, fragment, "driver_order");
    }

    public static void driverTools(FragmentBase from) {
        // These map, order-list, center and group routes pass no key, so a driver_order clear
        // cannot target their entries directly.
        DriverMapToolsFragment fragment = DriverMapToolsFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverMap(FragmentBase from, String searchKey) {
        DriverMapFragment fragment = DriverMapFragment_.builder().searchKey(searchKey).build();
        addFrag(from, fragment);
    }

    public static void driverOrderList(FragmentBase from) {
        DriverMyOrderTabFragment fragment = DriverMyOrderTabFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverPushOrderList(final FragmentBase from) {
        // The plain overload opens the pushed list with no id; the one below also passes id as a
        // builder argument.
        DriverPushStorageListFragment fragment = DriverPushStorageListFragment_.builder().build();
        addFrag(from, fragment, "driver_order");
    }

    public static void driverPushOrderList(final FragmentBase from, String id) {
        DriverPushStorageListFragment fragment = DriverPushStorageListFragment_.builder().id(id).build();
        addFrag(from, fragment, "driver_order");
    }

    public static void driverCenter(final FragmentBase from) {
        DriverCenterFragment fragment = DriverCenterFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverGroupList(final FragmentBase from) {
        DriverGroupListFragment fragment = DriverGroupListFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void driverDetail(final FragmentBase from, DriverDetailedFragment.onBackListener mListener) {
        // fromFrag carries the caller's runtime class name, which for a builder-made fragment ends
        // in an underscore, so the detail screen can tell which screen opened it. The listener is
        // set on the instance before the add.
        DriverDetailedFragment fragment = DriverDetailedFragment_.builder().fromFrag(from.getClass().getSimpleName()).build();
        fragment.setmListener(mListener);
        addFrag(from, fragment);
    }

    public static void driverDetail(final FragmentBase from, DriverInfoResponse.Driver info, DriverDetailedFragment.onBackListener mListener) {
        // Same as the overload above, but also preloads the given driver record through
        // setmDriverInfo.
        DriverDetailedFragment fragment = DriverDetailedFragment_.builder().fromFrag(from.getClass().getSimpleName()).build();
        fragment.setmDriverInfo(info);
        fragment.setmListener(mListener);
        addFrag(from, fragment);
    }

    public static void driverGoodsLoad(final FragmentBase from, String orderName, String orderUnits, int type, DriverGoodsLoadFragment.onBackListener mListener) {
        // loadType, order name and order units all travel as builder arguments; only the listener
        // is set afterwards.
        DriverGoodsLoadFragment fragment = DriverGoodsLoadFragment_.builder().loadType(type).mOrderName(orderName).mOrderUnits(orderUnits).build();
        fragment.setmListener(mListener);
        addFrag(from, fragment);
    }

    /**
     * 银行卡
     */
    public static void bankInfo(FragmentBase from, BankInfo info, BankDetailedFragment.onBackListener listener) {
        // Uses the same fromFrag pattern as the detail routes, handing the caller's class name to
        // the bank screen along with the bank record and listener.
        BankDetailedFragment fragment = BankDetailedFragment_.builder().fromFrag(from.getClass().getSimpleName()).build();
        fragment.setmBankInfo(info);
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    /**
     * 货主
     */
    public static void hostHome(FragmentBase from) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry of the caller's fragment
        // manager before home is added. Unlike driverHome, this goes through
        // from.getFragmentManager() rather than the activity's support manager, and it is a single
        // pop call instead of a loop.
        from.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        HostHomeFragment fragment = HostHomeFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostHome(FragmentBase from, String action) {
        from.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Same full clear as above, with action passed to home as the nextAction builder argument.
        HostHomeFragment fragment = HostHomeFragment_.builder().nextAction(action).build();
        addFrag(from, fragment);
    }

    public static void hostHomeWithoutClear(final FragmentBase from) {
        // No clearing, so home is stacked above the current screens.
        HostHomeFragment fragment = HostHomeFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostCenter(final FragmentBase from) {
        HostCenterFragment fragment = HostCenterFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostDetail(FragmentBase from, HostInfoResponse.Host info, HostDetailedFragment.onBackListener listener) {
        // The caller's class name goes in as fromFrag; the host record and listener are set on the
        // instance.
        HostDetailedFragment fragment = HostDetailedFragment_.builder().fromFrag(from.getClass().getSimpleName()).build();
        fragment.setmListener(listener);
        fragment.setmHostInfo(info);
        addFrag(from, fragment);
    }

    public static void hostShipment(FragmentBase from) {
        HostShipmentFragment fragment = HostShipmentFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostAddressList(FragmentBase from, HostAddressListFragment.onBackListener mlistener) {
        HostAddressListFragment fragment = HostAddressListFragment_.builder().build();
        fragment.setmListener(mlistener);
        addFrag(from, fragment);
    }

    public static void hostAddressAdd(FragmentBase from, HostAddressAddFragment.onBackListener listener) {
        HostAddressAddFragment fragment = HostAddressAddFragment_.builder().build();
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    public static void hostBatchList(final FragmentBase from, GoodsInfo info, HostShipmentBatchListFragment.TYPE type) {
        // The TYPE value travels as a builder argument, while the goods info object is set through
        // a setter.
        HostShipmentBatchListFragment fragment = HostShipmentBatchListFragment_.builder().mType(type).build();
        fragment.setmInfo(info);
        addFrag(from, fragment);
    }

    public static void hostShipmentConfirm(FragmentBase from, AddGoodResponse result) {
        HostShipmentConfirmFragment fragment = HostShipmentConfirmFragment_.builder().build();
        // The response from adding goods is handed over so the confirm screen can show it.
        fragment.setmAddResult(result);
        addFrag(from, fragment);
    }

    public static void hostOrderTab(FragmentBase from) {
        HostOrderTabFragment fragment = HostOrderTabFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostOrderDetail(FragmentBase from, BatchItem item, HostOrderDetailedFragment.onBackListener listener) {
        // The batch item and listener are both set on the instance before the add.
        HostOrderDetailedFragment fragment = HostOrderDetailedFragment_.builder().build();
        fragment.setmBatchInfo(item);
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    public static void hostDriverList(final FragmentBase from, String batchId) {
        // batchId is a builder argument, so the driver list screen receives it through its
        // arguments.
        HostDriverListFragment fragment = HostDriverListFragment_.builder().mBatchId(batchId).build();
        addFrag(from, fragment);
    }

    public static void hostDriverMap(final FragmentBase from) {
        HostDriverMapFragment fragment = HostDriverMapFragment_.builder().build();
        addFrag(from, fragment);
    }

    public static void hostDriverDetail(final FragmentBase from, TransportItem.OrderInfo orderInfo) {
        // This overload sets no listener; the one below also sets one.
        HostDriverDetailFragment fragment = HostDriverDetailFragment_.builder().build();
        fragment.setOrderInfo(orderInfo);
        addFrag(from, fragment);
    }

    public static void hostDriverDetail(final FragmentBase from, TransportItem.OrderInfo orderInfo, HostDriverDetailFragment.onBackListener listener) {
        HostDriverDetailFragment fragment = HostDriverDetailFragment_.builder().build();
        fragment.setOrderInfo(orderInfo);
        fragment.setmListener(listener);
        addFrag(from, fragment);
    }

    public static void setting(final FragmentBase from) {
        SettingFragment fragment = SettingFragment_.builder().build();
        addFrag(from, fragment);
    }

    private static void addFrag(FragmentBase from, FragmentBase to, String key) {
        // Order matters here. onFragStop tells the caller it is being covered before the
        // transaction is built. The new fragment is tagged with its runtime class name, so a
        // lookup by tag must use the generated name such as "LoginFragment_", and its back-stack
        // entry is named key. commit only schedules the transaction, so receiveBirthMessage and
        // setmFatherFrag run while the new fragment is still unattached, before any of its
        // lifecycle callbacks.
        from.onFragStop();
        from.getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, to, to.getClass().getSimpleName())
                .addToBackStack(key)
                .commit();
        // birthMessage() is called once for the check and again for the value; a null result means
        // nothing is forwarded.
        if (from.birthMessage() != null)
            to.receiveBirthMessage(from, from.birthMessage());
        to.setmFatherFrag(from);
    }

    private static void addFrag(FragmentBase from, FragmentBase to) {
        // Same steps as the keyed overload, but the back-stack entry has no name. A key-based
        // cleanFragments therefore cannot target it, although it is still popped when it lies
        // above the named entry being cleared.
        from.onFragStop();
        from.getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, to, to.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();

        if (from.birthMessage() != null)
            to.receiveBirthMessage(from, from.birthMessage());
        to.setmFatherFrag(from);

    }

    private static void addFrag(AppCompatActivity from, FragmentBase to) {
        // Used only for routes started from an activity. There is no onFragStop, birth message or
        // father link, because there is no calling fragment.
        from.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, to, to.getClass().getSimpleName())
                .addToBackStack(null)
                .commit();
    }

    public static void cleanFragments(Fragment frag, String key) {
        // Pops back to the most recent entry recorded under key, then, because of
        // POP_BACK_STACK_INCLUSIVE, that entry and any adjacent entries below it with the same
        // name. If no entry has that name, nothing is popped. For example, the stack [A,
        // search(driver_order), list(driver_order), confirm(driver_order)] is reduced to [A].
        frag.getActivity().getSupportFragmentManager().popBackStack(key, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void cleanFragments(Fragment frag) {
        FragmentManager fm = frag.getActivity().getSupportFragmentManager();
        // popBackStack() only enqueues a pop, so getBackStackEntryCount() keeps the same value
        // while this loop runs and exactly one pop is queued per entry. For example, with 3
        // entries, 3 pops are queued and the stack is empty once they execute.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }
}
