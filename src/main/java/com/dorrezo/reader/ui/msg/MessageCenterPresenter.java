/*
 * Actions the message screen asks of its presenter: an incremental fetch, a full reload, and
 * cancelling the pending request.
 */
package com.dorrezo.reader.ui.msg;

interface MessageCenterPresenter {
    void fetchMessages();
    
    void reloadMessages();
    
    void cancel();
}
