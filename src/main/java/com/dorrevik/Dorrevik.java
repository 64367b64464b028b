package com.dorrevik;

import android.app.Activity;
import android.app.Dialog;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.to.ResTO;
import com.dorrevik.to.UserTO;
import com.dorrevik.ui.login.LoginLayout;

/**
 * The SDK's entry point: one instance, made by getInstance with the game's keys. Its requests go
 * to the server whose address the system property "dorrevik.server" holds.
 */
public class Dorrevik {
    public static final String SERVER_PROPERTY = "dorrevik.server";

    private static Dorrevik instance;

    private final String merchantId;
    private final String appId;
    private final String serverSeqNum;
    private final RequestQueue queue = new RequestQueue();
    /**
     * Kept for the floating icon, which is not part of this program.
     */
    private boolean showIconAfterLogined;
    private Dialog loginDialog;
    /**
     * The account that logged in last; payment charges it.
     */
    private UserTO loginUser;

    private Dorrevik(String merchantId, String appId, String serverSeqNum) {
        this.merchantId = merchantId;
        this.appId = appId;
        this.serverSeqNum = serverSeqNum;
    }

    /**
     * Makes the instance on the first call and returns it on every call. The app key signs
     * nothing that this SDK sends.
     */
    public static synchronized Dorrevik getInstance(Activity activity, String merchantId, String appId,
        String serverSeqNum, String appKey) {
        // Later calls return the first instance and ignore their keys, until destroy clears it.
        if (instance == null) {
            instance = new Dorrevik(merchantId, appId, serverSeqNum);
        }
        return instance;
    }

    /**
     * Null before the first getInstance with keys and after destroy. The login panels call send on
     * it, so it must exist while a dialog is open.
     */
    public static Dorrevik getInstance() {
        return instance;
    }

    public void showDorrevikIconAfterLogined(boolean show) {
        showIconAfterLogined = show;
    }

    public void openLoginDialog(Activity activity, CallbackListener listener) {
        // Each call makes a new dialog and replaces the reference, so destroy dismisses only the
        // last one.
        loginDialog = new Dialog(activity);
        loginDialog.setContentView(new LoginLayout(activity, loginDialog, listener));
        loginDialog.show();
    }

    public void setLoginUser(UserTO user) {
        loginUser = user;
    }

    /**
     * Asks the server to charge the logged-in account for the order; no panel is shown.
     */
    public void openPaymentDialog(Activity activity, float money, String desc, final String orderNo,
        final CallbackListener listener) {
        // The reply is parsed as a UserTO, which is a ResTO, so the cast below holds.
        send("pay", new DataCallback() {
            @Override
            public void onSuccess(Object result) {
                ResTO to = (ResTO) result;
                // Good means no message and a code of zero or below; a reply without errorCode
                // reads as 0.
                if (to.errorMsg == null && to.errorCode <= 0) {
                    listener.onPaymentSuccess(orderNo);
                } else {
                    listener.onPaymentError(new DorrevikError(to.errorCode, to.errorMsg), orderNo);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // The message of the throwable may be null.
                listener.onError(new Error(e.getMessage()));
            }
        }, "merchantId", merchantId, "appId", appId, "serverSeqNum", serverSeqNum,
            "token", loginUser == null ? null : loginUser.token, "orderNo", orderNo,
            "money", String.valueOf(money), "desc", desc);
    }

    /**
     * Posts the fields (name, value pairs) to the server's path; callback hears the reply on the
     * main thread.
     */
    public void send(String path, DataCallback callback, String... fields) {
        // A property of "S" and a path of "pay" give "S/pay". With the property unset the address
        // is "null/pay", which URL rejects, so the callback hears onFailure.
        queue.add(new Request(System.getProperty(SERVER_PROPERTY) + "/" + path, fields, callback));
    }

    /**
     * Nothing of the SDK's own waits on the game coming to the front: the floating icon that would
     * show here is not part of this program.
     */
    public void resume(Activity activity) {
    }

    /**
     * As resume: nothing of the SDK's own needs the pause.
     */
    public void pause() {
    }

    /**
     * Closes an open login dialog and lets the next getInstance make a fresh instance.
     */
    public void destroy() {
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        // Requests already queued still run and still call their callbacks.
        instance = null;
    }
}
