package com.mitatec.ntktd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the engine's part and no more. It starts the Dorrevik server stand-in and
 * launches Ntktd (see Game), makes the Lua calls given in the system property "lua", and prints
 * what reaches Lua. The calls are split by ';', each "callFuncCenter <handle> <json>" or
 * "setupOnFocus <handle>" (the window then regains focus). Run by the README's start command;
 * its name matches none of surefire's test patterns, so plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {
	@Test
	public void run() throws Exception {
		Game game = new Game();
		System.out.println("Dorrevik server stand-in at " + game.server.url());
		for (String call : System.getProperty("lua", "").split(";")) {
			String[] words = call.trim().split(" ", 3);
			if (words[0].equals("callFuncCenter")) {
				Ntktd.callFuncCenter(words[2], Integer.parseInt(words[1]));
			} else if (words[0].equals("setupOnFocus")) {
				Ntktd.setupOnFocus(Integer.parseInt(words[1]));
				game.controller.windowFocusChanged(false).windowFocusChanged(true);
			} else if (!words[0].isEmpty()) {
				throw new IllegalArgumentException("not a Lua call: " + call);
			}
			// Long enough for the SDK's requests to the stand-in to come back.
			long end = System.currentTimeMillis() + 1000;
			Game.waitFor(() -> System.currentTimeMillis() > end);
		}
		for (String line : Game.lua())
			System.out.println("Lua: " + line);
		game.close();
	}
}
