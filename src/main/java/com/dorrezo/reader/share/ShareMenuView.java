/*
 * View callbacks for two floating buttons and a shelf item's share dialog.
 */
package com.dorrezo.reader.share;

import com.dorrezo.reader.db.ShelfItem;

public interface ShareMenuView {

    void floatButton1();

    void floatButton2();

    /**
     * 显示分享菜单弹出框
     */
    void showShareDialog(ShelfItem shelf);
}
