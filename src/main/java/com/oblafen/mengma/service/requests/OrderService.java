/*
 * Groups one request class per order operation, each binding a response model to the RSPostIF
 * service through the RSRequestBase constructor. Each class stores its constructor arguments in
 * fields. Its loadDataFromNetwork then builds an anonymous PostRequest named after the remote
 * method, fills it in addToMap from those fields, and passes it to the matching getService()
 * method. Most operations send only order_name. orderList sends paging values, and create sends a
 * batch and a weight under a transport method name. upLoadPic wraps its text fields in a
 * PostResourceRequest that may also carry an image part.
 */
package com.oblafen.mengma.service.requests;

import com.oblafen.mengma.service.framework.PostRequest;
import com.oblafen.mengma.service.framework.PostResourceRequest;
import com.oblafen.mengma.service.framework.RSPostIF;
import com.oblafen.mengma.service.framework.RSRequestBase;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.OrderDetailResponse;
import com.oblafen.mengma.service.models.OrderListResponse;
import com.oblafen.mengma.service.models.OrderTradeResponse;
import com.oblafen.mengma.service.models.PayListResponse;

import java.io.File;

import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public class OrderService {

    /**
     * Request for one order's payment list, keyed only by the order name.
     */
    public static class getPayList extends RSRequestBase<PayListResponse, RSPostIF> {
        String orderName;

        public getPayList(String orderName) {
            super(PayListResponse.class, RSPostIF.class);

            this.orderName=orderName;
        }

        @Override
        public PayListResponse loadDataFromNetwork() throws Exception {

            // The string given to PostRequest names the remote method. The overridden addToMap
            // reads orderName from the enclosing request's field rather than from a local copy.
            PostRequest postRequest = new PostRequest("order.getPay") {
                @Override
                public void addToMap() {
                    put("order_name",orderName);
                }
            };

            return getService().getPayList(postRequest);
        }
    }




    /**
     * Same shape as getPayList, but it targets order.trade and is answered through orderTrade with
     * an OrderTradeResponse.
     */
    public static class trade extends RSRequestBase<OrderTradeResponse, RSPostIF> {
        String orderName;


        public trade(String orderName) {
            super(OrderTradeResponse.class, RSPostIF.class);

            this.orderName=orderName;

        }

        @Override
        public OrderTradeResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.trade") {
                @Override
                public void addToMap() {
                    put("order_name",orderName);
                }
            };

            return getService().orderTrade(postRequest);
        }
    }



    public static class upLoadPic extends RSRequestBase<GeneralResponse, RSPostIF> {

        String orderName;
        String certificatePic;
        String goodsNum;
        String loadType;

        /**
         * The arguments come in the order orderName, goodsNum, loadType, then the image path; the
         * path is the odd one out, being last here but second among the fields.
         */
        public upLoadPic(String orderName,String goodsNum,String loadType,String certificatePic) {
            super(GeneralResponse.class, RSPostIF.class);

            this.orderName=orderName;
            this.certificatePic=certificatePic;
            this.goodsNum=goodsNum;
            this.loadType=loadType;




        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {

            // Text fields go in an ordinary PostRequest and the file goes in a separate
            // PostResourceRequest; attach joins the two before the service call.
            PostRequest postRequest = new PostRequest("order.loadPic") {
                @Override
                public void addToMap() {
                    put("order_name",orderName);
                    put("goods_num", goodsNum);
                    put("load_type", loadType);

                }
            };

            PostResourceRequest request = new PostResourceRequest() {
                @Override
                public void addStreamToMultiValueMap(MultipartTypedOutput output) {

                    // The image part is optional. A null path, or a path with no file on disk,
                    // adds nothing, and the request still goes out with just order_name, goods_num
                    // and load_type.
                    if (certificatePic != null) {
                        File file = new File(certificatePic);
                        if (file.exists()) {
                            // The part is always labelled image/jpg, whatever the file's real
                            // type, and is sent under the key certificate_pic.
                            output.addPart("certificate_pic", new TypedFile("image/jpg", new File(certificatePic)));
                        }
                    }


                }
            };

            return getService().orderUploadPic(request.attach(postRequest));
        }
    }



    /**
     * Loads one order's details through order.orderInfo, keyed by order name.
     */
    public static class detail extends RSRequestBase<OrderDetailResponse, RSPostIF> {
        String orderName;


        public detail(String orderName) {
            super(OrderDetailResponse.class, RSPostIF.class);

            this.orderName=orderName;

        }

        @Override
        public OrderDetailResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.orderInfo") {
                @Override
                public void addToMap() {
                    put("order_name", orderName);

                }
            };

            return getService().orderDetail(postRequest);
        }
    }



    /**
     * Cancels an order by name; the reply is only a GeneralResponse.
     */
    public static class cancel extends RSRequestBase<GeneralResponse, RSPostIF> {

        String orderName;


        public cancel(String orderName) {
            super(GeneralResponse.class, RSPostIF.class);

            this.orderName=orderName;



        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.cancel") {
                @Override
                public void addToMap() {
                    put("order_name",orderName);

                }
            };

            return getService().orderCancel(postRequest);
        }
    }

    /**
     * Pages through orders that match a filter code.
     */
    public static class orderList extends RSRequestBase<OrderListResponse, RSPostIF> {

        String orderFilter;
        String pageSize;
        String currPage;


        public orderList(int orderFilter,int pageSize,int currPage) {
            super(OrderListResponse.class, RSPostIF.class);

            // The ints are turned into decimal text here so that addToMap can put strings. For
            // example, orderList(2, 10, 1) sends order_filter "2", page_size "10" and curr_page
            // "1".
            this.orderFilter="" + orderFilter;
            this.pageSize="" + pageSize;
            this.currPage="" + currPage;

        }

        @Override
        public OrderListResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.orderList") {
                @Override
                public void addToMap() {
                    put("order_filter",orderFilter);
                    put("page_size",pageSize);
                    put("curr_page",currPage);

                }
            };

            return getService().orderList(postRequest);
        }
    }
    /**
     * Reports an order as paid through order.orderPayed, sending only its name.
     */
    public static class orderPayed extends RSRequestBase<GeneralResponse, RSPostIF> {

        String orderName;



        public orderPayed(String orderName) {
            super(GeneralResponse.class, RSPostIF.class);

            this.orderName=orderName;


        }

        @Override
        public GeneralResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("order.orderPayed") {
                @Override
                public void addToMap() {
                    put("order_name",orderName);

                }
            };

            return getService().orderPayed(postRequest);
        }
    }

    /**
     * Creates an order from a transport batch. Unlike its neighbours, it calls
     * transport.createOrder, sending batch_id and order_weight exactly as given.
     */
    public static class create extends RSRequestBase<OrderCreateResponse, RSPostIF> {

        String batchId;
        String orderWeight;


        public create(String batchId,String orderWeight) {
            super(OrderCreateResponse.class, RSPostIF.class);

            this.batchId=batchId;
            this.orderWeight=orderWeight;
        }

        @Override
        public OrderCreateResponse loadDataFromNetwork() throws Exception {

            PostRequest postRequest = new PostRequest("transport.createOrder") {
                @Override
                public void addToMap() {
                    put("batch_id",batchId);
                    put("order_weight",orderWeight);


                }
            };

            return getService().orderCreate(postRequest);
        }
    }




}
