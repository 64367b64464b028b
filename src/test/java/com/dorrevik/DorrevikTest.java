/*
 * Drives the SDK through Game to check what reaches Lua from pay calls made after a login, and
 * which thread data callbacks run on. The pay test sends the same funCode 2 request three times:
 * before the server allows paying, while it does, and after it is stopped, expecting codes 10, 0
 * and 12 in turn. The callback test checks that server refusals arrive through onSuccess as a
 * ResTO carrying an error code, and that a stopped server arrives through onFailure, all on the
 * main looper's thread.
 */
package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dorrevik.android.base.data.DataCallback;
import com.dorrevik.to.ResTO;
import com.mitatec.ntktd.Game;
import com.mitatec.ntktd.Ntktd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DorrevikTest {
	private static final String PAY = "{\"funCode\":2,\"args\":{\"money\":6,\"desc\":\"gems\",\"orderNo\":\"A1\"}}";
	private Game game;

	@Before
	public void start() throws Exception {
		game = new Game();
	}

	@After
	public void stop() {
		game.close();
	}

	@Test
	public void payAfterLoginAnswersAsTheServerDoes() {
		game.server.addAccount("li", "pw", null, null, null);
		// The pay calls are made only after this login has succeeded; handles 2 to 4 tell their
		// reply lines apart.
		assertTrue(Game.login(1, "li", "pw").startsWith("call 1 {\"code\":0,"));
		Ntktd.callFuncCenter(PAY, 2);
		assertEquals("call 2 {\"code\":10,\"args\":\"\"}", Game.nextLua());
		game.server.setPaying(true);
		Ntktd.callFuncCenter(PAY, 3);
		assertEquals("call 3 {\"code\":0}", Game.nextLua());
		game.server.stop();
		Ntktd.callFuncCenter(PAY, 4);
		assertEquals("call 4 {\"code\":12,\"args\":\"\"}", Game.nextLua());
	}

	/**
	 * Records what reached it, and on which thread.
	 */
	static class Heard implements DataCallback {
		Object result;
		Throwable failure;
		/**
		 * Set by either callback, so a non-null value means one of them ran; the waits poll on
		 * this field alone.
		 */
		Thread thread;

		@Override
		public void onSuccess(Object result) {
			this.result = result;
			thread = Thread.currentThread();
		}

		@Override
		public void onFailure(Throwable e) {
			failure = e;
			thread = Thread.currentThread();
		}
	}

	@Test
	public void repliesAndFailuresReachTheirCallbackOnTheMainThread() {
		game.server.addAccount("li", "pw", "pet?", "cat", null);
		final Heard refused = new Heard();
		Dorrevik.getInstance().send("login", refused, "account", "li", "password", "bad");
		final Heard wrongAnswer = new Heard();
		Dorrevik.getInstance().send("password/answer", wrongAnswer, "account", "li", "answer", "dog");
		// waitFor idles the main looper between checks, which lets the callbacks posted to it run
		// while the requests are fetched.
		Game.waitFor(() -> refused.thread != null && wrongAnswer.thread != null);
		assertSame(Looper.getMainLooper().getThread(), refused.thread);
		// A refused login still comes through onSuccess; the refusal is carried in the ResTO error
		// code.
		assertEquals(103, ((ResTO) refused.result).errorCode);
		assertNotNull(((ResTO) refused.result).errorMsg);
		// A reply without a message leaves errorMsg null.
		assertEquals(106, ((ResTO) wrongAnswer.result).errorCode);
		assertNull(((ResTO) wrongAnswer.result).errorMsg);

		// With the server stopped the request itself fails, so onFailure is called instead and
		// result stays null.
		game.server.stop();
		final Heard failed = new Heard();
		Dorrevik.getInstance().send("login", failed, "account", "li", "password", "pw");
		Game.waitFor(() -> failed.thread != null);
		assertSame(Looper.getMainLooper().getThread(), failed.thread);
		assertNull(failed.result);
		assertNotNull(failed.failure);
	}
}
