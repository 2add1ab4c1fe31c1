// Stand-in for the pull-to-refresh library's header callbacks: told each stage of a pull and the pull distance.
package com.chanven.lib.cptr;

public interface PtrUIHandler {
    /**
     * The header is back at rest and the next pull may start.
     */
    void onUIReset(PtrFrameLayout frame);

    /**
     * A pull has started.
     */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * The pull was released past the header height and the refresh runs.
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * refreshComplete was called; the header now closes.
     */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * The content moved to offset pixels below the top; a release at refreshOffset or more
     * starts a refresh.
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, int offset, int refreshOffset);
}
