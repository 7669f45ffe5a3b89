package com.dorrezo.reader.ui.channel;

/**
 * item移动监听
 */
public interface ItemMoveListener {

    /**
     * 当item移动时调用
     */
    void onItemMove(int fromPosition, int toPosition);

}
