/*
 * Connects the game's Lua side to the Dorrevik SDK for login and payment. The activity is stored
 * by init; platformInit creates the SDK instance, and the login, payment and lifecycle methods
 * that follow fetch it with getInstance(). Login and payment open SDK dialogs, and their listeners
 * pass results to the *Callback methods, which send JSON to the callback held in currentCallback.
 */
package com.mitatec.ntktd;

import android.os.Bundle;

import com.mitatec.ntktd.dnle.R;
import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.DorrevikError;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Dorrevik SDK and reports results to the Lua callback as JSON strings whose "code" field
 * is 0 on success.
 */
public class SystemUtility{
	
    //商户ID
	private static final String merchantID = "YOUR_MERCHANT_ID";
	//渠道ID 或者说APPID
	private static final String appID = "YOUR_APP_ID";
	//KEY 
	private static final String appKey = "YOUR_APP_KEY";
	//支付KEY
	private static final String paymentKey = "YOUR_PAYMENT_KEY";
	
	private Ntktd mainActivity;
	/**
	 * Each result method reads this field when it runs, not when it was scheduled, so it reports
	 * to whatever handle is set at that time.
	 */
	private int currentCallback;
	protected static final String AUTH_CODE = "code"; 
	
	public SystemUtility() {
		this.currentCallback = -1;
	}

	public int getCurrentCallback() {
		return currentCallback;
	}

	public void setCurrentCallback(int currentCallback) {
		// Releases the old Lua handle so that a replaced callback is not kept alive; -1 means
		// there is nothing to release.
		if(this.currentCallback!=-1)
			Cocos2dxLuaJavaBridge.releaseLuaFunction(this.currentCallback);
		this.currentCallback = currentCallback;
	}

	public void init(Ntktd p_activity){
		// Must run before any method that uses mainActivity, which includes the resource getters
		// and the SDK calls.
		this.mainActivity = p_activity;
	}
	
	public String getAnalyticID(){
		return this.mainActivity.getString(R.string.analytics_id);
	}
	
	public String getPlatformSign(){
		return this.mainActivity.getString(R.string.platform);
	}
	
	public void platformInit(){
		// Creates the SDK instance; Dorrevik.getInstance() with no arguments elsewhere depends on
		// this having run. onCreate calls it, and funCode 0 calls it again.
		Dorrevik.getInstance(this.mainActivity, merchantID, appID, "1", appKey);
		// Uses the instance created on the line above.
		Dorrevik.getInstance().showDorrevikIconAfterLogined(false);
	}
	
	public void platformLogin(){
		Dorrevik.getInstance().openLoginDialog(this.mainActivity, new CallbackListener(){
			//登录成功
			@Override
			public void onLoginSuccess(Bundle bid) {
				// These bundle values reach Lua as "platformUID" and "token".
				String memberId = bid.getString("dj_mid");
				String token = bid.getString("dj_token");
				loginSuccessCallback(memberId, token);
			}
			
			//登录失败
			@Override
			public void onLoginError(DorrevikError error) {
				// The reply has code 1 and carries the SDK's own error code in args; onError below
				// sends a fixed 10.
				loginFailedCallback(error.getMErrorCode());
			};

			@Override
			public void onError(Error error) {
				loginFailedCallback(10);
			};
		});
	}
	
	public void platformPay(JSONObject args){
		try {
			// A missing or non-numeric money, desc or orderNo lands in the catch and reports code
			// 11; the listener reports 10 for a payment error and 12 for a general error.
			float l_money = (float) args.getDouble("money");
			String l_desc = args.getString("desc");
			String l_orderNo = args.getString("orderNo");
			Dorrevik.getInstance().openPaymentDialog(this.mainActivity, l_money, l_desc, l_orderNo, new CallbackListener(){

				@Override
				public void onPaymentSuccess(String orderNo) {
					paymentSuccessCallback();
				}
				
				//支付错误，失败
				@Override
				public void onPaymentError(DorrevikError error, String orderNo) {
					//orderNo 订单号
					//error 错误类型
					paymentFailedCallback(10);
				};

				@Override
				public void onError(Error error) {
					paymentFailedCallback(12);
				};
			});
		} catch (JSONException e1) {
			paymentFailedCallback(11);
		}
	}
	
	public void platformRelogin(){
		// Opens the same login dialog again; results go to whichever callback callFunc has just
		// set.
		this.platformLogin();
	}
	
	public void platformLogout(){
		//Do nothing.
	}
	
	public void paymentSuccessCallback(){
		this.mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JSONObject ret = new JSONObject();
				try {
					// Lua receives {"code":0} with no args.
					ret.put("code",0);
				}catch (JSONException e) {
					e.printStackTrace();
				}
				String retStr = ret.toString();
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(currentCallback,retStr);
			}
		});
	}
	
	public void paymentFailedCallback(final int code){
		this.mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Built by concatenation, so code 10 becomes {"code":10,"args":""}.
				String retStr = "{\"code\":"+code+",\"args\":\"\"}";
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(currentCallback,retStr);
			}
		});
	}
	
	public void loginSuccessCallback(final String uid,final String sid){
		this.mainActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				JSONObject ret = new JSONObject();
				JSONObject args = new JSONObject();
				try {
					// Lua receives {"code":0,"args":{"platformUID":...,"token":...}}.
					args.put("platformUID",uid);
					args.put("token",sid);
					ret.put("code",0);
					ret.put("args",args);
				}catch (JSONException e) {
					e.printStackTrace();
				}
				String retStr = ret.toString();
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(currentCallback,retStr);
			}
		});
	}
	
	public void loginFailedCallback(int errorCode){
		// For example, error code 5 gives {"code":1,"args":5}; this method calls Lua on the
		// caller's thread, with no post to the UI thread.
		String retStr = "{\"code\":1,\"args\":"+errorCode+"}";
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(currentCallback,retStr);
	}
	
	public void onResume(){
		// Like onPause and onDestroy, this depends on platformInit having created the SDK
		// instance.
		Dorrevik.getInstance().resume(this.mainActivity);
	}
	
	public void onDestroy() {
		Dorrevik.getInstance().destroy();
	}

	public void onPause() {
		Dorrevik.getInstance().pause();
	}
}
