/*
 * Carries room connection and media options as public fields, each named by its @SerializedName
 * JSON key. It holds no logic; callers read the fields directly.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class TkRoomParams extends BaseEntity {
    /**
     * 是否自动订阅音视频
     */
    @SerializedName("autoSubscribeAV")
    public boolean autoSubAv = false;

    /**
     * 音频源
     */
    @SerializedName("AudioSource")
    public int audioSource = -100;

    /**
     * 最大重连次数
     */
    @SerializedName("tk_max_reconnect_count")
    public int maxReconnectCount = -100;

    /**
     * Same JSON key as RoomUser's useSecureSocket, and likewise defaults to true.
     */
    @SerializedName("tk_use_secure_socket")
    public boolean useSecureSocket = true;

    @SerializedName("encryptMediaData")
    public boolean encryptMediaData = false;

    @SerializedName("tk_getroomfile")
    public boolean tkGetRoomFile;

    @SerializedName("tk_companyDomain")
    public String companyDomain;

    @SerializedName("tk_host")
    public String tkHost;

    @SerializedName("tk_port")
    public int tkPort = -100;

    /**
     * tkRoomType and tkVideoCodec start at -1 instead.
     */
    @SerializedName("tk_room_type")
    public int tkRoomType = -1;

    @SerializedName("hasWhiteboard")
    public boolean hasWhiteboard = true;

    @SerializedName("isAutoDisconnect")
    public boolean isAutoDisconnect = false;
    /**
     * 取消内置的自动增益控制
     */
    @SerializedName("isDisableAGC")
    public boolean isDisableAgc = false;
    /**
     * 设置指定编码器
     */
    @SerializedName("tk_videocodec")
    public int tkVideoCodec = -1;

    @SerializedName("tk_ui_version")
    public String tkUiVersion;


    @SerializedName("tk_auto_close_camera")
    public boolean tkAutoCloseCamera = false;

    @SerializedName("tk_audio_stereo")
    public boolean tkAudioStereo = false;

    @SerializedName("tk_checkroom_interrupt")
    public boolean tkCheckroomInterrupt = false;


    @SerializedName("tk_ui_uniform_version")
    public int tkUiUniformVersion = -100;
}
