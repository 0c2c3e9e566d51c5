/*
 * Holds the transport and goods requests: route length lookup, goods listing, batch details,
 * search, and adding, updating or cancelling goods. Each class keeps its constructor values in
 * fields. Its loadDataFromNetwork builds an anonymous PostRequest for a transport method and hands
 * it to the matching getService() call. Several keys are sent only conditionally, so what the
 * request holds depends on which constructor was used and on the values given. addGoods and
 * updateGoods both turn a GoodsInfo batch list into one string value through
 * ServiceUtils.JsonArrayAssembler.
 */
package com.oblafen.mengma.service.requests;

import com.oblafen.mengma.host.models.GoodsInfo;
import com.oblafen.mengma.service.framework.PostRequest;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.framework.ServiceUtils;
import com.oblafen.mengma.service.models.AddGoodResponse;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.PushGoodsListResponse;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.utils.Tool;

public class TransportService {

    /**
     * Asks transport.routeMatrix for route lengths between origins and destinations, passed
     * through exactly as the caller formatted them.
     */
    public static class getPathLength extends RSRequestBase<RouteResponse, RSPostIF> {

        String origins;
        String destinations;

        public getPathLength(String origins,String destinations) {
            super(RouteResponse.class, RSPostIF.class);

            this.origins = origins;
            this.destinations=destinations;

        }

        @Override
        public RouteResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.routeMatrix") {
                @Override
                public void addToMap() {

                    put("origins", origins);
                    put("destinations", destinations);
                }
            };


