/*
 * Groups request classes that each extend RSRequestBase and do their work in loadDataFromNetwork.
 * Some of them only read from or write to the local DbService. getBanner posts to the remote
 * service through a PostRequest and getService(). getConfig reads the local store first and goes
 * remote only when the store returns null. fetchAllConfig always posts its local aggregate stamp
 * and replaces the stored configuration only when the reply differs from it.
 */
package com.oblafen.mengma.service.requests;

import com.oblafen.mengma.host.models.AddressInfo;
import com.oblafen.mengma.service.framework.DbService;
import com.oblafen.mengma.service.framework.PostRequest;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.ServiceUtils;
import com.oblafen.mengma.service.models.AddressConfigResponse;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.BannerResponse;
import com.oblafen.mengma.service.models.ConfigResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService {

    /**
     * 从本地数据库读取用户的地址历史
     */
    public static class getDbAddressHistory extends RSRequestBase<List, RSPostIF> {
        /**
         * The user whose address history is loaded.
         */
        String uid;

        public getDbAddressHistory(String uid) {
            super(List.class, RSPostIF.class);
            this.uid = uid;
        }

        /**
         * Reads only the local database and makes no network call.
         */
        @Override
        public List<AddressInfo> loadDataFromNetwork() throws Exception {
            return DbService.getInstance().loadAddressHistory(uid);
        }

    }

    /**
     * Writes the given list for the user and returns that same list, so the caller receives
     * exactly what was saved.
     */
    public static class saveDbAddressHistory extends RSRequestBase<List, RSPostIF> {
        List<AddressInfo> addressList;
        String uid;

        public saveDbAddressHistory(List<AddressInfo> addressList, String uid) {
            super(List.class, RSPostIF.class);
            this.addressList = addressList;
            this.uid = uid;
        }

        @Override
        public List<AddressInfo> loadDataFromNetwork() throws Exception {
            DbService.getInstance().saveAddressHistory(addressList, uid);
            return addressList;
        }
    }

    /**
     * Reads the stored full configuration from the local database only.
     */
    public static class getDbAllConfig extends RSRequestBase<AllConfigResponse, RSPostIF> {
        public getDbAllConfig() {
            super(AllConfigResponse.class, RSPostIF.class);
        }

        @Override
        public AllConfigResponse loadDataFromNetwork() throws Exception {
            return DbService.getInstance().loadAllConfig();
        }
    }

    /**
     * Reads the stored configuration through DbService.loadConfig, which is separate from
     * loadAllConfig.
     */
    public static class getDbConfig extends RSRequestBase<ConfigResponse, RSPostIF> {
        public getDbConfig() {
            super(ConfigResponse.class, RSPostIF.class);
        }

        @Override
        public ConfigResponse loadDataFromNetwork() throws Exception {
            return DbService.getInstance().loadConfig();
        }
    }

    /**
     * Reads the stored address configuration from the local database only.
     */
    public static class getDbAdConfig extends RSRequestBase<AddressConfigResponse, RSPostIF> {
        public getDbAdConfig() {
            super(AddressConfigResponse.class, RSPostIF.class);
        }

        @Override
        public AddressConfigResponse loadDataFromNetwork() throws Exception {
            return DbService.getInstance().loadAddressConfig();
        }
    }

    public static class getBanner extends RSRequestBase<BannerResponse, RSPostIF> {
        public getBanner() {
            super(BannerResponse.class, RSPostIF.class);
        }

        @Override
        public BannerResponse loadDataFromNetwork() throws Exception {
            // addToMap is empty, so the request sends no parameters of its own.
            PostRequest postRequest = new PostRequest("marketing.banner") {
                @Override
                public void addToMap() {
                }
            };
            return getService().getBanner(postRequest);
        }
    }

    public static class getConfig extends RSRequestBase<AllConfigResponse, RSPostIF> {
        public getConfig() {
            super(AllConfigResponse.class, RSPostIF.class);
        }

        @Override
        public AllConfigResponse loadDataFromNetwork() throws Exception {
            // Reads the local copy first. The remote call and the save happen only when the
            // database returns null, so a stored configuration is never refreshed here;
            // fetchAllConfig does that.
            AllConfigResponse resp = DbService.getInstance().loadAllConfig();
            if (resp == null) {
                PostRequest postRequest = new PostRequest("marketing.config") {
                    @Override
                    public void addToMap() {
                    }
                };
                resp = getService().getConfig(postRequest);
                DbService.getInstance().saveConfigList(resp);
            }
            return resp;
        }
    }

    public static class fetchAllConfig extends RSRequestBase<AllConfigResponse, RSPostIF> {
        /**
         * Kept as a field rather than a local because the anonymous PostRequest below reads it and
         * it is reassigned, which a captured local cannot be.
         */
        int timeStamp = 0;

        public fetchAllConfig() {
            super(AllConfigResponse.class, RSPostIF.class);
        }

        @Override
        public AllConfigResponse loadDataFromNetwork() throws Exception {
            List<Integer> mList = new ArrayList<>();
            AllConfigResponse dbResp = DbService.getInstance().loadAllConfig();
            // Every link up to the stamps must be present. Otherwise updated_at goes out as 0.
            if (dbResp != null && dbResp.data != null && dbResp.data.config_updated != null)
                timeStamp = dbResp.data.config_updated.all_list;
            PostRequest postRequest = new PostRequest("marketing.config") {
                @Override
                public void addToMap() {
                    // Sends config_list as a one-element JSON array string. For example, a stored
                    // stamp of 1200 gives [{"config_name":"all","updated_at":"1200"}].
                    JSONArray arrayList = new JSONArray();
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("config_name", "all");
                        obj.put("updated_at", timeStamp + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayList.put(obj);
                    put("config_list", arrayList.toString());
                }
            };
            AllConfigResponse resp = getService().getConfig(postRequest);
            // If the reply, its data or its stamps are null, nothing is saved and the local copy
            // is returned, which may itself be null.
            if (resp != null && resp.data != null && resp.data.config_updated != null) {
                mList.add(resp.data.config_updated.van_type); //车型
                mList.add(resp.data.config_updated.van_length);
                mList.add(resp.data.config_updated.van_good);
                mList.add(resp.data.config_updated.van_load); //货车规格
                mList.add(resp.data.config_updated.vehicle_condition);
                mList.add(resp.data.config_updated.prepayment_type);
                mList.add(resp.data.config_updated.bank_list);
                mList.add(resp.data.config_updated.regions);
                // Stores what ServiceUtils.getMaxInt returns for the eight category stamps as
                // all_list, so the next refresh sends that value.
                resp.data.config_updated.all_list = ServiceUtils.getMaxInt(mList);
                // Saves and returns the reply when its aggregate stamp differs from the one sent,
                // or when it carries van_type. Example: 1200 was sent, the reply's aggregate is
                // 1200 and van_type is null, so nothing is written and the stored copy is
                // returned.
                if (resp.data.config_updated.all_list != timeStamp || resp.data.van_type != null) {
                    DbService.getInstance().saveConfigList(resp);
                    dbResp = resp;
                }
            }
            // Either the stored configuration or the newly saved reply.
            return dbResp;
        }
    }

}
