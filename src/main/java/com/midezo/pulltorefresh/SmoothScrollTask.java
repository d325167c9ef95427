/*
 * Moves a sliding list item's offset one moveStep per run: up toward menuOffset when openAnimation
 * is set, down toward 0 otherwise. Until an end is reached it posts the list view's settleRunnable
 * again after 15 ms; at an end it clears animating.
 */
package com.midezo.pulltorefresh;

/**
 * 逐步移动侧滑偏移，直到完全打开或完全关闭
 */

class SmoothScrollTask implements Runnable {
    final PullableListView listView;

    SmoothScrollTask(PullableListView listView) {
        this.listView = listView;
    }


    @Override
    public void run() {
        // A starting offset above menuOffset is clamped before stepping.
        if (listView.slideOffset > listView.menuOffset) {
            listView.slideOffset = listView.menuOffset;
        }
        if (listView.openAnimation) {
            listView.slideOffset += listView.moveStep;
            if (listView.slideOffset > listView.menuOffset) {
                listView.slideOffset = listView.menuOffset;
            }
        } else {
            listView.slideOffset -= listView.moveStep;
            if (listView.slideOffset < 0) {
                listView.slideOffset = 0;
            }
        }
        listView.slidingItem.startSlide(listView.slideOffset);
        if (listView.slideOffset == listView.menuOffset || listView.slideOffset == 0) {
            listView.animating = false;
        } else {
            listView.handler.postDelayed(listView.settleRunnable, 15);
        }
    }

}
