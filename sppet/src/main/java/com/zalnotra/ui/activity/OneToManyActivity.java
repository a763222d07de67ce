/*
 * Adds the state of a one-teacher, many-student room on top of the shared class screen: the size a
 * tile takes when dragged onto the whiteboard, the audio isolation choice, and the gathered tiles.
 * The group discussion code calls its helpers to play, stop and hide users' video and audio, and
 * doUnPlayAudio reads the isolation flag that the speed-mode popup updates.
 */
package com.zalnotra.ui.activity;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.room.RoomControler;
import com.zalnotra.utils.DoubleShotUtils;

import java.util.LinkedHashMap;

/** The class room of one teacher and many students (the room types other than 0, 4 and 7). */
public class OneToManyActivity extends BaseClassRoomActivity {
    /** The tiles gathered by the teacher (peer id: whether gathered), as the VideoCollection message says. */
    public LinkedHashMap<String, Boolean> msgVideoCollction = new LinkedHashMap<>();
    /** The size a tile dragged onto the whiteboard takes. */
    public double printWidth;
    public double printHeight;
    public int wid;
    /** Whether the students only hear the teacher (audio isolation). */
    public boolean isAudioIsolation;

    @Override
    public void initData() {
        super.initData();
        // Computed after super.initData, once the base screen has measured the screen width.
        wid = mScreenValueWidth;
        // A dragged tile is a quarter of the screen wide and 4:3: on a 1280 wide screen that is
        // 320 by 240.
        printWidth = wid / 4.0;
        printHeight = printWidth * 3 / 4;
        isAudioIsolation = RoomControler.isAudioIsolation();
    }

    /** Plays the user's video in its tile (a tile is made for it if it has none). */
    public void doPlayVideo(String peerId) {
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (user != null) {
            showVideo(user);
        }
    }

    /** Stops hearing the user (isolated: while audio isolation is on). */
    public void doUnPlayAudio(String peerId, boolean isolated) {
        // A plain stop always applies; a stop requested for isolation applies only while audio
        // isolation is on.
        if (!isolated || isAudioIsolation) {
            TKRoomManager.getInstance().unPlayAudio(peerId);
        }
    }

    /** In a group discussion the teacher's video and audio go off (close) for this group, or back on. */
    public void groupCloseTeacherAV(RoomUser teacher, boolean close) {
        if (teacher == null) {
            return;
        }
        if (close) {
            removeVideo(teacher.getPeerId());
        } else if (teacher.getPublishState() > 0) {
            showVideo(teacher);
        }
    }
}