            return getService().getPathLength(postRequest);
        }
    }



    /**
     * Lists goods; the three constructors differ in which optional values they set.
     */
    public static class goodsList extends RSRequestBase<PushGoodsListResponse, RSPostIF> {

        String goodsFilter;
        String pageSize;
        String currPage;
        String goodsId;
        /**
         * The first two constructors keep this default; only the (pageSize, currPage, id)
         * constructor overrides it with "0".
         */
        String userType="1";//用户类型1为货主
        public goodsList(String goodsFilter,int pageSize,int currPage) {
            super(PushGoodsListResponse.class, RSPostIF.class);

            this.goodsFilter=goodsFilter;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;
        }
        public goodsList(String goodsFilter,int pageSize,int currPage,String goods_id) {
            super(PushGoodsListResponse.class, RSPostIF.class);

            this.goodsFilter=goodsFilter;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;
            // Appending "" turns a null goods_id into the text "null" instead of leaving the field
            // null, and that text is what Tool.isEffective later checks.
            this.goodsId = goods_id + "";
        }


        /**
         * Builds the user_type "0" listing. goodsFilter is forced to null, so goods_filter is left
         * out of the request.
         */
        public goodsList(int pageSize,int currPage,String id) {
            super(PushGoodsListResponse.class, RSPostIF.class);

            this.userType="0";
            this.goodsFilter=null;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;
            this.goodsId=id;
        }

        @Override
        public PushGoodsListResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.goodsList") {
                @Override
                public void addToMap() {

                    // A null filter omits the goods_filter key entirely rather than sending an
                    // empty value.
                    if(goodsFilter!=null){
                        put("goods_filter", goodsFilter);
                    }

                    put("user_type",userType);
                    put("page_size",pageSize);
                    put("curr_page",currPage);
                    // goods_id is sent only when Tool.isEffective accepts it. The first
                    // constructor never assigns goodsId, so it stays null there.
                    if(Tool.isEffective(goodsId)){
                        put("goods_id",goodsId);

                    }

                }
            };


            return getService().goodList(postRequest);
        }
    }






    /**
     * Fetches one batch's details. Here user_type comes from the caller instead of being defaulted
     * as in goodsList.
     */
    public static class batchInfo extends RSRequestBase<BatchInfoResponse, RSPostIF> {

        String batchId;
        String userType;

        public batchInfo(String batchId,String user_type) {
            super(BatchInfoResponse.class, RSPostIF.class);

            this.batchId=batchId;
            this.userType=user_type;


        }

        @Override
        public BatchInfoResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.batchInfo") {
                @Override
                public void addToMap() {

                    put("batch_id", batchId);
                    put("user_type",userType);


                }
            };

            return getService().batchInfo(postRequest);
        }
    }


    /**
     * Searches transport listings by route, goods type and start date, one page at a time.
     */
    public static class search extends RSRequestBase<TransportSearchResponse, RSPostIF> {

        String fromProvince;
        String fromCity;
        String toProvince;
        String toCity;
        String goodType;
        String shipCompany;
        String startDate;
        String pageSize;
        String currPage;

        public search(String fromProvince, String fromCity,String toProvince,String toCity, String goodType, String startDate,int pageSize,int currPage) {
            super(TransportSearchResponse.class, RSPostIF.class);

            this.fromProvince=fromProvince;
            this.fromCity=fromCity;
            this.toProvince=toProvince;
            this.toCity=toCity;
            this.goodType=goodType;
            this.startDate=startDate;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;

        }
        /**
         * The company-based form. The provinces stay null, and shipCompany is assigned only here,
         * so with the other constructor shipCompany is null when Tool.isEffective checks it.
         */
        public search(String fromCity,String toCity,String company, String goodType, String startDate,int pageSize,int currPage) {
            super(TransportSearchResponse.class, RSPostIF.class);

            this.fromCity=fromCity;
            this.toCity=toCity;
            this.goodType=goodType;
            this.startDate=startDate;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;
            this.shipCompany=company;

        }

        @Override
        public TransportSearchResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.search") {
                @Override
                public void addToMap() {

                    // A value of "0" leaves its key out. fromCity, toCity and goodType must not be
                    // null, because equals is called on them directly. For example, fromCity "0"
                    // with toCity "12" and goodType "3" sends to_city and goods_type but no
                    // from_city.
                    if(!fromCity.equals("0")){
                        put("from_city", fromCity);

                    }
                    if(!toCity.equals("0")){
                        put("to_city", toCity);

                    }
                    if(!goodType.equals("0")){
                        put("goods_type", goodType);

                    }
                    if(Tool.isEffective(shipCompany)) {
                        put("ship_company", shipCompany);
                    }
                    // start_date, page_size and curr_page are put without any check.
                    put("start_date", startDate);
                    put("page_size",pageSize);
                    put("curr_page",currPage);

                }
            };


            return getService().searchGoods(postRequest);
        }
    }


    /**
     * Updates an existing goods entry's price and batches, identified by info.goodsId.
     */
    public static class updateGoods extends RSRequestBase<GeneralResponse, RSPostIF> {

        private GoodsInfo info;

        public updateGoods(GoodsInfo info) {
            super(GeneralResponse.class, RSPostIF.class);

            this.info = info;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.updateGoods") {
                @Override
                public void addToMap() {

                    put("goods_id",info.goodsId);
                    put("goods_price",info.goods_price);
                    // putIntoAssembler describes one GoodsInfo.Batch entry, and the assembler's
                    // toString result is sent as the single batch value.
                    put("batch",new ServiceUtils.JsonArrayAssembler<GoodsInfo.Batch>(info.batchList) {
                        @Override
                        public void putIntoAssembler(GoodsInfo.Batch item) {

                            put("start_date",item.start_date);
                            put("expired_date",item.expired_date);
                            put("goods_weight", "" + item.goods_weight);
                            // Unlike the addGoods entries, each update entry also carries
                            // batch_id.
                            put("batch_id", item.batch_id);

                        }
                    }.toString());


                }
            };


            return getService().updateGoods(postRequest);
        }
    }



    /**
     * Publishes a new goods entry built from every relevant GoodsInfo field.
     */
    public static class addGoods extends RSRequestBase<AddGoodResponse, RSPostIF> {



        private GoodsInfo info;

        public addGoods(GoodsInfo info) {
            super(AddGoodResponse.class, RSPostIF.class);
            this.info = info;
        }

        @Override
        public AddGoodResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.addGoods") {
                @Override
                public void addToMap() {

                    // Province is always sent as "0". The location travels in city, district and
                    // the free-text address.
                    put("from_province", "0");
                    // Values prefixed with "" + are converted to text first, so a null there is
                    // sent as "null" rather than omitted.
                    put("from_city", "" + info.from_city);
                    put("from_district", "" + info.from_district);
                    put("from_address", info.from_address);
                    put("to_province", "0");
                    put("to_city", "" + info.to_city);
                    put("to_district", "" + info.to_district);
                    put("to_address", info.to_address);
                    put("goods_type", info.goods_type);
                    put("goods_pic", info.goods_pic);
                    put("use_time", "" + info.use_time);
                    put("goods_price", "" + info.goods_price);
                    put("goods_weight", "" + info.goods_weight);
                    put("goods_unit", info.goods_unit);
                    put("car_type", info.car_type);
                    put("car_length", info.car_length);
                    put("car_load", info.car_load);
                    put("remark", info.remark);
                    put("loss_remark", info.loss_remark);
                    put("unload_contact", info.unload_contact);
                    put("load_contact", info.load_contact);
                    put("vehicle_condition", info.vehicle_condition);
                    put("load_fee_desc", info.load_fee_desc);
                    put("driver_report", info.driver_report);
                    put("prepayment_type", info.prepayment_type);
                    put("loss_threshold",info.loss_threshold);
                    put("goods_single_price",info.goods_single_price);
                    put("path_length",info.path_length);
                    put("partner_id",info.partner_id);
                    // Each batch entry for a new goods entry carries only start_date, expired_date
                    // and goods_weight.
                    put("batch",new ServiceUtils.JsonArrayAssembler<GoodsInfo.Batch>(info.batchList) {
                        @Override
                        public void putIntoAssembler(GoodsInfo.Batch item) {

                            put("start_date",item.start_date);
                            put("expired_date",item.expired_date);
                            put("goods_weight", "" + item.goods_weight);

                        }
                    }.toString());

                }
            };


            return getService().addGoods(postRequest);
        }
    }
    /**
     * Cancels a goods entry by id through transport.cancelGoods.
     */
    public static class cancelGoods extends RSRequestBase<GeneralResponse, RSPostIF> {

        String goodsId;

        public cancelGoods(String goodsId) {
            super(GeneralResponse.class, RSPostIF.class);

            this.goodsId=goodsId;
        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.cancelGoods") {
                @Override
                public void addToMap() {

                    put("goods_id",goodsId);

                }
            };

            return getService().cancelGoods(postRequest);
        }
    }




}
