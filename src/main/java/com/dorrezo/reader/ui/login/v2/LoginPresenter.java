/*
 * Wraps the login and registration API calls for a BaseLoginActivity and sends each result back to
 * it. Each public method cancels the previous subscriber in its own slot, builds a parameter map,
 * stores a new ReaderSubscriber in that slot and subscribes it to an ApiServiceManager observable.
 * The subscriber then forwards either the value or the RestError to the matching activity
 * callback. Password, mobile-registration and all third-party logins use the same login endpoint
 * and differ only in the "via" entry and credential keys. Calling unsubscribeAll cancels every
 * slot at once.
 */
package com.dorrezo.reader.ui.login.v2;

import com.dorrezo.reader.api.ApiServiceManager;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.rx.ReaderSubscriber;
import com.dorrezo.reader.stats.StatsReporter;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class LoginPresenter {

	/**
	 * There is one slot per request kind, and each method cancels only its own slot before
	 * refilling it. loginSubscription is shared by dorrezoLogin, qqLogin, weichatLogin, weiboLogin
	 * and wifiLogin, so starting any of these cancels whichever of them is still pending.
	 */
	ReaderSubscriber smsSubscription;
	ReaderSubscriber regSubscription;
	ReaderSubscriber loginSubscription;
	ReaderSubscriber checkRegisteredSubscription;
	ReaderSubscriber smsAndCheckSubscription;

	/**
	 * Target of every callback. Each callback copies it into a local and returns early when it is
	 * null.
	 */
	BaseLoginActivity loginActivity;

	public LoginPresenter(BaseLoginActivity loginActivity){
		this.loginActivity = loginActivity;
	}

	/**
	 * Null-safe, and skips subscribers that have already completed or been cancelled.
	 */
	private void unsubscribeIfActive(ReaderSubscriber subscriber){
		if(subscriber!=null&&!subscriber.isUnsubscribed()){
			subscriber.unsubscribe();
		}
	}

	/**
	 * Cancels all five slots, so no pending response reaches the activity afterwards.
	 */
	public void unsubscribeAll(){
		unsubscribeIfActive(smsAndCheckSubscription);
		unsubscribeIfActive(smsSubscription);
		unsubscribeIfActive(loginSubscription);
		unsubscribeIfActive(checkRegisteredSubscription);
		unsubscribeIfActive(regSubscription);
	}

	/**
	 * Asks the server whether mobileNum is registered. The Boolean goes to checkRegisteredSuccess
	 * and any error goes to checkRegisteredFailed.
	 */
	public void checkRegistered(String mobileNum) {
		unsubscribeIfActive(checkRegisteredSubscription);

		checkRegisteredSubscription = new ReaderSubscriber<Boolean>(){

			@Override
			public void onNext(Boolean isRegistered) {
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.checkRegisteredSuccess(isRegistered);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.checkRegisteredFailed(e);
			}
		};

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobileNum", mobileNum);
		// The subscriber is stored in the field before subscribe, so unsubscribeAll can cancel the
		// request while it is in flight.
		ApiServiceManager.getInstance().checkMobileNum(params).subscribe(checkRegisteredSubscription);
	}

	/**
	 * Logs in with username and password through the shared login endpoint. Results go to
	 * dorrezoLoginSuccess or dorrezoLoginFail.
	 */
	public void dorrezoLogin(String username, String password) {
		unsubscribeIfActive(loginSubscription);

		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "dorrezo");
		params.put("userName", username);
		params.put("password", password);

		loginSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				// Reporting happens before the activity null check, so the user is recorded even
				// when no activity is attached.
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;

				activity.dorrezoLoginSuccess(user);
			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginFail(e);
			}
		};

		ApiServiceManager.getInstance().login(params).subscribe(loginSubscription);
	}

	/**
	 * Registration uses the same login endpoint, told apart by its "via" value and the SMS code.
	 * It has its own slot, so it does not cancel a login that is in progress.
	 */
	public void regByMobile(String mobileNum, String smsCode, String password) {
		unsubscribeIfActive(regSubscription);
		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "mobile");
		params.put("mobileNum", mobileNum);
		params.put("smsCode", smsCode);
		params.put("password", password);
		regSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.regSuccess(user);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.regFailed(e);
			}
		};

		ApiServiceManager.getInstance().login(params).subscribe(regSubscription);
	}

	//qq
	public void qqLogin(String access_token, String openid){
		// Sends the token and openid. Success and failure reuse the activity's dorrezoLogin
		// callbacks.
		unsubscribeIfActive(loginSubscription);
		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "qq");
		params.put("accessToken", access_token);
		params.put("openId", openid);
		loginSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginSuccess(user);
			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginFail(e);
			}
		};

		ApiServiceManager.getInstance().login(params).subscribe(loginSubscription);
	}

	/**
	 * Requests an SMS code for mobileNum. onNext calls sendSmsSuccess without inspecting the
	 * emitted Boolean.
	 */
	public void sendSms(String mobileNum) {
		unsubscribeIfActive(smsSubscription);
		smsSubscription = new ReaderSubscriber<Boolean>() {

			@Override
			public void onNext(Boolean isSent) {
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.sendSmsSuccess();
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.sendSmsFail(e);
			}
		};

		HashMap<String, Object> params = new HashMap<>();
		params.put("mobileNum", mobileNum);

		ApiServiceManager.getInstance().smsCode(params).subscribe(smsSubscription);
	}

	/**
	 * Sends the SMS code together with the image captcha, then checks registration. The single
	 * resulting Boolean goes to sendSmsAndCheckRegisteredSuccess.
	 */
	public void sendSmsAndCheckRegistered(final String mobileNum, String captcha) {

		unsubscribeIfActive(smsAndCheckSubscription);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("mobileNum", mobileNum);
		params.put("imageCode", captcha);

		smsAndCheckSubscription = new ReaderSubscriber<Boolean>(){

			@Override
			public void onNext(Boolean isRegistered) {
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.sendSmsAndCheckRegisteredSuccess(isRegistered);
			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.sendSmsAndCheckRegisteredFailed(e);
			}
		};

		// flatMap runs the check only after the SMS call emits. If isSent is true, the
		// checkMobileNum result flows on, so the activity learns whether the number is registered.
		// If isSent is false, a custom RestError is emitted, no check request is made, and
		// sendSmsAndCheckRegisteredFailed is called. Errors from either request reach the same
		// onError.
		Observable<Boolean> observable = ApiServiceManager.getInstance().smsCode(params)
				.flatMap(new Func1<Boolean, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> call(Boolean isSent) {

						if(isSent){
							// This is a fresh map rather than the outer one, so the check carries
							// only mobileNum and not the captcha.
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("mobileNum", mobileNum);

							return ApiServiceManager.getInstance().checkMobileNum(params);
						}
						return Observable.<Boolean>error(RestError.customError("发送验证码失败"));
					}
				});

		if(observable!=null){
			observable.subscribe(smsAndCheckSubscription);
		}
		else {
			loginActivity.sendSmsAndCheckRegisteredFailed(RestError.customError("发送验证码失败"));
		}
	}

	/**
	 * Sends an authorization code instead of a token. The slot and callbacks are the same as
	 * qqLogin.
	 */
	public void weichatLogin(String authCode){
		unsubscribeIfActive(loginSubscription);

		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "weixin");
		params.put("authorizationCode", authCode);
		loginSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;

				activity.dorrezoLoginSuccess(user);
			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginFail(e);
			}
		};

		ApiServiceManager.getInstance().login(params).subscribe(loginSubscription);
	}
	/**
	 * uid is sent under the key openId, the same key qqLogin uses.
	 */
	public void weiboLogin(String access_token, String uid){
		unsubscribeIfActive(loginSubscription);
		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "weibo");
		params.put("accessToken", access_token);
		params.put("openId", uid);
		loginSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;

				activity.dorrezoLoginSuccess(user);
			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginFail(e);
			}
		};

		ApiServiceManager.getInstance().login(params).subscribe(loginSubscription);
	}
	/**
	 * Same shape as weichatLogin with a different "via" value. The code arrives from
	 * WifiLoginActivity.wifiAuthLogin.
	 */
	public void wifiLogin(String authCode) {
		unsubscribeIfActive(loginSubscription);
		unsubscribeIfActive(loginSubscription);
		HashMap<String, Object> params = new HashMap<>();
		params.put("via", "wifi");
		params.put("authorizationCode", authCode);
		loginSubscription = new ReaderSubscriber<User>() {

			@Override
			public void onNext(User user) {
				StatsReporter.reportUser(user);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;

				activity.dorrezoLoginSuccess(user);
			}

			@Override
			public void onError(RestError e) {
				super.onError(e);
				BaseLoginActivity activity = loginActivity;
				if(activity == null)
					return;
				activity.dorrezoLoginFail(e);
			}
		};
		ApiServiceManager.getInstance().login(params).subscribe(loginSubscription);
	}
}
