/*
 * Four setup callbacks, each handed one view or listener to wire up. The interface defines no
 * order between them and no return values.
 */
package com.zalnotra.interfaces;

import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.ui.view.ToolsView;

/** The parts a room screen sets up: whiteboard tools, page bar, title bar, whole-class actions. */
public interface IBaseClassRoomView {
    void initToolsView(ToolsView toolsView);

    void initPagesView(PagesViewTemp pagesViewTemp);

    void initTitleBarView(ClassRoomTitleBarView titleBarView);

    void initTitleControlView(TKAllActionPopupView.OnTKAllActionItemClickListener listener);
}
