package com.tendcloud.tenddata;

import android.util.Log;

/**
 * Stand-in for TalkingData's virtual currency events: each call logs its values.
 */
public class TDGAVirtualCurrency {
	/**
	 * The stub only logs, whereas TalkingData's SDK reports the event.
	 */
	public static void onChargeRequest(String orderId, String iapId, float currencyAmount,
			String currencyType, float virtualCurrencyAmount, String paymentType) {
		Log.i(TalkingDataGA.TAG, "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
				+ currencyType + " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onReward(float virtualCurrencyAmount, String reason) {
		Log.i(TalkingDataGA.TAG, "onReward " + virtualCurrencyAmount + " " + reason);
	}
}
