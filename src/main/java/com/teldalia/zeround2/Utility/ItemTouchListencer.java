/*
 * Receives item moves from position front to after, plus a finish signal.
 */
package com.teldalia.zeround2.Utility;

public interface ItemTouchListencer {
    void itemMove(int front, int after);
    void onMoveFinish();

}
