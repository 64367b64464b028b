package com.mitatec.ntktd;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorrevik.Dorrevik;
import com.dorrevik.server.DorrevikServer;
import com.mitatec.ntktd.dnle.R;
import com.tendcloud.tenddata.TalkingDataGA;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the Dorrevik server stand-in, points the SDK at it and launches Ntktd through
 * Robolectric, for the start and the tests; then plays as Lua and the player would.
 */
public class Game {
	public final DorrevikServer server;
	public final ActivityController<Ntktd> controller;

	public Game() throws IOException {
		server = new DorrevikServer();
		// Set before the activity is built, so the SDK that onCreate starts already points at this
		// server.
		System.setProperty(Dorrevik.SERVER_PROPERTY, server.url());
		controller = Robolectric.buildActivity(Ntktd.class).setup();
	}

	public void close() {
		// Some tests destroy the activity themselves; this keeps it from being destroyed a second
		// time.
		if (!controller.get().isDestroyed())
			controller.pause().stop().destroy();
		server.stop();
	}

	/**
	 * Runs the main looper until the condition holds, while the SDK's worker fetches.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Ten seconds in all, with a 10 ms sleep between rounds so the SDK's worker thread can
		// post its results.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Work posted to the main thread runs only when the test idles the looper, so each
			// round runs what has arrived so far.
			shadowOf(getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; Lua got " + lua());
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * What reached Lua, a line a call: "call <handle> <value>" or "release <handle>".
	 */
	public static List<String> lua() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG))
			calls.add(item.msg);
		return calls;
	}

	/**
	 * What reached the analytics stand-in, a line a call.
	 */
	public static List<String> analytics() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TalkingDataGA.TAG))
			calls.add(item.msg);
		return calls;
	}

	/**
	 * Waits for the next call that reaches Lua and returns it.
	 */
	public static String nextLua() {
		final int seen = lua().size();
		// Only a new "call" line ends the wait. If a "release" line is the newest one, it keeps
		// waiting.
		waitFor(() -> lua().size() > seen && lua().get(lua().size() - 1).startsWith("call"));
		return lua().get(lua().size() - 1);
	}

	/**
	 * The view of the newest open dialog that holds it.
	 */
	public static <T extends View> T view(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			// The shown list keeps dismissed dialogs too, so closed ones are skipped. Searching
			// newest first means a dialog opened over another wins.
			T view = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (view != null)
				return view;
		}
		throw new AssertionError("no open dialog holds view " + id);
	}

	public static String text(int id) {
		return Game.<TextView>view(id).getText().toString();
	}

	public static void type(int id, String text) {
		Game.<TextView>view(id).setText(text);
	}

	public static void click(int id) {
		view(id).performClick();
	}

	/**
	 * Opens the login dialog with funCode 1 and logs in as a player would; returns what Lua got.
	 */
	public static String login(int handle, String username, String password) {
		Ntktd.callFuncCenter("{\"funCode\":1}", handle);
		// Runs the posted work so the dialog is shown before its fields are typed into.
		shadowOf(getMainLooper()).idle();
		type(R.id.dcn_name, username);
		type(R.id.dcn_password, password);
		click(R.id.dcn_login);
		return nextLua();
	}
}
