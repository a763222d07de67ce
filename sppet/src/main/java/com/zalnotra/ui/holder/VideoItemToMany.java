/*
 * Inflates a multi-party video tile and binds its labels and backgrounds. It then carries the
 * tile's user, role, cameras, page place and layout state for the code that moves the tile around.
 * The two renderer fields are not found in the layout here, so they stay null until other code
 * assigns one. VideoState travels through a Parcel as its ordinal.
 */
package com.zalnotra.ui.holder;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalnotra.R;

import org.tkwebrtc.SurfaceViewRenderer;

/**
 * A user's video tile (tk_item_video_frame_many): its renderer goes into rel_group over the
 * background, with the name, trophy and pen marks on top.
 */
public class VideoItemToMany {
    /** Where the tile is: in its row, moved over the whiteboard, splitting the screen, gathered, taken away. */
    public enum VideoState implements Parcelable {
        /**
         * The order of these constants is the parcel format: writeToParcel stores ordinal() and
         * createFromParcel indexes values(). So SplitScreen is written as 2 and read back as
         * SplitScreen. Reordering or inserting constants changes what earlier parcels decode to,
         * and an int outside 0 to 4 throws.
         */
        defult, Move, SplitScreen, VideoCollection, remove;

        public static final Creator<VideoState> CREATOR = new Creator<VideoState>() {
            @Override
            public VideoState createFromParcel(Parcel in) {
                return values()[in.readInt()];
            }

            @Override
            public VideoState[] newArray(int size) {
                return new VideoState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(ordinal());
        }
    }

    public RelativeLayout parent;
    public RelativeLayout rel_group;
    public RelativeLayout re_background;
    public View bg_video_back;
    public ImageView img_video_back;
    public RelativeLayout rlyt_video_back;
    public ImageView bg_img_pen;
    public LinearLayout lin_gift;
    public TextView txt_gift_num;
    public LinearLayout lin_name_label;
    public TextView txt_name;
    public RelativeLayout rel_video_label;
    public View view_choose_selected;
    public SurfaceViewRenderer sf_video;
    public TXCloudVideoView txsf_video;

    /** The user (peer id, or "peer:camera" for one camera of two). */
    public String peerid = "";
    /**
     * -1 marks a tile whose role was never set; the role values themselves are assigned elsewhere.
     */
    public int role = -1;
    public String tk_maincamera;
    public String tk_vicecamera;
    public boolean isOnlyShowTeachersAndVideos;
    public boolean canMove;
    public float moveScale;
    /** Its page and place on the video pages. */
    public int page;
    public int number;
    /**
     * A new tile starts in defult; the other states are set by the code that moves it.
     */
    public VideoState videoState = VideoState.defult;

    public VideoItemToMany(Activity activity) {
        parent = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tk_item_video_frame_many, null, false);
        rel_group = parent.findViewById(R.id.rel_group);
        re_background = parent.findViewById(R.id.re_background);
        bg_video_back = parent.findViewById(R.id.bg_video_back);
        img_video_back = parent.findViewById(R.id.img_video_back);
        rlyt_video_back = parent.findViewById(R.id.rlyt_video_back);
        bg_img_pen = parent.findViewById(R.id.bg_img_pen);
        lin_gift = parent.findViewById(R.id.lin_gift);
        txt_gift_num = parent.findViewById(R.id.txt_gift_num);
        lin_name_label = parent.findViewById(R.id.lin_name_label);
        txt_name = parent.findViewById(R.id.txt_name);
        rel_video_label = parent.findViewById(R.id.rel_video_label);
        view_choose_selected = parent.findViewById(R.id.view_choose_selected);
    }

    /**
     * Gives peerid as stored, which starts as an empty string rather than null, so callers can
     * compare it without a null check.
     */
    public String getPeerid() {
        return peerid;
    }
}
