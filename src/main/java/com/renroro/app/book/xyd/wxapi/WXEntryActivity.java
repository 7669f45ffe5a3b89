/*
 * Empty subclass; all WeChat callback handling comes from BaseWXEntryActivity.
 */
package com.renroro.app.book.xyd.wxapi;

import com.renroro.app.book.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
