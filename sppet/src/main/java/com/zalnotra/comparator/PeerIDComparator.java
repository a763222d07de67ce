/*
 * Sorts video tiles by peer id compared as text, ascending by default and reversed after
 * setisUp(false).
 */
package com.zalnotra.comparator;

import com.zalnotra.ui.holder.VideoItemToMany;

import java.util.Comparator;

/** Orders video tiles by their user's peer id, up (ascending) or down. */
public class PeerIDComparator implements Comparator<VideoItemToMany> {
    private boolean isUp = true;

    public void setisUp(boolean isUp) {
        this.isUp = isUp;
    }

    @Override
    public int compare(VideoItemToMany a, VideoItemToMany b) {
        // String.valueOf turns a null peerid into "null" instead of throwing. Because ids compare
        // as text, "10" sorts before "9".
        int c = String.valueOf(a.peerid).compareTo(String.valueOf(b.peerid));
        return isUp ? c : -c;
    }
}
