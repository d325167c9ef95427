/*
 * Each message is one tick of an animation that eases the layout's header or footer offset back
 * toward zero. While the layout is not locked, state 2 or 4 stops the offset early at a hold
 * offset. It changes the layout's fields directly, cancels its scrollTimer when a target is
 * reached, and requests a layout on every tick so the new offsets are drawn.
 */
package com.midezo.pulltorefresh;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * @description:刷新动画handler
 */

class PullRefreshHandler extends Handler {
    final PullToRefreshLayout layout;
    PullRefreshHandler(PullToRefreshLayout layout) {
        this.layout = layout;
    }
    @Override
    public void handleMessage(Message msg) {
        // The step grows with the pull: 8 + 5·tan(π/2 × pulled / height). With height 1000 and 500
        // px pulled, tan(π/4) = 1 gives 13 px per tick; nothing pulled gives 8.
        layout.scrollSpeed = (float) (8 + 5 * Math
                .tan(Math.PI / 2 / layout.getMeasuredHeight()
                        * (layout.headerOffset + Math.abs(layout.footerOffset))));
        if (!layout.isLocked) {
            if (layout.state == 2 && layout.headerOffset <= layout.headerHoldOffset) {
                layout.headerOffset = layout.headerHoldOffset;
                layout.scrollTimer.cancel();
            } else if (layout.state == 4 && -layout.footerOffset <= layout.footerHoldOffset) {
                layout.footerOffset = -layout.footerHoldOffset;
                layout.scrollTimer.cancel();
            }
        }
        if (layout.headerOffset > 0) {
            layout.headerOffset -= layout.scrollSpeed;
        } else if (layout.footerOffset < 0) {
            layout.footerOffset += layout.scrollSpeed;
        }
        // An overshoot past zero is clamped here, and state is reset to 0 unless it is 2 or 4.
        if (layout.headerOffset < 0) {
            layout.headerOffset = 0;
            layout.headerView.clearAnimation();
            if (layout.state != 2 && layout.state != 4)
                layout.setState(0);
            layout.scrollTimer.cancel();
            layout.requestLayout();
        }
        if (layout.footerOffset > 0) {
            layout.footerOffset = 0;
            layout.footerView.clearAnimation();
            if (layout.state != 2 && layout.state != 4)
                layout.setState(0);
            layout.scrollTimer.cancel();
            layout.requestLayout();
        }
        Log.d("handle","handle");
        layout.requestLayout();
        if (layout.headerOffset + Math.abs(layout.footerOffset) == 0)
            layout.scrollTimer.cancel();
    }

};
