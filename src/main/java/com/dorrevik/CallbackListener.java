package com.dorrevik;

import android.os.Bundle;

/**
 * What the SDK reports to the game. Each method does nothing until a caller overrides it.
 */
public class CallbackListener {

    /**
     * @param bundle "dj_mid" holds the member id and "dj_token" the session token.
     */
    public void onLoginSuccess(Bundle bundle) {
    }

    /**
     * Only the server's errors come here; a request with no reply goes to onError instead.
     */
    public void onLoginError(DorrevikError error) {
    }

    /**
     * A request that got no answer from the server.
     */
    public void onError(Error error) {
    }

    public void onPaymentSuccess(String orderNo) {
    }

    /**
     * orderNo is the one the game passed to openPaymentDialog.
     */
    public void onPaymentError(DorrevikError error, String orderNo) {
    }

    public void onMemberCenterError(DorrevikError error) {
    }
}
