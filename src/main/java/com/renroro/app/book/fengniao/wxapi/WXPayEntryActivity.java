/*
 * Empty subclass; all of its behaviour is inherited from BasePayEntryActivity.
 */
package com.renroro.app.book.fengniao.wxapi;

import com.renroro.app.book.BasePayEntryActivity;

public class WXPayEntryActivity extends BasePayEntryActivity {
}
