/*
 * Checks the rank screen's table, whose rows are {rank, name, score} strings. Name-ascending order
 * runs a_ on the seeded store first, and the b_ and c_ cases then replace the records through
 * Play.setOrder.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The seeded store is checked first, before the other cases replace its records. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingCases extends InEmulator {
	@Test
	public void a_menuShowsTheSeededTopFive() {
		reset(new MainMenu());
		// One step right from the menu's starting entry selects the ranking entry.
		tap(RIGHT);
		tap(FIRE);
		waitFor("rank screen", () -> current() instanceof RankScreen);
		String[][] rows = (String[][]) get(current(), "scores");
		assertNotNull("no records shown", rows);
		HashSet<String> names = new HashSet<String>();
		// All five seeded scores are "0", so only the set of names is compared and not their
		// order.
		for (int i = 0; i < 5; i++) {
			assertEquals("" + (i + 1), rows[i][0]);
			assertEquals("0", rows[i][2]);
			names.add(rows[i][1]);
		}
		assertEquals(new HashSet<String>(Arrays.asList("\u82f1\u96c40", "\u82f1\u96c41", "\u82f1\u96c42",
				"\u82f1\u96c43", "\u82f1\u96c44")), names);
	}

	@Test
	public void b_ranksByNumericScoreAndKeepsFive() throws Exception {
		// Scores are compared as numbers: 2000 > 300 > 40 > 10 > 7, which drops 5 and 1. String
		// order would have put "5" first. In "x;y;7" the score follows the last ';', so the name
		// keeps its own ';'.
		Play.setOrder("a;5", "b;40", "c;300", "d;2000", "e;10", "f;1", "x;y;7");
		RankScreen rank = new RankScreen(new MainMenu());
		reset(rank);
		String[][] rows = (String[][]) get(rank, "scores");
		String[][] expected = { { "1", "d", "2000" }, { "2", "c", "300" }, { "3", "b", "40" }, { "4", "e", "10" },
				{ "5", "x;y", "7" } };
		assertArrayEquals(expected, rows);
		// Gives the screen time to paint. Any exception thrown during painting lands in crashes.
		sleep(120);
		assertTrue("painting failed: " + crashes, crashes.isEmpty());
	}

	@Test
	public void c_emptyStoreShowsNoRecords() throws Exception {
		Play.setOrder();
		RankScreen rank = new RankScreen(new MainMenu());
		reset(rank);
		// An empty store leaves scores null rather than an empty table, and painting must still
		// cope with that.
		assertNull(get(rank, "scores"));
		sleep(120);
		assertTrue("painting failed: " + crashes, crashes.isEmpty());
	}
}
