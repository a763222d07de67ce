/*
 * Declares the room HTTP API as an interface of annotated methods, each tied by its @POST or @GET
 * annotation to a ClientAPI path or, for a few, to a url the caller passes in. Every method
 * returns void and takes a Respose callback typed to the body it expects: CheckRoomEntity,
 * RoomConfig, ServerAreaRespose, or a raw String. The interface also holds the integer result
 * codes for expired service, frozen resources and refused room entry.
 */
package com.velmeren.room.net;

import com.velmeren.base.net.GET;
import com.velmeren.base.net.NetService;
import com.velmeren.base.net.POST;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.ServerAreaRespose;

/**
 * The constants carry no behaviour here; per their own comments, the 3000s cover service and
 * company state and the 4000s cover entering a room.
 */
public interface RoomNetService extends NetService {
    
    /**
     * 服务已过期
     */
    int SUCCESS_SERVER_EXPIRED = 3001;
    
    /**
     * 企业资源被冻结
     */
    int SUCCESS_COMPANY_FROZEN = 3002;
    
    /**
     * 授权过期
     */
    int SUCCESS_CLASSROOM_EXPIRED = 3003;
    
    /**
     * 房间不存在
     */
    int SUCCESS_CLASSROOM_NOT_EXIST = 4007;
    
    /**
     * 房间密码错误
     */
    int SUCCESS_CLASSROOM_PASSWORD_ERROR = 4008;
    
    /**
     * 该房间需要密码才能进入
     */
    int SUCCESS_CLASSROOM_NEED_PASSWORD = 4110;
    
    /**
     * 请求错误，该房间限制访客进入
     */
    int SUCCESS_CLASSROOM_LIMIT_ENTER_ROOM = 4117;
    
    /**
     * The calls with a fixed ClientAPI path all take the same shape: a request string, then a
     * signature, then the typed callback.
     */
    @POST("ClientAPI/checkroom")
    void checkRoom(
            String roomParama,
            String signature,
            Respose<CheckRoomEntity> callback);
    
    @POST("ClientAPI/getconfig")
    void getConfig(
            String params,
            String signature,
            Respose<RoomConfig> callback);
    
    @POST("ClientAPI/equipment")
    void sendDeviceInfo(
            String params,
            String signature,
            Respose<String> callback);
    
    @POST("ClientAPI/getserverarea")
    void getServiceAreaList(
            String params,
            String signature,
            Respose<ServerAreaRespose> callback);
    
    @POST("ClientAPI/networkequipmentcount")
    void sendFrameBadCount(
            String params,
            String signature,
            Respose<String> callback);
    
    @POST("ClientAPI/getroomusernum")
    void getRoomUserNum(
            String params,
            String signature,
            Respose<String> callback);
    
    @POST("ClientAPI/getroomusers")
    void getRoomUserList(
            String params,
            String signature,
            Respose<String> callback);
    
    @POST("ClientAPI/getroomfile")
    void getRoomFile(
            String params,
            String signature,
            Respose<String> callback);
    
    /**
     * Unlike the fixed paths above, this annotation names no path, so the caller passes the full
     * url as the first argument; this call takes no signature, only the params.
     */
    @POST("")
    void sendRoomParameters(
            String url,
            String params,
            Respose<String> callback);
    
    /**
     * Like sendRoomParameters, the target comes from the url argument, but this is a GET with a
     * signature as its second argument, and testSpeed below has the same shape.
     */
    @GET("")
    void getPlayBackRoomJson(
            String url,
            String signature,
            Respose<String> callback);
    
    @GET("")
    void testSpeed(
            String url,
            String signature,
            Respose<String> callback);
    
    /**
     * These two calls pass a token where the others pass a signature; NetService.Respose is the
     * same callback type the others write as Respose.
     */
    @POST("ClientAPI/getULiveStream")
    void getULiveStream(
            String params,
            String token,
            NetService.Respose<String> callback
    );
    
    @POST("ClientAPI/getPlatForm")
    void getPlatForm(
            String params,
            String token,
            Respose<String> callback
    );
    
}
