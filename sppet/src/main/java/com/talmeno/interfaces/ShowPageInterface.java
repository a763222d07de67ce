package com.talmeno.interfaces;

import com.talmeno.bean.ShowPageBean;

/** What the whiteboard tells its page bar about the page shown. */
public interface ShowPageInterface {
    /** The page now shown; isPage: it came from a page change (not a file change). */
    void setShowPageBean(ShowPageBean showPageBean, boolean isPage);

    /** Show this page in the bar (page number, count, arrows). */
    void SetShowPage(ShowPageBean showPageBean);

    /** Refresh the bar's buttons for the current file and class state. */
    void setViewState();
}
