package com.mitatec.ntktd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The start: does the engine's part and no more. It starts the Dorrevik server stand-in and
 * launches Ntktd (see Game), makes the Lua calls given in the system property "lua", and prints
 * what reaches Lua and the analytics stand-in. The calls are split by ';', each
 * "callFuncCenter <handle> <json>", "setupOnFocus <handle>" (the window then regains focus) or
 * any other public static method of Ntktd with its arguments split by spaces, such as
 * "setTDGALevel 3". Run by the README's start command;
 * its name matches none of surefire's test patterns, so plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {
	@Test
	public void run() throws Exception {
		Game game = new Game();
		System.out.println("Dorrevik server stand-in at " + game.server.url());
		// An empty or unset property, or a trailing ';', gives an empty call, which is skipped
		// below.
		for (String call : System.getProperty("lua", "").split(";")) {
			// Split in three at most, so a JSON argument with spaces stays whole in words[2].
			String[] words = call.trim().split(" ", 3);
			if (words[0].equals("callFuncCenter")) {
				Ntktd.callFuncCenter(words[2], Integer.parseInt(words[1]));
			} else if (words[0].equals("setupOnFocus")) {
				Ntktd.setupOnFocus(Integer.parseInt(words[1]));
				// The handle is called on regained focus, so the window loses focus first.
				game.controller.windowFocusChanged(false).windowFocusChanged(true);
			} else if (!words[0].isEmpty()) {
				// Split on every space, so a String argument here cannot hold one.
				invoke(call.trim().split(" "));
			}
			// Long enough for the SDK's requests to the stand-in to come back.
			long end = System.currentTimeMillis() + 1000;
			// A fixed second after every call, even when nothing is pending; waitFor keeps idling
			// the looper meanwhile.
			Game.waitFor(() -> System.currentTimeMillis() > end);
		}
		for (String line : Game.lua())
			System.out.println("Lua: " + line);
		for (String line : Game.analytics())
			System.out.println("TalkingData: " + line);
		game.close();
	}

	/**
	 * Calls Ntktd's public static method words[0] with the other words, as String, int or float.
	 */
	private static void invoke(String[] words) throws Exception {
		// The first static method with this name and argument count wins. Among overloads of equal
		// count, which one comes first depends on getMethods, whose order is unspecified.
		for (Method method : Ntktd.class.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(words[0]) || !Modifier.isStatic(method.getModifiers())
					|| types.length != words.length - 1)
				continue;
			Object[] args = new Object[types.length];
			// A parameter that is neither int nor float gets the String, so a long or double one
			// makes invoke throw IllegalArgumentException.
			for (int i = 0; i < types.length; i++)
				args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1])
						: types[i] == float.class ? (Object) Float.valueOf(words[i + 1]) : words[i + 1];
			method.invoke(null, args);
			return;
		}
		// Also reached when the name exists but the argument count differs.
		throw new IllegalArgumentException("not a Lua call: " + String.join(" ", words));
	}
}
