/*
 * Declares the app's HTTP API as a Retrofit interface, covering account, order and payment, shared
 * backpack, resource and server-side editing endpoints. HttpEngine creates it from the current
 * Retrofit and wraps most calls with its threading. All methods but findModFile return an RxJava
 * Observable, which sends the request when subscribed. config takes a full URL instead of a path.
 */
package cn.selvanix.miniaide.http;

import cn.selvanix.miniaide.entity.CloudBackpackPage;
import cn.selvanix.miniaide.entity.Config;
import cn.selvanix.miniaide.entity.Order;
import cn.selvanix.miniaide.entity.OrderType;

import com.alibaba.fastjson.JSONObject;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AppService {
    /**
     * Sends loginData as a single form field. The body comes back raw, so the caller does the
     * parsing.
     */
    @POST("/user/login")
    @FormUrlEncoded
    Observable<ResponseBody> login(@Field("loginData")String loginData);

    @GET("/user/info")
    Observable<ResponseBody> info();

    @GET("/user/syncVip")
    Observable<ResponseBody> syncVip();

    @GET("/user/logout")
    Observable<JSONObject> logout();

    @GET("/order/findAllOrderType")
    Observable<List<OrderType>> findAllOrderType();

    @GET("/order/findOrderByUid")
    Observable<List<Order>> findOrderByUid();

    @GET("/order/findOrderByOutTradeNo")
    Observable<Order> findOrderByOutTradeNo(@Query("outTradeNo")String outTradeNo);

    /**
     * The id is sent under the query key oderTypeId, the same key for all three payment providers.
     * Renaming it changes what the server receives.
     */
    @GET("/aliPay/makeOrder")
    Observable<JSONObject> makeAliPayOrder(@Query("oderTypeId") int orderTypeId);

    @GET("/aliPay/orderQuery")
    Observable<JSONObject> queryAliPayOrder(@Query("outTradeNo") String outTradeNo);

    @GET("/qqPay/makeOrder")
    Observable<JSONObject> makeQqOrder(@Query("oderTypeId")int orderTypeId);

    @GET("/qqPay/orderQuery")
    Observable<JSONObject> queryQqOrder(@Query("outTradeNo")String outTradeNo);

    @GET("/wechatPay/makeOrder")
    Observable<JSONObject> makeWechatOrder(@Query("oderTypeId") int orderTypeId);

    @GET("/wechatPay/orderQuery")
    Observable<JSONObject> queryWechatOrder(@Query("outTradeNo") String outTradeNo);

    @GET("/items")
    Observable<ResponseBody> items();

    @GET("/backpack/findAllByUid")
    Observable<JSONObject> findAllByUid();

    /**
     * Both values become query parameters. Retrofit leaves a null title out of the URL entirely.
     */
    @GET("/backpack/findAll")
    Observable<CloudBackpackPage> findAll(@Query("title") String title, @Query("page")int page);

    @GET("/backpack/findOne")
    Observable<JSONObject> findOne(@Query("id")int id);

    @GET("/backpack/updateDownload")
    Observable<JSONObject> updateDownload(@Query("id")int id);

    /**
     * The whole backpack travels as one string field. updateBackpack adds the id of the stored
     * entry to replace.
     */
    @FormUrlEncoded
    @POST("/backpack/saveBackpack")
    Observable<JSONObject> saveBackpack(@Field("title")String title, @Field("description")String description, @Field("backpack")String backpack);

    @FormUrlEncoded
    @POST("/backpack/updateBackpack")
    Observable<JSONObject> updateBackpack(@Field("id")int id,@Field("title")String title, @Field("description")String description, @Field("backpack")String backpack);

    @FormUrlEncoded
    @POST("/backpack/deleteOne")
    Observable<JSONObject> deleteOne(@Field("id")int id);

    @GET("/resource/findAllCreature")
    Observable<JSONObject> findAllCreature();

    @GET("/resource/findAllModFile")
    Observable<JSONObject> findAllModFile();

    @Streaming
    @GET("/resource/findModFile")
    Call<ResponseBody> findModFile(@Query("id")int id);

    @GET
    Observable<Config> config(@Url String configUrl);

    @POST("/method/mapShiftSelectMap")
    Observable<ResponseBody> mapShiftSelectMap();

    @POST("/method/editBackpackItemSelectItem")
    Observable<ResponseBody> editBackpackItemSelectItem();

    @FormUrlEncoded
    @POST("/method/editMapDoEditMapDate")
    Observable<ResponseBody> editMapDoEditMapDate(@Field("fileHex")String newFileHex,@Field("text")String text,@Field("def")boolean def);

    @FormUrlEncoded
    @POST("/method/editMapDoEditMapMode")
    Observable<ResponseBody> editMapDoEditMapMode(@Field("mapHexInfo")String mapHex,@Field("indexMiniId")int indexMiniId,@Field("modeId") String modeId);

    @FormUrlEncoded
    @POST("/method/editRuneDoSaveRune")
    Observable<ResponseBody> editRuneDoSaveRune(@Field("hexBackpack")String hexBackpack);

}
