/*
 * Checks the login dialog end to end through Game: logging in by button, by the Done key and
 * automatically, refusing empty fields, passing refused or unreachable logins to Lua as errors,
 * and registering by name, phone code, one tap and SMS. Each test opens the dialog with a funCode
 * under handle 9, drives its views with Game's helpers and reads what Lua got with nextLua. The
 * last two tests feed RegisterCallback and SendCodeCallback built replies directly, to check each
 * reply shape's toast and button state.
 */
package com.dorrevik.ui.login;

import static android.os.Looper.getMainLooper;
import static com.mitatec.ntktd.Game.click;
import static com.mitatec.ntktd.Game.text;
import static com.mitatec.ntktd.Game.nextLua;
import static com.mitatec.ntktd.Game.type;
import static com.mitatec.ntktd.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.to.UserTO;
import com.mitatec.ntktd.Game;
import com.mitatec.ntktd.Ntktd;
import com.mitatec.ntktd.dnle.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginLayoutTest {
	private Game game;

	@Before
	public void start() throws Exception {
		game = new Game();
		// The one account the tests log in with; refused logins use a wrong password against it.
		game.server.addAccount("li", "pw", null, null, null);
	}

	@After
	public void stop() {
		game.close();
	}

	/**
	 * Every dialog opened here uses handle 9, so its replies read "call 9 ..."; idling lets the
	 * dialog show before its views are looked up.
	 */
	private static void open(int funCode) {
		Ntktd.callFuncCenter("{\"funCode\":" + funCode + "}", 9);
		shadowOf(getMainLooper()).idle();
	}


	private static void assertLoggedIn(String lua) throws Exception {
		// A Lua line is "call <handle> <json>", and splitting on at most three parts keeps the
		// JSON whole even if it holds spaces; a login counts as done when args has a non-empty
		// platformUID and token.
		JSONObject args = new JSONObject(lua.split(" ", 3)[2]).getJSONObject("args");
		assertFalse(args.getString("platformUID").isEmpty());
		assertFalse(args.getString("token").isEmpty());
	}

	@Test
	public void loginButtonThenDoneOnReloginLogIn() throws Exception {
		assertLoggedIn(Game.login(1, "li", "pw"));
		// The kept account fills the fields; Done on the password logs in.
		open(3);
		assertEquals("li", text(R.id.dcn_name));
		assertEquals("pw", text(R.id.dcn_password));
		// Sends the keyboard's Done action to the password field, which must start the same login
		// as the button.
		Game.<TextView>view(R.id.dcn_password).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertLoggedIn(nextLua());
	}

	@Test
	public void emptyAccountOrPasswordIsRefusedBeforeAnyRequest() {
		open(1);
		// The name is checked before the password: with both empty only the name warning shows,
		// and the password warning appears once a name is typed.
		click(R.id.dcn_login);
		assertEquals(view(R.id.dcn_name).getContext().getString(R.string.dcn_no_name_warning), text(R.id.dcn_error_message));
		type(R.id.dcn_name, "li");
		click(R.id.dcn_login);
		assertEquals(view(R.id.dcn_name).getContext().getString(R.string.dcn_no_password_warning), text(R.id.dcn_error_message));
		assertFalse(LoginLayout.isLoggingIn);
		// Neither refusal may mark a login as running or send anything to Lua.
		assertTrue(Game.lua().isEmpty());
	}

	@Test
	public void refusedAndUnreachableLoginsReachLuaAsErrors() {
		// A refused login reaches Lua as code 1 with the server's error code, 103, as args, and
		// the form stays visible for another try.
		assertEquals("call 1 {\"code\":1,\"args\":103}", Game.login(1, "li", "bad"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view(R.id.dcn_content_login).getVisibility());
		// With the server gone the request itself fails, and Lua gets code 1 with args 10 instead
		// of a server code.
		game.server.stop();
		click(R.id.dcn_login);
		assertEquals("call 1 {\"code\":1,\"args\":10}", nextLua());
		assertFalse(LoginLayout.isLoggingIn);
		// With no listener the form still comes back.
		Dorrevik.getInstance().openLoginDialog(game.controller.get(), null);
		type(R.id.dcn_name, "li");
		type(R.id.dcn_password, "pw");
		click(R.id.dcn_login);
		// The server is still stopped, so this login fails too; once isLoggingIn clears, the form
		// must be visible again.
		Game.waitFor(() -> !LoginLayout.isLoggingIn);
		assertEquals(View.VISIBLE, view(R.id.dcn_content_login).getVisibility());
	}

	@Test
	public void accountKeptWithAutoLoginLogsInWhenTheDialogOpens() throws Exception {
		open(1);
		type(R.id.dcn_name, "li");
		type(R.id.dcn_password, "pw");
		// With auto login checked the account is kept so that a later funCode 3 logs in at once,
		// with no click.
		Game.<CheckBox>view(R.id.dcn_auto_login).setChecked(true);
		click(R.id.dcn_login);
		assertLoggedIn(nextLua());
		Ntktd.callFuncCenter("{\"funCode\":3}", 9);
		assertLoggedIn(nextLua());
	}

	@Test
	public void registerByNameLogsIn() throws Exception {
		open(1);
		click(R.id.dcn_register);
		click(R.id.dcn_name_register);
		type(R.id.name, "wang");
		type(R.id.password, "secret");
		click(R.id.dcn_register_by_name);
		assertLoggedIn(nextLua());
		// The name is now taken: the server's message is shown.
		open(1);
		// The dialog comes back filled with the account just registered.
		assertEquals("wang", text(R.id.dcn_name));
		assertEquals("secret", text(R.id.dcn_password));
		click(R.id.dcn_register);
		click(R.id.dcn_name_register);
		type(R.id.name, "wang");
		type(R.id.password, "other");
		click(R.id.dcn_register_by_name);
		// Registering the same name again gets the server's message as a toast instead of a login.
		Game.waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerByPhoneWithTheCodeItWasSent() throws Exception {
		open(1);
		click(R.id.dcn_register);
		click(R.id.dcn_phone_register);
		type(R.id.dcn_phone_number_et, "13900001111");
		click(R.id.dcn_get_code);
		Game.waitFor(() -> !view(R.id.dcn_get_code).isEnabled());
		// Picks a code sure to differ from the one sent: if the server sent 000000, 111111 is
		// typed, otherwise 000000.
		type(R.id.dcn_code_et, "000000".equals(game.server.lastCode("13900001111")) ? "111111" : "000000");
		type(R.id.dcn_password_et, "pw2");
		click(R.id.dcn_binding_ok);
		// The wrong code shows the server's error in the dialog; typing the code that was sent
		// then completes registration.
		Game.waitFor(() -> "验证码错误".equals(text(R.id.dcn_error_message)));
		type(R.id.dcn_code_et, game.server.lastCode("13900001111"));
		click(R.id.dcn_binding_ok);
		assertLoggedIn(nextLua());
	}

	@Test
	public void oneTapRegistrationLogsInWithTheMadeUpAccount() throws Exception {
		open(1);
		click(R.id.dcn_register);
		click(R.id.register);
		assertLoggedIn(nextLua());
		open(1);
		// The made-up account is kept for the next dialog: its name starts with "dj" and its
		// password is not empty.
		assertTrue(text(R.id.dcn_name).startsWith("dj"));
		assertFalse(text(R.id.dcn_password).isEmpty());
	}

	private static ShadowSmsManager.TextSmsParams registerBySms() {
		open(1);
		click(R.id.dcn_register);
		click(R.id.dcn_quick_register);
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The SMS may go out after the click returns, so the test polls until one is recorded and
		// returns its parameters, including the sent intent used to report the result.
		Game.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		return sms.getLastSentTextMessageParams();
	}

	@Test
	public void smsRegistrationLogsInOnceTheSmsIsSent() throws Exception {
		ShadowSmsManager.TextSmsParams params = registerBySms();
		assertEquals("13000000000", params.getDestinationAddress());
		assertTrue(params.getText().startsWith("SDKBDAU#"));
		// Firing the sent intent with RESULT_OK reports the SMS as sent, which lets registration
		// go on to log in.
		params.getSentIntent().send(view(R.id.dcn_name).getContext(), Activity.RESULT_OK, null);
		assertLoggedIn(nextLua());
	}

	@Test
	public void smsRegistrationShowsTheWarningWhenTheSmsFails() throws Exception {
		final ShadowSmsManager.TextSmsParams failed = registerBySms();
		// A failure result must show the SMS warning, close the latest dialog and send nothing to
		// Lua.
		failed.getSentIntent().send(view(R.id.dcn_name).getContext(), SmsManager.RESULT_ERROR_NO_SERVICE, null);
		shadowOf(getMainLooper()).idle();
		assertEquals(view(R.id.dcn_name).getContext().getString(R.string.dcn_quick_register_sms_error_warning),
				text(R.id.dcn_error_message));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Game.lua().isEmpty());
		// The same dialog registers again, and that SMS goes out.
		click(R.id.dcn_quick_register);
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Comparing by identity with the failed parameters waits for a new message rather than the
		// one still recorded.
		Game.waitFor(() -> sms.getLastSentTextMessageParams() != failed);
		sms.getLastSentTextMessageParams().getSentIntent().send(view(R.id.dcn_name).getContext(), Activity.RESULT_OK, null);
		assertLoggedIn(nextLua());
	}

	/**
	 * A phone that cannot send SMS at all.
	 */
	@Implements(SmsManager.class)
	public static class NoSmsManager extends ShadowSmsManager {
		@Implementation
		protected void sendTextMessage(String destination, String source, String text, PendingIntent sent, PendingIntent delivered) {
			// Throwing from sendTextMessage makes the send fail at once, before any sent intent
			// could report a result.
			throw new IllegalStateException("no SIM");
		}
	}

	@Test
	@Config(shadows = NoSmsManager.class)
	public void smsRegistrationEndsWhenTheSmsCannotBeSent() {
		open(1);
		click(R.id.dcn_register);
		click(R.id.dcn_quick_register);
		// A send that throws must end registration the same way a failure result does: the dialog
		// closes and the warning shows.
		Game.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(view(R.id.dcn_name).getContext().getString(R.string.dcn_quick_register_sms_error_warning),
				text(R.id.dcn_error_message));
		// The registration is over, so the button starts another.
		click(R.id.dcn_quick_register);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Waiting for the second dialog to close lets that attempt end before the test does.
		Game.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static UserTO reply(String json) throws Exception {
		return new UserTO(new JSONObject(json));
	}

	@Test
	public void registerRepliesWithAndWithoutMessageAndAFailedRequest() throws Exception {
		open(1);
		LoginLayout layout = (LoginLayout) view(R.id.dcn_content).getParent();
		String failed = layout.context.getString(R.string.dcn_register_failed);
		new RegisterCallback(layout, null).onSuccess(reply("{\"errorCode\":5,\"errorMsg\":\"taken\"}"));
		// A reply with an error code and a message toasts the message after a leading space,
		// giving " taken"; without a message the generic register-failed string is shown.
		assertEquals(" taken", ShadowToast.getTextOfLatestToast());
		new RegisterCallback(layout, null).onSuccess(reply("{\"errorCode\":5}"));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		game.server.stop();
		click(R.id.dcn_register);
		click(R.id.register);
		// With the server stopped, one-tap registration ends with code 1 and args 10 under handle
		// 9, and the same register-failed toast.
		assertEquals("call 9 {\"code\":1,\"args\":10}", nextLua());
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sendCodeFailsOnAPositiveCodeWithOrWithoutAMessage() throws Exception {
		open(1);
		LoginLayout layout = (LoginLayout) view(R.id.dcn_content).getParent();
		// A positive error code fails whether the message is empty or absent: the failure toast
		// shows and the code button stays enabled for a retry; code 0 shows success and disables
		// the button.
		new SendCodeCallback(layout).onSuccess(reply("{\"errorCode\":3,\"errorMsg\":\"\"}"));
		assertEquals(layout.context.getString(R.string.dcn_send_code_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(layout.codeButton.isEnabled());
		new SendCodeCallback(layout).onSuccess(reply("{\"errorCode\":3}"));
		assertEquals(layout.context.getString(R.string.dcn_send_code_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(layout.codeButton.isEnabled());
		new SendCodeCallback(layout).onSuccess(reply("{\"errorCode\":0,\"errorMsg\":\"sent\"}"));
		assertEquals(layout.context.getString(R.string.dcn_send_code_success), ShadowToast.getTextOfLatestToast());
		assertFalse(layout.codeButton.isEnabled());
	}
}
