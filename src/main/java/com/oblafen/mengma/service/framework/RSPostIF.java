/*
 * Declares the Retrofit endpoints of the service API, each returning its decoded reply directly,
 * so a call blocks the thread that makes it. Every method posts to the same /api path, so the
 * fields or parts sent are the only per-call difference in the request. Four methods
 * (orderUploadPic, updateDriverInfo, updateOwnerInfo and uploadUserPic) send a multipart body; all
 * others send a form-encoded map of string fields. The configured Converter decodes each reply
 * into the declared response type and applies its code check first.
 */
package com.oblafen.mengma.service.framework;

import com.oblafen.mengma.service.models.AddGoodResponse;
import com.oblafen.mengma.service.models.AllConfigResponse;
import com.oblafen.mengma.service.models.BannerResponse;
import com.oblafen.mengma.service.models.BatchInfoResponse;
import com.oblafen.mengma.service.models.DriverInfoResponse;
import com.oblafen.mengma.service.models.GeneralResponse;
import com.oblafen.mengma.service.models.HostInfoResponse;
import com.oblafen.mengma.service.models.ImGroupResponse;
import com.oblafen.mengma.service.models.ImGroupUserResponse;
import com.oblafen.mengma.service.models.LoginResponse;
import com.oblafen.mengma.service.models.MailVerifyResponse;
import com.oblafen.mengma.service.models.MobileVerifyResponse;
import com.oblafen.mengma.service.models.OrderCreateResponse;
import com.oblafen.mengma.service.models.OrderDetailResponse;
import com.oblafen.mengma.service.models.OrderListResponse;
import com.oblafen.mengma.service.models.OrderTradeResponse;
import com.oblafen.mengma.service.models.PartnerResponse;
import com.oblafen.mengma.service.models.PayListResponse;
import com.oblafen.mengma.service.models.PayOrderResponse;
import com.oblafen.mengma.service.models.PushGoodsListResponse;
import com.oblafen.mengma.service.models.RegisterResponse;
import com.oblafen.mengma.service.models.RouteResponse;
import com.oblafen.mengma.service.models.TokenResponse;
import com.oblafen.mengma.service.models.TransportSearchResponse;
import com.oblafen.mengma.service.models.UserInfoUpdatedResponse;
import com.oblafen.mengma.service.models.UserScoreResponse;
import com.oblafen.mengma.service.models.WeiXinPayOrderResponse;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.mime.MultipartTypedOutput;

public interface RSPostIF {
    @FormUrlEncoded
    @POST("/api")
    LoginResponse signIn(@FieldMap Map<String, String> parameters);

    /**
     * Calls typed as GeneralResponse decode into the same shared reply type that the converter
     * reads for its code check, so a normal return means the code was 0 or 200.
     */
    @FormUrlEncoded
    @POST("/api")
    GeneralResponse signOut(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    RegisterResponse register(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse userLocation(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    AddGoodResponse addGoods(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse cancelGoods(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse updateGoods(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    TransportSearchResponse searchGoods(@FieldMap Map<String, String> parameters);


    @FormUrlEncoded
    @POST("/api")
    PushGoodsListResponse goodList(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    RouteResponse getPathLength(@FieldMap Map<String, String> parameters);


    @FormUrlEncoded
    @POST("/api")
    OrderCreateResponse orderCreate(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    OrderListResponse orderList(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    OrderDetailResponse orderDetail(@FieldMap Map<String, String> parameters);

    @POST("/api")
    GeneralResponse orderUploadPic(@Body MultipartTypedOutput keys);

    @FormUrlEncoded
    @POST("/api")
    OrderTradeResponse orderTrade(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse orderCancel(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse orderPayed(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    TokenResponse getIMToken(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse hostForgetPasswd(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse forgetPasswd(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    MobileVerifyResponse sendMobileVerify(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    MailVerifyResponse sendMailVerify(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    BannerResponse getBanner(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    ImGroupResponse getIMGroupList(@FieldMap Map<String, String> parameters);

    /**
     * This is multipart like orderUploadPic, but the reply is mapped to UserInfoUpdatedResponse
     * instead of GeneralResponse.
     */
    @POST("/api")
    UserInfoUpdatedResponse updateDriverInfo(@Body MultipartTypedOutput keys);

    @POST("/api")
    UserInfoUpdatedResponse updateOwnerInfo(@Body MultipartTypedOutput keys);

    @POST("/api")
    GeneralResponse uploadUserPic(@Body MultipartTypedOutput keys);

    @FormUrlEncoded
    @POST("/api")
    PayListResponse getPayList(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    UserScoreResponse getUserScoreList(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    DriverInfoResponse getDriverInfo(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    HostInfoResponse getHostInfo(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    ImGroupUserResponse getIMGroupUserInfo(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    AllConfigResponse getConfig(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    PartnerResponse getPartnerList(@FieldMap Map<String, String> parameters);

    /**
     * Both payment signing calls use the same form-encoded shape and differ only in the response
     * type they decode.
     */
    @FormUrlEncoded
    @POST("/api")
    PayOrderResponse getAliSign(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    WeiXinPayOrderResponse getWeiXinSign(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    BatchInfoResponse batchInfo(@FieldMap Map<String, String> parameters);

    @FormUrlEncoded
    @POST("/api")
    GeneralResponse changePasswd(@FieldMap Map<String, String> parameters);

}
