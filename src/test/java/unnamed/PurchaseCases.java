/*
 * Drives the SMS purchase prompt with emulator key taps: a failed send, a full-game purchase paid
 * in two messages, a send that answers at once, and the revive prompt's offer keys, paid revive
 * and free revive. Most cases replace the prompt's "payload" field by reflection with a
 * Play.SlowStore that answers with null or PAID. Each case then taps soft keys and polls the
 * prompt's state and message with waitFor. The cases share static game state
 * (GameDisplay.phoenixValues and the saved records), so some of them set those values before they
 * start or restore them at their end.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;
import static unnamed.SmsPurchaseScreen.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class PurchaseCases extends InEmulator {
	/**
	 * The failure check matches only this prefix of the prompt's message, so the failure reason
	 * after it may be any text.
	 */
	private static final String FAILED = "\u53d1\u9001\u5931\u8d25";
	/**
	 * Boxed so it goes into the same SlowStore argument as the null that the failure case passes;
	 * 0 is the "paid" answer in ItemStore's contract.
	 */
	private static final Byte PAID = 0;

	@Test
	public void failedSendShowsTheReasonAsksAgainAndRightSoftLeaves() throws Exception {
		final SmsPurchaseScreen p = Play.fullGamePrompt();
		set(p, "payload", new Play.SlowStore(null));
		String prompt = getMessage(p);
		// A snapshot of saved record 2, which shows that a failed send writes nothing.
		String before = Play.saved(2);
		tap(SOFT_L);
		waitFor(() -> "failure shown, have state " + getState(p) + " message " + getMessage(p), 5000,
				() -> getState(p) == 0 && getMessage(p).startsWith(FAILED));
		assertTrue(getMessage(p), getMessage(p).endsWith(prompt));
		// Nothing was unlocked: the full-game counter stays 0.
		assertEquals(0, GameDisplay.phoenixValues[1]);
		assertEquals(before, Play.saved(2));
		tap(SOFT_R);
		waitFor("main menu", () -> current() instanceof MainMenu);
	}

	@Test
	public void paidFullGameTakesTwoMessagesAndIsSaved() throws Exception {
		final SmsPurchaseScreen p = Play.fullGamePrompt();
		// Kept before paying, so the right soft key can be checked to return to this exact world
		// and not to a new one.
		GameWorld owner = getOwner(p);
		set(p, "payload", new Play.SlowStore(PAID));
		tap(SOFT_L);
		// Each paid message adds 2 to phoenixValues[1] and saves it, so the counter goes 0 → 2
		// here. State 0 means the prompt asks for the second message.
		waitFor("first message paid", () -> getState(p) == 0 && GameDisplay.phoenixValues[1] == 2);
		assertEquals("2", Play.saved(2));
		tap(SOFT_L);
		// State 1 marks the purchase as complete, and the counter reaches 4 after the second
		// message.
		waitFor("second message paid", () -> getState(p) == 1);
		assertEquals(4, GameDisplay.phoenixValues[1]);
		assertEquals("4", Play.saved(2));
		tap(SOFT_R);
		waitFor("back in the game", () -> current() == owner);
	}

	@Test
	public void sendAnsweredAtOnceIsNotLost() {
		// The stand-in answers at once. The prompt must leave the "sending" state (-1) every time;
		// the answer is dropped if the send thread finishes before update() marks the state -1.
		reset(null);
		// Every prompt in the loop starts from the same unlocked count.
		GameDisplay.phoenixValues[1] = 0;
		// A thousand rounds, because the race between the send thread and update() shows up in
		// only some runs.
		for (int i = 0; i < 1000; i++) {
			final SmsPurchaseScreen p = new SmsPurchaseScreen(null, 2);
			// The key state is set and update() is called directly, with no screen set and no tap,
			// so the send starts from this thread.
			ScreenManager.keyState = 0x8000;
			p.update();
			final int n = i;
			// Each send gets 300 ms to leave the sending state before the case fails and names the
			// round.
			waitFor(() -> "answer of send " + n + " applied, have state " + getState(p) + " message " + getMessage(p),
					300, () -> getState(p) != -1);
		}
	}

	@Test
	public void revivePromptKeysChooseTheOfferAndRightSoftEndsTheGame() {
		GameScene scene = Play.stage(true);
		// With 0 stored, the revive prompt offers a choice and no free revive. The last case
		// stores 4 to get the free one.
		GameDisplay.phoenixValues[3] = 0;
		final SmsPurchaseScreen now = new SmsPurchaseScreen(scene, 4);
		ScreenManager.setScreen(now);
		// A new revive prompt starts in state -3, where the player picks an offer.
		assertEquals(-3, getState(now));
		tap('1');
		waitFor("instant revive offer", () -> getState(now) == 0);
		// Key '1' chooses the instant revive, which leaves the pending flag at 0.
		assertEquals(0, getPendingFlag(now));

		final SmsPurchaseScreen forever = new SmsPurchaseScreen(scene, 4);
		ScreenManager.setScreen(forever);
		tap('2');
		waitFor("permanent revive offer", () -> getState(forever) == 0);
		// Key '2' chooses the permanent revive: the pending flag is 1 and the offer text differs
		// from the instant one.
		assertEquals(1, getPendingFlag(forever));
		assertFalse(getMessage(now).equals(getMessage(forever)));

		// The right soft key on the revive prompt ends the game. Name entry opens with the
		// player's score, and the actor and bullet lists are cleared.
		tap(SOFT_R);
		waitFor("name entry", () -> current() instanceof NameEntryForm);
		waitFor("form shown", () -> shown() instanceof Form);
		assertEquals(scene.getPlayer().getScore(), get(current(), "score"));
		assertTrue(GameWorld.actors.isEmpty() && GameWorld.bullets.isEmpty());
	}

	@Test
	public void paidInstantReviveAndFreeReviveReturnToTheGame() throws Exception {
		final GameScene scene = Play.stage(true);
		String saved = Play.saved(4);
		GameDisplay.phoenixValues[3] = 0;
		set(scene, "gameOver", true);
		SmsPurchaseScreen p = new SmsPurchaseScreen(scene, 4);
		set(p, "payload", new Play.SlowStore(PAID));
		ScreenManager.setScreen(p);
		// '1' picks the instant offer and the left soft key sends it.
		tap('1');
		tap(SOFT_L);
		waitFor("revived after paying", () -> current() == scene && !(Boolean) get(scene, "gameOver"));
		assertEquals(0, GameDisplay.phoenixValues[3]);
		// An instant revive is not stored: phoenixValues[3] and saved record 4 stay unchanged.
		assertEquals(saved, Play.saved(4));

		// With 4 stored, the left soft key revives at once without sending.
		GameDisplay.phoenixValues[3] = 4;
		set(scene, "gameOver", true);
		ScreenManager.setScreen(new SmsPurchaseScreen(scene, 4));
		tap(SOFT_L);
		waitFor("free revive without sending", () -> current() == scene && !(Boolean) get(scene, "gameOver"));
		// Restored so later cases see no free revive.
		GameDisplay.phoenixValues[3] = 0;
	}
}
