/*
 * Callbacks the presenter uses to deliver a message list or a fetch error to the screen.
 */
package com.dorrezo.reader.ui.msg;

import com.dorrezo.reader.share.BaseView;
import com.dorrezo.reader.db.Message2;

import java.util.List;

interface MessageCenterView extends BaseView<MessageCenterPresenter> {
    
    void showMsgData(List<Message2> list);
    
    void getDataError(String message);
}
