/*
 * Hosts the Cocos2d-x game and wires Lua calls to the platform SDK and to analytics. onCreate sets
 * up the native bridge, the SystemUtility helper, analytics and the SDK, and then publishes the
 * instance in s_singleton. The static methods, which Lua calls, all work through s_singleton, so
 * they depend on onCreate having finished. Lua commands arrive as JSON, move to the UI thread and
 * are dispatched by "funCode" to SystemUtility, which reports results back through the stored Lua
 * callback. The lifecycle callbacks forward to SystemUtility and analytics.
 */
package com.mitatec.ntktd;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager.LayoutParams;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxNative;
import org.json.JSONException;
import org.json.JSONObject;

public class Ntktd extends Cocos2dxActivity{
	/**
	 * Assigned as the last step of onCreate; every static entry point dereferences it, so a call
	 * made before then throws NullPointerException.
	 */
	private static Ntktd s_singleton;
	public SystemUtility m_utility;
	public TDGAAccount m_tdgaAccount;
	
	/**
	 * Handle of a Lua function to run when the window regains focus; -1 means none is registered.
	 */
	public int onfocusCallback;
	
	static {
		 // Runs once, when the class is loaded, so the native game library is present before any
		 // activity instance or native call.
		 System.loadLibrary("game");
	}
	
	public Ntktd(){
		// Created in the constructor so that it already exists when onCreate calls init on it.
		this.m_utility = new SystemUtility();
		this.onfocusCallback = -1;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Cocos2dxNative.init(this);
        // Must come before getAnalyticID and getPlatformSign below, since both read string
        // resources through the activity stored here.
        this.m_utility.init(this);
        
        TalkingDataGA.init(this, this.m_utility.getAnalyticID(), this.m_utility.getPlatformSign());
        
        this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Creates the SDK instance; the onResume that follows calls Dorrevik.getInstance(), which
        // needs this instance.
        this.m_utility.platformInit();
        
        s_singleton = this;
	}
	
