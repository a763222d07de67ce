/*
 * Holds one room participant's attributes in two views kept in step: typed fields read by getters,
 * and a properties map that each mirroring setter also writes. Publish state also sits in a
 * separate integer map, under "none" for the default or under "publishstate" /
 * "publishstate:<cameraId>" when set per camera. videoStatus() reads that map, while audioStatus()
 * and videoStatus(cameraId) read properties. Users are built by the nested Gson Deserializer, by
 * parseJson, or by the deprecated constructors that parse a "properties" JSON string, and toJson
 * turns one back into a flat JSON object. Per-stream playback flags live in a lazily created
 * PlayingStream.
 */
package com.velmeren.room.entity;

import android.text.TextUtils;

import com.velmeren.base.data.BaseEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

public class RoomUser extends BaseEntity {
    // 发布状态
    private HashMap<String, Integer> publishStateMap = new HashMap<String, Integer>();
    @SerializedName("devicetype")
    private String deviceType;
    @SerializedName("systemversion")
    private String systemVersion;
    @SerializedName("version")
    private String version;
    @SerializedName("appType")
    private String appType;
    @SerializedName("servername")
    private String serverName;
    @SerializedName("volume")
    private String volume;
    @SerializedName("tk_lowConsume")
    private String tkLowConsume;
    @SerializedName("tk_version")
    private String tkVersion;
    @SerializedName("userid")
    private String userId;
    @SerializedName("isInBackGround")
    private boolean isInBackGround;
    @SerializedName("tk_area")
    private String tkArea;
    @SerializedName("tk_carrier")
    private String tkCarrier;
    @SerializedName("raisehand_ts")
    private long raiseHandTs;
    @SerializedName("raisehand")
    private boolean raiseHand;
    @SerializedName("tk_maincamera")
    private String tkMainCamera;
    @SerializedName("nickname")
    private String nickName = "";
    /**
     * Has no serialized name; the deprecated constructors fill it from "id" and toJson writes it
     * back under "id".
     */
    private String peerId = "";
    /**
     * Stays -1 unless a role is parsed or set.
     */
    @SerializedName("role")
    private int role = -1;
    @SerializedName("hasaudio")
    private boolean hasAudio = true;
    @SerializedName("hasvideo")
    private boolean hasVideo = true;
    @SerializedName("tk_disablevideo")
    private boolean disablevideo = false; // 是否禁用摄像头
    @SerializedName("tk_disableaudio")
    private boolean disableaudio = false; // 是否禁用麦克风
    @SerializedName("candraw")
    private boolean canDraw = false;
    @SerializedName("videoPublished")
    private int videoPublished;
    /**
     * Holds the same text as the "none" key that the publish-state methods write as a literal.
     */
    private final String KEY_PUBLISHSTATE_CAMERAID_DEFAULT = "none";
    @SerializedName("audioPublished")
    private int audioPublished;
    /**
     * Kept only in this field; setStreamType does not mirror it into properties.
     */
    private TK_VIDEO_STREAM_TYPE streamType = TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG;
    /**
     * Starts empty. The legacy constructors replace it only when a non-empty "properties" string
     * parses.
     */
    private ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
    /**
     * Created on the first putState call; until then the stream queries answer false and
     * removeState returns "".
     */
    private PlayingStream playingStream = null;
    public void putState(String streamId, boolean small, boolean muteV, boolean muteA) {
        if (playingStream == null) {
            playingStream = new PlayingStream();
        }
        playingStream.put(streamId, small, muteV, muteA);
    }

    public boolean isSmall(String streamId) {
        return playingStream != null && playingStream.isSmall(streamId);
    }

    public boolean isMuteVideo(String streamId) {
        return playingStream != null && playingStream.isMuteVideo(streamId);
    }

    public boolean isMuteAudio(String streamId) {
        return playingStream != null && playingStream.isMuteAudio(streamId);
    }

