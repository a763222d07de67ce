/*
 * Holds the room's document list, the file shown and the media playing, plus full-screen state and
 * its listeners. The blank board is a fixed ShareDoc with id 0 that is never in the list. findDoc
 * returns it for id 0, and every setter or removal that would leave no shown file falls back to
 * it, so the shown file is never null. SharePadMgr and WhiteBoradConfig read and change this state
 * through the single instance.
 */
package com.talmeno.manage;

import com.talmeno.bean.ShareDoc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The room's documents as the whiteboard knows them: the list, the one shown, the media playing. */
public class WhiteBoradManager {
    /** Told when the whiteboard goes to or leaves full screen. */
    public interface FullScreenListener {
        void onFullScreen(boolean full, boolean byRemote);
    }

    private static final WhiteBoradManager INSTANCE = new WhiteBoradManager();
    private final List<ShareDoc> docList = new ArrayList<>();
    private final Map<Integer, Integer> docStepMap = new HashMap<>();
    private final List<FullScreenListener> fullScreenListeners = new CopyOnWriteArrayList<>();
    /**
     * The blank board's page count is raised by WBPageCount messages and reset by clear.
     */
    private final ShareDoc blank = new ShareDoc();
    private ShareDoc currentFileDoc;
    /** The media file playing: an empty document (no name) while none plays. */
    private ShareDoc currentMediaDoc = new ShareDoc();
    private boolean fullScreen;

    private WhiteBoradManager() {
        blank.setFileid(0);
        blank.setFilename("白板");
        blank.setFiletype("whiteboard");
        blank.setPagenum(1);
        blank.setCurrentPage(1);
        currentFileDoc = blank;
    }

    public static WhiteBoradManager getInstance() {
        return INSTANCE;
    }

    /** The blank whiteboard (file id 0). */
    public ShareDoc getmBlankShareDoc() {
        return blank;
    }

    public ShareDoc getCurrentFileDoc() {
        return currentFileDoc;
    }

    public void setCurrentFileDoc(ShareDoc doc) {
        currentFileDoc = doc == null ? blank : doc;
    }

    public ShareDoc getCurrentMediaDoc() {
        return currentMediaDoc;
    }

    public void setCurrentMediaDoc(ShareDoc doc) {
        currentMediaDoc = doc == null ? new ShareDoc() : doc;
    }

    /** The room's documents, in a list of the caller's own (searches filter and clear it). */
    public List<ShareDoc> getDocList() {
        return new ArrayList<>(docList);
    }

    /** Adds a file, or replaces the one with its id. */
    public void addDocList(ShareDoc doc) {
        // Searches by file id, so this method never adds a second file with the same id, and a
        // replaced file keeps its position.
        for (int i = 0; i < docList.size(); i++) {
            if (docList.get(i).getFileid() == doc.getFileid()) {
                docList.set(i, doc);
                return;
            }
        }
        docList.add(doc);
    }

    public ShareDoc findDoc(long fileid) {
        // Id 0 always means the blank board, even if the list held a file with id 0.
        if (fileid == 0) return blank;
        for (ShareDoc d : docList) if (d.getFileid() == fileid) return d;
        return null;
    }

    public void removeDoc(long fileid) {
        docList.removeIf(d -> d.getFileid() == fileid);
        if (currentFileDoc != null && currentFileDoc.getFileid() == fileid) currentFileDoc = blank;
        if (currentMediaDoc.getFileid() == fileid) currentMediaDoc = new ShareDoc();
    }

    /** Dynamic PPT: the step each page was left at. */
    public Map<Integer, Integer> getDocStepMap() {
        // Returns the live map, not a copy: changes callers make are stored here.
        return docStepMap;
    }

    public void addFullScreenListener(FullScreenListener l) {
        fullScreenListeners.add(l);
    }

    public void removeFullScreenListener(FullScreenListener l) {
        fullScreenListeners.remove(l);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Puts the whiteboard into full screen or back; byRemote: another user's FullScreen message did it. */
    public void fullScreenToLc(boolean full, boolean byRemote) {
        // The flag is set before listeners run, so isFullScreen already gives the new value inside
        // them. They run on the caller's thread.
        fullScreen = full;
        // Copy-on-write lets a listener remove itself during this loop.
        for (FullScreenListener l : fullScreenListeners) l.onFullScreen(full, byRemote);
    }

    /** Forgets the room's documents (the room was left). */
    public void clear() {
        docList.clear();
        docStepMap.clear();
        currentFileDoc = blank;
        // The blank board's page count is reset too, since WBPageCount may have raised it.
        blank.setPagenum(1);
        blank.setCurrentPage(1);
        currentMediaDoc = new ShareDoc();
        fullScreen = false;
    }
}