	public static void callFuncCenter(final String p_cmd,final int luaCallback) {
		// Lua calls arrive off the UI thread; posting here runs the SDK dialogs on the UI thread.
		s_singleton.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				callFunc(p_cmd,luaCallback);
				Log.w("WDJSDK","callFuncCenter asdasdasdasdasd");
			}
		});
	}
	
	public static void setupOnFocus(final int luaCallback){
		Log.w("WDJSDK","setupOnFocus asdasdasdasdasd");
		s_singleton.onfocusCallback = luaCallback;
	}
	
	public static void callFunc(final String p_cmd,final int luaCallback) {
		Log.w("WDJSDK","callFuncCenter " + p_cmd);
		// Replaces, and releases, any earlier callback, so the result of this command goes to
		// luaCallback.
		s_singleton.m_utility.setCurrentCallback(luaCallback);
		JSONObject l_cmdObj = null;
		try {
			l_cmdObj = new JSONObject(p_cmd);
			// For example {"funCode":2,"args":{...}} reaches platformPay; a missing or non-integer
			// funCode throws and is only logged, and a code outside 0 to 4 does nothing, so in
			// both cases Lua gets no reply.
			int l_funCode = l_cmdObj.getInt("funCode");
			switch(l_funCode){
			case 0:
				s_singleton.m_utility.platformInit();
				break;
			case 1:
				s_singleton.m_utility.platformLogin();
				break;
			case 2:{
				// If "args" is absent or not an object, the exception skips the payment and no
				// failure is sent to Lua.
				JSONObject l_args = l_cmdObj.getJSONObject("args");
				s_singleton.m_utility.platformPay(l_args);
				break;
			}
			case 3:
				s_singleton.m_utility.platformRelogin();
				break;
			case 4:
				s_singleton.m_utility.platformLogout();
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//-----------------------------------talkingdata analysis-----------------------------------//
	public static void setTDGAccount(String p_accountId) {
		// Needs to run before setTDGAccountType, setTDGAccountName, setTDGALevel, setTDGAGender,
		// setTDGAge and setTDGAServer, which all dereference m_tdgaAccount.
		s_singleton.m_tdgaAccount = TDGAAccount.setAccount(p_accountId);
	}
	
	public static void setTDGAccountType() {
		// A platform sign that matches none of the branches below, "DEVE" included, leaves the
		// account anonymous.
		TDGAAccount.AccountType tempType = TDGAAccount.AccountType.ANONYMOUS;
				
		String sign = s_singleton.m_utility.getPlatformSign();
		if( sign.equals("DEVE") ) {
			tempType = TDGAAccount.AccountType.ANONYMOUS;
		}
		else if( sign.equals("WDJA") ) {
			tempType = TDGAAccount.AccountType.TYPE2;
		}
		else if( sign.equals("QIHU") ) {
			tempType = TDGAAccount.AccountType.TYPE3;
		}
		else if( sign.equals("BADU") ) {
			tempType = TDGAAccount.AccountType.TYPE4;
		}
		else if( sign.equals("UC9U") ) {
			tempType = TDGAAccount.AccountType.TYPE5;
		}
		else if( sign.equals("ANZI") ) {
			tempType = TDGAAccount.AccountType.TYPE6;
		}
		else if( sign.equals("DNLE") ) {
			tempType = TDGAAccount.AccountType.TYPE7;
		}
		else if( sign.equals("MIUI") ) {
			tempType = TDGAAccount.AccountType.TYPE8;
		}
		else if( sign.equals("OPPO") ) {
			tempType = TDGAAccount.AccountType.TYPE9;
		}
		else if( sign.equals("TGMH") ) {
			tempType = TDGAAccount.AccountType.TYPE10;
		}
		else {
			tempType = TDGAAccount.AccountType.ANONYMOUS;
		}
		
		s_singleton.m_tdgaAccount.setAccountType(tempType);
	}
	
	public static void setTDGAccountName(String p_name) {
		s_singleton.m_tdgaAccount.setAccountName(p_name);
	}
	
	public static void setTDGALevel(int p_level) {
		s_singleton.m_tdgaAccount.setLevel(p_level);
	}
	
	public static void setTDGAGender(int p_gender) {
		// Any value other than 0 or 1 keeps the gender unknown.
		TDGAAccount.Gender tempGender = TDGAAccount.Gender.UNKNOW;
		
		// (0)female  (1)male
		if(p_gender == 0) {
			tempGender = TDGAAccount.Gender.FEMALE;
		}
		else if(p_gender == 1) {
			tempGender = TDGAAccount.Gender.MALE;
		}
		s_singleton.m_tdgaAccount.setGender(tempGender);
	}
	
	public static void setTDGAge(int age) {
		s_singleton.m_tdgaAccount.setAge(age);
	}
	
	public static void setTDGAServer(String p_server) {
		s_singleton.m_tdgaAccount.setGameServer(p_server);
	}
	
	public static void onChargeRequest(String p_orderId, String p_iapId, float p_currencyAmount,
			String p_currencyType, float p_virtualCurrencyAmount, String p_paymentType) {
		// A static analytics call that, like onReward, does not need an account to have been set.
		TDGAVirtualCurrency.onChargeRequest(p_orderId, p_iapId, p_currencyAmount, p_currencyType, p_virtualCurrencyAmount, p_paymentType);
	}
	
	public static void onReward(float p_virtualCurrencyAmount, String p_reason) {
		TDGAVirtualCurrency.onReward(p_virtualCurrencyAmount, p_reason);
	}
	//--------------------------------end Talkingdata-------------------------------------// 
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Runs only on gaining focus, and only after setupOnFocus has registered a handle; an
		// empty string is passed.
		if(hasWindowFocus && this.onfocusCallback != -1)
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(this.onfocusCallback,"");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The SDK resumes before analytics, the reverse of onPause.
		this.m_utility.onResume();
		TalkingDataGA.onResume(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		this.m_utility.onDestroy();
	}

	@Override
	protected void onPause(){
		 super.onPause();
		 this.m_utility.onPause();
		 TalkingDataGA.onPause(this);
	}
}
