/*
 * Data carried by one push message. PushReceiver fills it from the JSON payload with Gson, which
 * matches fields by name. It is Serializable so it can travel as an intent extra to the tap
 * handler. The action field holds one of the ACTION_* codes below and selects what the
 * notification does.
 */
package com.dorrezo.reader.wifiPush;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class PushBean implements Serializable{


	public PushBean() {
		super();
	}


	public String id;  // 消息ID
	public int action; // 行为代码
	public String title; //标题
	/**
	 * Message lines: the first is the notification text, and for book updates up to five are
	 * listed in the expanded view.
	 */
	public List<String> contents;
	/**
	 * Passed on unchanged as actionParam when the notification is tapped.
	 */
	public String param;


	@Override
	public String toString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public static final int ACTION_ACTIVITY_CODE = 1001;  //活动
	public static final int ACTION_APP_UPDATE_CODE = 1002;//应用升级
	public static final int ACTION_BOOK_UPDATE_CODE = 1003;//书籍更新
	public static final int ACTION_BOOK_RECOMMEND_CODE = 1004;//书籍推荐
	public static final int ACTION_SHELF_CHECK_UPDATE_CODE = 1006;//书架上的书有更新，后台检查
	public static final int ACTION_APP_CHECK_UPDATE_CODE = 1007;//发现应用有更新
	public static final int ACTION_BOOK_READ_CODE = 1008;//书籍阅读
	public static final int ACTION_SHELF_CODE = 1009;//书架
	public static final int ACTION_PAGE_CHECK_IN_CODE = 1010;//签到页
	public static final int ACTION_PAGE_RECHARGE_CODE = 1011;//充值页
	public static final int ACTION_PAGE_STORE_CODE = 1012;//商城页
	public static final int ACTION_PAGE_EXPLORE_CODE = 1013;//发现页
	public static final int ACTION_PAGE_ACTIVITY_CODE = 1014;//活动页
	public static final int ACTION_PAGE_BOOK_INFO_CODE = 1015;//书籍详情页
	public static final int ACTION_PAGE_SEND_DORREZO_CODE = 1016;//赠送页
	public static final int ACTION_UPLOAD_RUNTIME_LOG_CODE = 1017;
	public static final int ACTION_BOOK_APP_UPDATE_CODE = 1018;

}
