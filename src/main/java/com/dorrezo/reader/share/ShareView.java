/*
 * View that takes a ShareAction presenter and receives success results per share type.
 */
package com.dorrezo.reader.share;

public interface ShareView extends BaseView<ShareAction> {

    void shareSucess(int type, boolean success);
}