    /**
     * Returns "" when no stream was ever recorded, otherwise whatever PlayingStream.remove gives
     * back.
     */
    public String removeState(String streamId) {
        if (playingStream == null) {
            return "";
        }
        return playingStream.remove(streamId);
    }

    public boolean hasState(String streamId) {
        if (playingStream == null) {
            return false;
        }
        return playingStream.has(streamId);
    }

    /**
     * 是否开启双流
     */
    @SerializedName("tk_enabledualstream")
    private boolean enableDualStream = false;

    /**
     * Defaults to true; setUseSecureSocket mirrors changes into properties under the same key.
     */
    @SerializedName("tk_use_secure_socket")
    private boolean useSecureSocket = true;
    /**
     * UDP连接状态
     */
    @SerializedName("udpstate")
    private int udpState;

    /**
     * 屏幕共享状态
     */
    @SerializedName("tk_screenstate")
    private int tkScreenState;
    /**
     * UI版本
     */
    @SerializedName("uiversion")
    private String uiVersion;
    /**
     * 用户IP地址
     */
    @SerializedName("tk_ip")
    private String tkIp;

    /**
     * Leaves every typed field at its declared default, with an empty properties map.
     */
    public RoomUser() {
        properties = new ConcurrentHashMap<>();
    }

    /**
     * Returns null when the text is not a JSON object; a non-empty "properties" string is read
     * into a new user, which is returned, and otherwise this is returned.
     */
    public RoomUser parseJson(String jsonstr) {
        JSONObject attrsObj;
        String properties = null;
        try {
            attrsObj = new JSONObject(jsonstr);
        } catch (JSONException e1) {
            e1.printStackTrace();
            attrsObj = null;
        }
        if (attrsObj == null) {
            return null;
        }
        // org.json's optString yields "" rather than null for a missing key, so the emptiness test
        // covers both absent and empty values.
        properties = attrsObj.optString("properties");

        if (!TextUtils.isEmpty(properties)) {

            // The new user is built from the nested "properties" text alone; this instance is not
            // changed in that case.
            return JsonUtils.jsonToInstance(properties, RoomUser.class);
        }
        return this;
    }

