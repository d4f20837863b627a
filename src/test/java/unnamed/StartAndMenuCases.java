/*
 * Checks start-up and the main menu: the music prompt comes first on a 240x320 screen, its soft
 * keys set the music, the menu wraps over six entries, and its entries open screens that the right
 * soft key leaves.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class StartAndMenuCases extends InEmulator {
	@Test
	public void musicPromptComesFirstAndSoftKeysChooseMusic() {
		assertTrue("first screen " + firstScreen, firstScreen instanceof MusicPromptScreen);
		assertEquals("screen size", "240x320", GameDisplay.screenWidth + "x" + GameDisplay.screenHeight);
		// Set to off first, so that turning it on with the left soft key can be seen.
		ScreenManager.musicPlaying = false;
		reset(new MusicPromptScreen());
		tap(SOFT_L);
		waitFor("main menu after left soft", () -> current() instanceof MainMenu);
		assertTrue("music on", ScreenManager.musicPlaying);

		reset(new MusicPromptScreen());
		tap(SOFT_R);
		waitFor("main menu after right soft", () -> current() instanceof MainMenu);
		assertFalse("music off", ScreenManager.musicPlaying);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void menuCyclesSixEntriesWithWrapAround() {
		final MainMenu menu = new MainMenu();
		reset(menu);
		// Pairs of key and expected index. LEFT from 0 wraps to 5, '4' moves left, RIGHT goes to
		// 5, '6' wraps to 0 and then moves to 1.
		int[][] steps = { { LEFT, 5 }, { '4', 4 }, { RIGHT, 5 }, { '6', 0 }, { '6', 1 } };
		for (final int[] s : steps) {
			tap(s[0]);
			waitFor("selectedIndex " + s[1] + " after key " + s[0], () -> (Integer) get(menu, "selectedIndex") == s[1]);
		}
	}

	@Test
	public void menuEntriesOpenTheirScreensAndRightSoftReturns() {
		final MainMenu menu = new MainMenu();
		reset(menu);
		Class<?>[] opened = { RankScreen.class, HelpScreen.class, MusicPromptScreen.class, FooterPanel.class };
		// Each round steps right from the entry it came back to, so entries 1 to 4 open in the
		// order of the array.
		for (final Class<?> c : opened) {
			tap(RIGHT);
			tap(FIRE);
			waitFor(c.getSimpleName() + " opened", () -> c.isInstance(current()));
			tap(SOFT_R);
			// Leaving a screen returns to the same menu instance, not to a new one.
			waitFor("back to the same menu from " + c.getSimpleName(), () -> current() == menu);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}
}
