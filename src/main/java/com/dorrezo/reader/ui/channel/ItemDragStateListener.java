/*
 * Callbacks a list item receives when a drag on it starts and finishes.
 */
package com.dorrezo.reader.ui.channel;

/**
 * item拖拽或者滑动的状态接口
 */
public interface ItemDragStateListener {
    void onDragStarted();

    void onDragFinished();
}
