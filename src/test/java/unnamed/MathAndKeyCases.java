/*
 * Checks Trig's fixed-point results at the axis angles, with wrap-around and negative degrees, its
 * rounded-down root, the range of GameUtils.random, and the bit ScreenManager sets in keyState and
 * held for each key code.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class MathAndKeyCases extends InEmulator {
	@Test
	public void trigCoversQuadrantsWrapAndNegativeAngles() {
		// 16384 is 1.0. sin(-90) goes through (-90 % 360 + 360) % 360 = 270.
		assertEquals(16384, Trig.sin(90));
		assertEquals(-16384, Trig.sin(270));
		assertEquals(-16384, Trig.sin(-90));
		assertEquals(16384, Trig.sin(450));
		assertEquals(-16384, Trig.cos(180));
		assertEquals(-16384, Trig.cos(-180));
		assertEquals(16384, Trig.cos(-360));
		// -150 becomes (-150 + 360) % 360 = 210, so both calls compute the same value.
		assertEquals("same angle written negative", Trig.sin(210), Trig.sin(-150));
		assertEquals(Trig.cos(60), Trig.cos(-60));
		// 168 has a root of about 12.96, which the cast cuts to 12.
		assertEquals(12, Trig.sqrt(168));
		assertEquals(13, Trig.sqrt(169));
	}

	@Test
	public void randomStaysInRangeAndReachesEveryValue() {
		boolean[] seen = new boolean[3];
		for (int i = 0; i < 3000; i++) {
			int r = GameUtils.random(3);
			assertTrue("random(3) gave " + r, r >= 0 && r < 3);
			seen[r] = true;
			// Any value % 1 is 0.
			assertEquals(0, GameUtils.random(1));
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
	}

	@Test
	public void keysSetTheirBitsNumberKeysBeforeGameActions() {
		reset(null); // no screen consumes the bits
		int[][] map = { { UP, 0x400 }, { DOWN, 0x800 }, { LEFT, 0x1000 }, { RIGHT, 0x2000 }, { FIRE, 0x4000 },
				{ SOFT_L, 0x8000 }, { SOFT_R, 0x10000 }, { '*', 0x40000 }, { '#', 0x80000 }, { '0', 1 }, { '2', 4 },
				{ '4', 0x10 }, { '5', 0x20 }, { '6', 0x40 }, { '8', 0x100 }, { '9', 0x200 } };
		for (int[] m : map) {
			// Both masks are cleared before each key so only that key's bit shows.
			ScreenManager.keyState = 0;
			ScreenManager.held = 0;
			hold(m[0]);
			assertEquals("pressed " + m[0], m[1], ScreenManager.keyState);
			assertEquals("held " + m[0], m[1], ScreenManager.held);
			release(m[0]);
			assertEquals("released " + m[0], 0, ScreenManager.held);
			// Release clears held only; keyState keeps the bit until a screen clears it.
			assertEquals("press stays latched " + m[0], m[1], ScreenManager.keyState);
		}
	}

	@Test
	public void keysWithoutABitAreIgnored() {
		reset(null);
		ScreenManager.keyState = 0;
		ScreenManager.held = 0;
		// These codes match no number key, '*', '#', soft key or mapped game action, so bit gives
		// 0 and neither mask changes.
		for (int code : new int[] { -8, -10, 'a' }) {
			hold(code);
			release(code);
		}
		assertEquals(0, ScreenManager.keyState);
		assertEquals(0, ScreenManager.held);
	}
}