    @Deprecated
    public RoomUser(JSONObject attrsObj) {

        this.peerId = attrsObj.optString("id");
        attrsObj.optString("streams");
        String properties = attrsObj.optString("properties");
        // Only a non-empty string is parsed; otherwise properties stays the empty map and every
        // typed field keeps its default.
        if (properties != null && properties instanceof String && !((String) properties).isEmpty()) {
            try {
                // If the string is not valid JSON, JSONException is thrown here and caught below,
                // so properties and the typed fields keep their defaults.
                this.properties = AppRtcUtils.jsonToMap1(new JSONObject(properties));
                if (this.properties.containsKey("role")) {
                    // Only JSONException is caught, so a role that is not integer text throws
                    // NumberFormatException out of the constructor.
                    this.role = Integer.parseInt(this.properties.get("role").toString());
                }
                if (this.properties.containsKey("nickname")) {
                    this.nickName = this.properties.get("nickname").toString();
                }
                // When "properties" is present, a missing flag key gives false, overriding the
                // true defaults of hasAudio and hasVideo.
                hasAudio = getBoolean("hasaudio");
                hasVideo = getBoolean("hasvideo");
                disablevideo = getBoolean("tk_disablevideo");
                disableaudio = getBoolean("tk_disableaudio");
                canDraw = getBoolean("candraw");

                // The raw value goes to publishStateMap under "none", the key videoStatus() and
                // getPublishState() read; e.g. {"publishstate":3} makes videoStatus() return 1.
                if (this.properties.containsKey("publishstate")) {
                    publishStateMap.put("none", Integer.parseInt(this.properties.get("publishstate").toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same parsing as the JSONObject constructor, except that tk_disablevideo and tk_disableaudio
     * are not read and those flags stay false.
     */
    @Deprecated
    public RoomUser(Map<String, String> attrs) {
        this.peerId = attrs.get("id");
        attrs.get("streams");
        String properties = attrs.get("properties");

        if (properties != null && properties instanceof String && !((String) properties).isEmpty()) {

            try {
                this.properties = AppRtcUtils.jsonToMap1(new JSONObject(properties));
                if (this.properties.containsKey("role")) {
                    this.role = Integer.parseInt(this.properties.get("role").toString());
                }
                if (this.properties.containsKey("nickname")) {
                    this.nickName = this.properties.get("nickname").toString();
                }
                hasAudio = getBoolean("hasaudio");
                hasVideo = getBoolean("hasvideo");
                canDraw = getBoolean("candraw");

                if (this.properties.containsKey("publishstate")) {
                    publishStateMap.put("none", Integer.parseInt(this.properties.get("publishstate").toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a flag from properties. A missing key gives false and a Boolean is returned as is.
     * Anything else is turned to text and parsed as an int, where nonzero is true: 1 or "1" gives
     * true, 0 gives false. A String such as "true" is not an int and makes Integer.valueOf throw
     * NumberFormatException.
     */
    private boolean getBoolean(String key) {
        if (!properties.containsKey(key)) {
            return false;
        }
        Object object = properties.get(key);
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        int i = Integer.valueOf(properties.get(key).toString());
        return i == 0 ? false : true;
    }

    /**
     * Looks up "publishstate", or "publishstate:<cameraId>" when cameraId is non-empty, in
     * properties only, giving 0 when absent; the (int) cast needs the stored value to be an
     * Integer.
     */
    public int publishState(String cameraId) {
        String key = "publishstate";
        if (!TextUtils.isEmpty(cameraId)) {
            key = "publishstate:" + cameraId;
        }
        int publishstate = properties.get(key) == null ? 0 : (int) properties.get(key);

        return publishstate;
    }

    /**
     * 0-没有视频 1-有视频
     */
    public int videoStatus() {
        // Reads the default entry of publishStateMap, not properties; e.g. state 3 gives 1 and
        // state 1 gives 0.
        int publishstate = publishStateMap.containsKey("none") ? publishStateMap.get("none") : 0;
        boolean hasVideo = (publishstate == PUBLISH_STATE_VIDEOONLY || publishstate == PUBLISH_STATE_BOTH);
        return hasVideo ? 1 : 0;
    }

    /**
     * Same test as videoStatus() but against properties, under "publishstate" or
     * "publishstate:<cameraId>".
     */
    public int videoStatus(String cameraId) {
        String key = "publishstate";
        if (!TextUtils.isEmpty(cameraId)) {
            key = "publishstate:" + cameraId;
        }
        int publishstate = properties.get(key) == null ? 0 : (int) properties.get(key);

        boolean hasVideo = (publishstate == PUBLISH_STATE_VIDEOONLY || publishstate == PUBLISH_STATE_BOTH);

        return hasVideo ? 1 : 0;
    }


    /**
     * Scans every properties key containing "publishstate", so the default entry and each
     * per-camera entry count. For example, publishstate:camA = 2 and publishstate:camB = 1 gives
     * 1, since one audio-carrying entry is enough.
     */
    public int audioStatus() {
        boolean hasAudio = false;
        for (String item : properties.keySet()) {
            if (item.contains("publishstate")) {
                int status = (int) properties.get(item);
                if (status == PUBLISH_STATE_AUDIOONLY || status == PUBLISH_STATE_BOTH) {
                    hasAudio = true;
                }
            }

        }
        return hasAudio ? 1 : 0;
    }


    /**
     * Fixed fields go in first, then each properties entry is put over them, so a properties value
     * for a shared key such as "nickname" or "publishstate" replaces the field's value in the
     * output.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("nickname", nickName);
            object.put("id", peerId);
            object.put("role", role);
            object.put("hasaudio", hasAudio);
            object.put("hasvideo", hasVideo);
            object.put("candraw", canDraw);
            object.put("publishstate", publishStateMap.containsKey("none") ? publishStateMap.get("none") : 0);
            for (String key : properties.keySet()) {
                object.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            // On JSONException the object is returned filled up to the failing put.
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Values run 0 to 5; videoStatus and audioStatus test only AUDIOONLY, VIDEOONLY and BOTH.
     */
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_NONE = 0;
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_AUDIOONLY = 1;
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_VIDEOONLY = 2;
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_BOTH = 3;
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_MUTE_ALL = 4;
    @PUBLISHSTATE
    public static final int PUBLISH_STATE_LOCAL = 5;


    /**
     * Writes both publishStateMap and properties under "publishstate:<cameraId>", or under
     * "publishstate" when cameraId is empty. For example, setPublishState("", 2) with no "none"
     * entry makes getPublishState() return 2 through properties.
     */
    public void setPublishState(String cameraId, int publishState) {
        String key = "publishstate";
        if (!TextUtils.isEmpty(cameraId)) {
            key = "publishstate:" + cameraId;
        }
        publishStateMap.put(key, publishState);

        properties.put(key, publishState);

    }

    /**
     * Writes the default state to both maps: "none" in publishStateMap and "publishstate" in
     * properties.
     */
    public void setPublishState(@PUBLISHSTATE int publishState) {
        publishStateMap.put("none", publishState);
        properties.put("publishstate", publishState);
    }

    /**
     * Checks publishStateMap first, then properties, then falls back to PUBLISH_STATE_NONE; e.g.
     * "cam1" with nothing under "publishstate:cam1" in either map gives 0.
     */
    public int getPublishState(String cameraId) {
        String key = "publishstate";
        if (!TextUtils.isEmpty(cameraId)) {
            key = "publishstate:" + cameraId;
        }
        if (publishStateMap.containsKey(key)) {
            return publishStateMap.get(key);
        } else if (properties == null)
            return PUBLISH_STATE_NONE;
        else
            return properties.containsKey(key) ? (int) properties.get(key) : PUBLISH_STATE_NONE;
    }

    /**
     * Prefers the "none" entry, then properties' "publishstate", then PUBLISH_STATE_NONE.
     */
    public int getPublishState() {
        return publishStateMap.containsKey("none") ? publishStateMap.get("none") : properties == null ?
                PUBLISH_STATE_NONE :
                properties.containsKey("publishstate") ? (int) properties.get("publishstate") :
                        PUBLISH_STATE_NONE;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * A null value is not put into properties because ConcurrentHashMap rejects null values. The
     * field is still set to null, and any earlier properties entry stays. The other String setters
     * follow the same rule.
     */
    public void setDeviceType(String deviceType) {
        if (deviceType != null) {
            this.properties.put("devicetype", deviceType);
        }
        this.deviceType = deviceType;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        if (systemVersion != null) {
            this.properties.put("systemversion", systemVersion);
        }
        this.systemVersion = systemVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        if (version != null) {
            this.properties.put("version", version);
        }
        this.version = version;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        if (appType != null) {
            this.properties.put("appType", appType);
        }
        this.appType = appType;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        if (serverName != null) {
            this.properties.put("servername", serverName);
        }
        this.serverName = serverName;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        if (volume != null) {
            this.properties.put("volume", volume);
        }
        this.volume = volume;
    }

    public String getTkLowConsume() {
        return tkLowConsume;
    }

    public void setTkLowConsume(String tkLowConsume) {
        if (tkLowConsume != null) {
            this.properties.put("tk_lowConsume", tkLowConsume);
        }
        this.tkLowConsume = tkLowConsume;
    }

    public String getTkVersion() {
        return tkVersion;
    }

    public void setTkVersion(String tkVersion) {
        if (tkVersion != null) {
            this.properties.put("tk_version", tkVersion);
        }
        this.tkVersion = tkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        if (userId != null) {
            this.properties.put("userid", userId);
        }
        this.userId = userId;
    }

    public boolean isInBackGround() {
        return isInBackGround;
    }

    /**
     * Primitive setters like this one always mirror into properties, since a boxed primitive is
     * never null.
     */
    public void setInBackGround(boolean inBackGround) {
        this.properties.put("isInBackGround", inBackGround);
        this.isInBackGround = inBackGround;
    }

    public String getTkArea() {
        return tkArea;
    }

    public void setTkArea(String tkArea) {
        if (tkArea != null) {
            this.properties.put("tk_area", tkArea);
        }
        this.tkArea = tkArea;
    }

    public String getTkCarrier() {
        return tkCarrier;
    }

    public void setTkCarrier(String tkCarrier) {
        if (tkCarrier != null) {
            this.properties.put("tk_carrier", tkCarrier);
        }
        this.tkCarrier = tkCarrier;
    }

    public long getRaiseHandTs() {
        return raiseHandTs;
    }

    public void setRaiseHandTs(long raiseHandTs) {
        this.properties.put("raisehand_ts", raiseHandTs);
        this.raiseHandTs = raiseHandTs;
    }

    public boolean isRaiseHand() {
        return raiseHand;
    }

    public void setRaiseHand(boolean raiseHand) {
        // Writes under "raisehand", the same key the field is deserialized from.
        this.properties.put("raisehand", raiseHand);
        this.raiseHand = raiseHand;
    }

    public String getTkMainCamera() {
        return tkMainCamera;
    }

    public void setTkMainCamera(String tkMainCamera) {
        if (tkMainCamera != null) {
            this.properties.put("tk_maincamera", tkMainCamera);
        }
        this.tkMainCamera = tkMainCamera;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        if (nickName != null) {
            this.properties.put("nickname", nickName);
        }
        this.nickName = nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    /**
     * The peer id is not mirrored into properties; toJson writes it as "id" directly.
     */
    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.properties.put("role", role);
        this.role = role;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.properties.put("hasaudio", hasAudio);
        this.hasAudio = hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.properties.put("hasvideo", hasVideo);
        this.hasVideo = hasVideo;
    }

    public boolean isDisableVideo() {
        return disablevideo;
    }

    public void setDisableVideo(boolean disablevideo) {
        this.properties.put("tk_disablevideo", disablevideo);
        this.disablevideo = disablevideo;
    }

    public boolean isDisableAudio() {
        return disableaudio;
    }

    public void setDisableAudio(boolean disableaudio) {
        this.properties.put("tk_disableaudio", disableaudio);
        this.disableaudio = disableaudio;
    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        this.properties.put("candraw", canDraw);
        this.canDraw = canDraw;
    }

    public int getVideoPublished() {
        return videoPublished;
    }

    public void setVideoPublished(int videoPublished) {
        this.properties.put("videoPublished", videoPublished);
        this.videoPublished = videoPublished;
    }

    public int getAudioPublished() {
        return audioPublished;
    }


    public void setAudioPublished(int audioPublished) {
        this.properties.put("audioPublished", audioPublished);
        this.audioPublished = audioPublished;
    }

    public boolean isEnableDualStream() {
        return enableDualStream;
    }

    public void setEnableDualStream(boolean enableDualStream) {
        this.properties.put("tk_enabledualstream", 1);
        this.enableDualStream = enableDualStream;
    }

    public int getUdpState() {
        return udpState;
    }

    public void setUdpState(int udpState) {
        this.properties.put("udpstate", udpState);
        this.udpState = udpState;
    }

    public int getTkScreenState() {
        return tkScreenState;
    }

    public void setTkScreenState(int tkScreenState) {
        this.properties.put("tk_screenstate", tkScreenState);
        this.tkScreenState = tkScreenState;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        if (uiVersion != null) {
            this.properties.put("uiversion", uiVersion);
        }
        this.uiVersion = uiVersion;
    }

    public String getTkIp() {
        return tkIp;
    }

    public void setTkIp(String tkIp) {
        if (tkIp != null) {
            this.properties.put("tk_ip", tkIp);
        }
        this.tkIp = tkIp;
    }

    public boolean isUseSecureSocket() {
        return useSecureSocket;
    }

    public void setUseSecureSocket(boolean useSecureSocket) {
        this.properties.put("tk_use_secure_socket", useSecureSocket);
        this.useSecureSocket = useSecureSocket;
    }

    public TK_VIDEO_STREAM_TYPE getStreamType() {
        return streamType;
    }

    public void setStreamType(TK_VIDEO_STREAM_TYPE streamParms) {
        this.streamType = streamParms;
    }

    /**
     * ConcurrentHashMap's key iterator tolerates removals during the walk, so entries can be
     * deleted mid-loop. Every key containing "videoPublished" or "audioPublished" is dropped, and
     * both counters return to 0.
     */
    public void clearPublished() {
        Iterator iter = properties.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.contains("videoPublished")) {
                properties.remove(key);
            } else if (key.contains("audioPublished")) {
                properties.remove(key);
            }
        }
        this.videoPublished = 0;
        this.audioPublished = 0;
    }

    /**
     * Removes only keys containing "videoPublished", leaving audio entries and audioPublished
     * untouched.
     */
    public void clearVideoPublished() {
        Iterator iter = properties.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.contains("videoPublished")) {
                properties.remove(key);
            }
        }
        this.videoPublished = 0;
    }

    public void clearAudioPublished() {
        Iterator iter = properties.keySet().iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            if (key.contains("audioPublished")) {
                properties.remove(key);
            }
        }
        this.audioPublished = 0;
    }

    /**
     * Hands out the live map, so changes made through it are seen by every method here that reads
     * properties.
     */
    @Deprecated
    public ConcurrentHashMap<String, Object> getProperties() {
        return properties;
    }

    /**
     * Swaps in the given map without updating the typed fields, which keep their old values.
     */
    @Deprecated
    public void setProperties(ConcurrentHashMap<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Gson deserializer that first converts the element's full text with JsonUtils, then routes
     * each top-level entry. Publish-state keys go through setPublishState, and all other keys are
     * copied raw into properties.
     */
    public static class Deserializer implements JsonDeserializer<RoomUser> {

        @Override
        public RoomUser deserialize(JsonElement roomJson, Type typeOfT, JsonDeserializationContext context) throws
                JsonParseException {
            String jsonString = roomJson.toString();
            RoomUser user = JsonUtils.jsonToInstance(jsonString, RoomUser.class);

            JsonObject userJsonObj = roomJson.getAsJsonObject();
            // A second, org.json copy of the same text supplies the raw values put into properties
            // below.
            JSONObject propUserJson = null;
            try {
                propUserJson = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Iterator iter = userJsonObj.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                if ("publishstate".equals(key)) {
                    // getAsInt needs a numeric value; anything else makes it throw.
                    int state = userJsonObj.get(key).getAsInt();
                    user.setPublishState(state);
                } else if (key.contains("publishstate:")) {
                    int state = userJsonObj.get(key).getAsInt();
                    // The camera id is everything after the first "publishstate:"; e.g.
                    // "publishstate:cam1" gives idx 0 + 13 = 13 and camera id "cam1".
                    int idx = key.indexOf("publishstate:") + "publishstate:".length();
                    user.setPublishState(key.substring(idx), state);
                } else {
                    // Keys already mapped to typed fields are stored here too, so toJson can write
                    // them back.
                    user.getProperties().put(key, propUserJson.opt(key));
                }
            }
            return user;
        }
    }

    /**
     * Source-only marker for publish-state values; the compiler drops it, so it enforces nothing
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUBLISHSTATE {

    }
}
