/*
 * Walks the find-password panel, opened from the login dialog, through each recovery path against
 * four accounts set up in start(): one with both a security question and a mobile, one with each
 * alone, and one with neither. Views are reached through Game's helpers, which search the newest
 * open dialog. After a reset, the login view comes back by itself three seconds later unless the
 * player goes back first; passTime moves both clocks so the polling countdown can notice.
 */
package com.dorrevik.ui.login;

import static android.os.Looper.getMainLooper;
import static com.mitatec.ntktd.Game.click;
import static com.mitatec.ntktd.Game.text;
import static com.mitatec.ntktd.Game.type;
import static com.mitatec.ntktd.Game.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordLayoutTest {
	private Game game;

	@Before
	public void start() throws Exception {
		game = new Game();
		game.server.addAccount("both", "pw", "pet?", "cat", "13900002222");
		game.server.addAccount("asker", "pw", "pet?", "cat", null);
		game.server.addAccount("phone", "pw", null, null, "13900003333");
		game.server.addAccount("none", "pw", null, null, null);
		// funCode 1 opens the login dialog under handle 9, so a later login reply reaches Lua as a
		// "call 9" line.
		Ntktd.callFuncCenter("{\"funCode\":1}", 9);
		shadowOf(getMainLooper()).idle();
	}

	@After
	public void stop() {
		game.close();
	}

	private static String string(int id) {
		// Any view of the open dialog gives a Context to read the string resources from.
		return view(R.id.content).getContext().getString(id);
	}

	/**
	 * Opens the panel from the login view's link and looks the account up.
	 */
	private static void find(String account) {
		click(R.id.dcn_forget_password);
		type(R.id.dcn_input_account, account);
		click(R.id.dcn_next_step);
	}

	private static void waitShown(int id) {
		Game.waitFor(() -> view(id).isShown());
	}

	private static void resetTo(String password) {
		waitShown(R.id.dcn_new_password);
		type(R.id.dcn_new_password, password);
		type(R.id.dcn_password_again, password);
		click(R.id.dcn_confirm_button);
		Game.waitFor(() -> !view(R.id.dcn_new_password).isShown());
	}

	/**
	 * Lets the time pass on Robolectric's clock and the real one, and gives CountdownThread,
	 * which polls every 500 ms, time to see it.
	 */
	private static void passTime(long millis) throws InterruptedException {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
		// CountdownThread runs on its own thread and polls every 500 ms, so Robolectric's clock
		// alone cannot move it; the extra 600 ms covers one poll with some slack.
		Thread.sleep(millis + 600);
		// Runs whatever the countdown posted to the main looper, such as TimeoutNotifier.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void accountLookupShowsTheViewForWhatTheAccountHas() throws Exception {
		find("both");
		waitShown(R.id.dcn_by_question);
		click(R.id.dcn_by_phone);
		assertEquals("13900002222", text(R.id.dcn_phone_number));
		click(R.id.dcn_back_to_login);
		find("asker");
		waitShown(R.id.dcn_answer);
		assertEquals("pet?", text(R.id.dcn_ask));
		click(R.id.dcn_back_to_login);
		find("phone");
		waitShown(R.id.dcn_get_code);
		assertEquals("13900003333", text(R.id.dcn_phone_number));
		click(R.id.dcn_back_to_login);
		find("none");
		waitShown(R.id.dcn_error_message);
		assertTrue(text(R.id.dcn_error_message).startsWith("该账号未设置密保问题"));
		click(R.id.dcn_back_to_login);
		find("nobody");
		Game.waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// A good reply that names neither a question nor a mobile.
		FindPasswordLayout panel = (FindPasswordLayout) view(R.id.content).getParent();
		// Calling the callback directly reaches the branch where the reply names neither a
		// question nor a mobile.
		new CheckUserCallback(panel, "x").onSuccess(new UserTO(new JSONObject("{}")));
		assertEquals(string(R.string.dcn_check_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void questionResetsThePasswordAndTheLoginViewComesBackThreeSecondsOn() throws Exception {
		find("both");
		waitShown(R.id.dcn_by_question);
		click(R.id.dcn_by_question);
		type(R.id.dcn_answer, "dog");
		click(R.id.dcn_question_next_step);
		Game.waitFor(() -> string(R.string.dcn_wrong_answer_warning).equals(ShadowToast.getTextOfLatestToast()));
		type(R.id.dcn_answer, "cat");
		click(R.id.dcn_question_next_step);
		resetTo("new1");
		// At 2000 ms the three seconds are not yet up, so the panel's content is still shown; the
		// next 1000 ms crosses them and the login view returns filled with the account and its new
		// password.
		passTime(2000);
		assertTrue(view(R.id.content).isShown());
		passTime(1000);
		assertEquals("both", text(R.id.dcn_name));
		assertEquals("new1", text(R.id.dcn_password));
		click(R.id.dcn_login);
		// Handle 9 from start() carries this login's reply.
		assertTrue(Game.nextLua().startsWith("call 9 {\"code\":0,"));
	}

	@Test
	public void phoneCodeGoesWithTheNewPasswordAndBackCancelsTheCountdown() throws Exception {
		find("phone");
		waitShown(R.id.dcn_get_code);
		click(R.id.dcn_get_code);
		// The code button turns disabled once the code request has been answered, so waiting on it
		// ensures the server has a code to read back.
		Game.waitFor(() -> !view(R.id.dcn_get_code).isEnabled());
		type(R.id.dcn_code, game.server.lastCode("13900003333"));
		click(R.id.dcn_phone_next_step);
		resetTo("new2");
		// Going back right after the reset must stop the countdown: 3500 ms later the typed name
		// is untouched and no login is under way.
		click(R.id.dcn_back_to_login);
		shadowOf(getMainLooper()).idle();
		assertEquals("phone", text(R.id.dcn_name));
		assertEquals("new2", text(R.id.dcn_password));
		type(R.id.dcn_name, "typed");
		passTime(3500);
		assertEquals("typed", text(R.id.dcn_name));
		assertFalse(LoginLayout.isLoggingIn);
	}
}
