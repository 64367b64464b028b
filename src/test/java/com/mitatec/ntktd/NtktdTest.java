/*
 * Runs the game's activity under Robolectric, with a new Game made before each test and closed
 * after it, and checks what reaches Lua, the analytics stubs and the platform SDK. Each test
 * drives Ntktd through its static Lua entry points or the activity lifecycle. It then reads back
 * the lines that the Cocos2dxLuaJavaBridge and TalkingData stubs log ("call <handle> <value>",
 * "release <handle>", "<account> <field> <value>"), through Game.lua(), Game.nextLua() and
 * analytics().
 */
package com.mitatec.ntktd;

import static android.os.Looper.getMainLooper;
import static com.mitatec.ntktd.Game.analytics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import com.dorrevik.Dorrevik;
import com.mitatec.ntktd.dnle.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NtktdTest {
	private Game game;

	@Before
	public void start() throws Exception {
		game = new Game();
	}

	@After
	public void stop() {
		game.close();
	}

	/**
	 * Idles the main looper after the call, so anything the call posted to the main thread has run
	 * before the test asserts.
	 */
	private static void call(String cmd, int handle) {
		Ntktd.callFuncCenter(cmd, handle);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void onCreateStartsEngineAnalyticsScreenAndSdk() {
		Ntktd activity = game.controller.get();
		// A single line under the Cocos2dxNative tag shows the engine stub's init ran once.
		assertEquals(1, ShadowLog.getLogsForTag("Cocos2dxNative").size());
		// TalkingDataGA's stub logs "init <appId> <channel>", and this is the first analytics
		// line; here the channel is DNLE.
		assertEquals("init " + activity.getString(R.string.analytics_id) + " DNLE", analytics().get(0));
		assertTrue(shadowOf(activity.getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertNotNull(Dorrevik.getInstance());
	}

	@Test
	public void initLoginAndReloginOpenWhatTheyName() {
		// Destroying the SDK first shows that funCode 0 itself creates the instance again.
		Dorrevik.getInstance().destroy();
		call("{\"funCode\":0}", 1);
		assertNotNull(Dorrevik.getInstance());
		for (int funCode : new int[] { 1, 3 }) {
			// Resetting means getLatestDialog can only see a dialog opened by this funCode.
			ShadowDialog.reset();
			// The handle is 1 + funCode, so the two calls use handles 2 and 4.
			call("{\"funCode\":" + funCode + "}", 1 + funCode);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertNotNull(Game.view(R.id.dcn_content_login));
		}
	}

	@Test
	public void payNeedsMoneyDescAndOrderNo() {
		call("{\"funCode\":2,\"args\":{\"money\":6,\"desc\":\"gems\"}}", 5);
		// Without orderNo, handle 5 is answered at once with code 11 and an empty args string.
		assertEquals(Arrays.asList("call 5 {\"code\":11,\"args\":\"\"}"), Game.lua());
		call("{\"funCode\":2,\"args\":{\"money\":6,\"desc\":\"gems\",\"orderNo\":\"A1\"}}", 6);
		// Not logged in: the server refuses the charge.
		assertEquals("call 6 {\"code\":10,\"args\":\"\"}", Game.nextLua());
	}

	@Test
	public void logoutAndUnknownCodesDoNothing() {
		call("{\"funCode\":4}", 5);
		call("{\"funCode\":9}", 6);
		assertNull(ShadowDialog.getLatestDialog());
		// "release 6" is absent: a handle is released when the next callFuncCenter arrives, so
		// handle 6, the last one, is still held.
		assertEquals(Arrays.asList("release 5"), Game.lua());
	}

	@Test
	public void badJsonReachesNoLuaButReleasesThePreviousHandle() {
		call("{\"funCode\":4}", 5);
		call("not json", 6);
		// With no args object, handle 7 gets no answer, unlike the code 11 reply when only orderNo
		// is missing; this call only releases handle 6.
		call("{\"funCode\":2}", 7);
		assertEquals(Arrays.asList("release 5", "release 6"), Game.lua());
	}

	@Test
	public void regainedFocusCallsTheRegisteredHandle() {
		// The window holds focus first, so the false-then-true below is a real regain.
		game.controller.windowFocusChanged(true);
		Ntktd.setupOnFocus(7);
		game.controller.windowFocusChanged(false);
		assertTrue(Game.lua().isEmpty());
		game.controller.windowFocusChanged(true);
		// The handle gets an empty value, so the bridge stub's format leaves a trailing space
		// after the 7.
		assertEquals(Arrays.asList("call 7 "), Game.lua());
	}

	@Test
	public void analyticsAccountGetsWhatLuaSets() {
		Ntktd.setTDGAccount("u1");
		// TYPE7 is what the sign DNLE maps to in eachPlatformSignMapsToItsAccountType.
		Ntktd.setTDGAccountType();
		Ntktd.setTDGAccountName("Li");
		Ntktd.setTDGALevel(3);
		// Codes 0, 1 and 2 map to FEMALE, MALE and UNKNOW, as the expected list shows.
		Ntktd.setTDGAGender(0);
		Ntktd.setTDGAGender(1);
		Ntktd.setTDGAGender(2);
		Ntktd.setTDGAge(20);
		Ntktd.setTDGAServer("s1");
		Ntktd.onChargeRequest("o1", "gems", 6f, "CNY", 60f, "dorrevik");
		Ntktd.onReward(5f, "daily");
		// Only the last 11 lines are compared, because earlier lines, such as init from onCreate,
		// come first.
		List<String> calls = analytics();
		assertEquals(Arrays.asList("setAccount u1", "u1 accountType TYPE7", "u1 accountName Li", "u1 level 3",
				"u1 gender FEMALE", "u1 gender MALE", "u1 gender UNKNOW", "u1 age 20", "u1 gameServer s1",
				"onChargeRequest o1 gems 6.0 CNY 60.0 dorrevik", "onReward 5.0 daily"),
				calls.subList(calls.size() - 11, calls.size()));
	}

	@Test
	public void eachPlatformSignMapsToItsAccountType() {
		Ntktd activity = game.controller.get();
		// Kept so the original utility can be restored after the loop.
		SystemUtility utility = activity.m_utility;
		Ntktd.setTDGAccount("u1");
		// XXXX is a sign not in the list and falls back to ANONYMOUS, as DEVE does.
		String[] signs = { "DEVE", "WDJA", "QIHU", "BADU", "UC9U", "ANZI", "DNLE", "MIUI", "OPPO", "TGMH", "XXXX" };
		String[] types = { "ANONYMOUS", "TYPE2", "TYPE3", "TYPE4", "TYPE5", "TYPE6", "TYPE7", "TYPE8", "TYPE9", "TYPE10", "ANONYMOUS" };
		for (int i = 0; i < signs.length; i++) {
			final String sign = signs[i];
			// setTDGAccountType reads the sign on each call, so swapping m_utility changes the
			// type from one pass to the next.
			activity.m_utility = new SystemUtility() {
				@Override
				public String getPlatformSign() {
					return sign;
				}
			};
			Ntktd.setTDGAccountType();
			List<String> calls = analytics();
			// The sign is the assertion message, which names the case that failed.
			assertEquals(sign, "u1 accountType " + types[i], calls.get(calls.size() - 1));
		}
		activity.m_utility = utility;
	}

	@Test
	public void lifecycleReachesTheSdkAndAnalytics() {
		// Opening the login dialog first lets the test see that destroy dismisses it.
		call("{\"funCode\":1}", 1);
		game.controller.pause();
		assertEquals("onPause Ntktd", analytics().get(analytics().size() - 1));
		game.controller.resume();
		assertEquals("onResume Ntktd", analytics().get(analytics().size() - 1));
		// Destroy both dismisses the SDK's dialog and clears the Dorrevik instance.
		game.controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(Dorrevik.getInstance());
	}
}
