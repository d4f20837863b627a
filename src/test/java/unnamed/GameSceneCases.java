package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class GameSceneCases extends InEmulator {
	private static boolean flag(Object o, String name) {
		return (Boolean) get(o, name);
	}

	@Test
	public void tutorialLoadsAndFireAdvancesTheTalk() {
		reset(new MainMenu());
		tap(FIRE);
		waitFor("tutorial scene", () -> current() instanceof GameScene);
		final GameScene scene = (GameScene) current();
		assertTrue(flag(scene, "challengeMode"));
		waitFor("first talk line after loading and fade-in", 10000,
				() -> !flag(scene, "loading") && !flag(scene, "fadeActive") && flag(scene, "showSpeaker"));
		final Object first = get(scene, "speakerName");
		tap(FIRE);
		waitFor("next talk line", () -> flag(scene, "showSpeaker") && !first.equals(get(scene, "speakerName")));
		assertTrue(flag(scene, "textMode"));
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void unpaidStageOpensTheFullGamePromptWhateverTheThreadTiming() {
		// StageSelect installs the scene right after constructing it, while the scene's loader
		// thread opens the prompt. Here the loader gets there first, as it sometimes does.
		reset(null);
		GameDisplay.phoenixValues[1] = 0;
		final GameScene scene = new GameScene(1, 1);
		waitFor("stage loaded", () -> !flag(scene, "loading"));
		ScreenManager.setScreen(scene);
		sleep(200);
		assertTrue("prompt lost, screen is " + current(), current() instanceof SmsPurchaseScreen);
		assertEquals(2, SmsPurchaseScreen.getType((SmsPurchaseScreen) current()));
		assertSame(scene, SmsPurchaseScreen.getOwner((SmsPurchaseScreen) current()));
	}

	@Test
	public void paidStageMovesThePlayerShootsAndSpawnsEnemies() {
		GameScene scene = Play.stage(true);
		final Player pl = scene.getPlayer();
		waitFor("player entered", () -> !pl.isEntered());
		final int x = pl.getX();
		hold(RIGHT);
		waitFor("player moved right", () -> pl.getX() >= x + 12);
		release(RIGHT);
		waitFor("player shots", () -> !GameWorld.bullets.isEmpty());
		waitFor("first scripted enemy", 8000, () -> !GameWorld.actors.isEmpty());
		assertTrue("spawned at frame " + GameWorld.frameCounter, GameWorld.frameCounter >= 3 * 25);
		assertTrue(GameWorld.actors.elementAt(0) instanceof Bat);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void scriptLinesWithTheSameTimeSpawnInTheSameFrame() {
		GameScene scene = Play.stage(true);
		ScreenManager.setScreen(null); // this case steps the scene itself
		sleep(100);
		Vector lines = (Vector) get(scene, "scriptLines");
		lines.removeAllElements();
		// read from the end: one spawn at 3 s, two at 8 s, one at 9 s
		for (String l : new String[] { "9;0000,-H", "8;0100,-H", "8;000w>1,-H", "3;0000,-H" }) {
			lines.addElement(l);
		}
		while (GameWorld.frameCounter < 8 * 25 - 1) {
			scene.update();
		}
		assertEquals(3, lines.size());
		scene.update();
		assertEquals(1, lines.size());
	}
}
