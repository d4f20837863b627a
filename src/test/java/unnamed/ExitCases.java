/*
 * Ends the MIDlet through the main menu's Exit item, then checks that the canvas flag, the
 * emulator's MIDlet and the frame loop all stopped.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.phoenix.phoenixdances.MainMidlet;

/** Runs last: it ends the MIDlet. */
public class ExitCases extends InEmulator {
	@Test
	public void exitStopsTheLoopAndEndsTheMidlet() {
		final MainMenu menu = new MainMenu();
		reset(menu);
		tap(LEFT);
		waitFor("Exit selected", () -> (Integer) get(menu, "selectedIndex") == 5);
		tap(FIRE);
		waitFor("canvas stopped", () -> !(Boolean) get(canvas(), "running"));
		waitFor("MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != MainMidlet.getMainMidlet());
		// The loop writes elapsedTime once a frame, so an unchanged value after 200 ms, five
		// frames, means no frame ran.
		long t = GameDisplay.elapsedTime;
		sleep(200);
		assertEquals("frame loop still stepping", t, GameDisplay.elapsedTime);
	}
}
