/*
 * Drives GameScene inside the emulator: the tutorial talk, the unpaid-stage prompt, movement,
 * shooting and scripted spawns on a paid stage, each hero's shield, the tutorial's end into the
 * prologue, and the menu path from prologue to a chosen stage. Most cases poll private fields by
 * reflection through waitFor while the frame loop runs on its own thread; the script case instead
 * stops the loop and calls update itself.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class GameSceneCases extends InEmulator {
	/**
	 * A missing field throws IllegalArgumentException; a field holding no Boolean fails on the
	 * cast or the unboxing.
	 */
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
		// Loading and the fade-in come before the first line, hence twice the default wait.
		waitFor("first talk line after loading and fade-in", 10000,
				() -> !flag(scene, "loading") && !flag(scene, "fadeActive") && flag(scene, "showSpeaker"));
		final Object first = get(scene, "speech");
		tap(FIRE);
		waitFor("next talk line", () -> flag(scene, "showSpeaker") && !first.equals(get(scene, "speech")));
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
		// setScreen(scene) has just replaced whatever the loader installed, so the prompt has to
		// be back within these five frames.
		sleep(200);
		assertTrue("prompt lost, screen is " + current(), current() instanceof SmsPurchaseScreen);
		// Type 2 is the full-game prompt, the same type that Play.fullGamePrompt builds.
		assertEquals(2, SmsPurchaseScreen.getType((SmsPurchaseScreen) current()));
		assertSame(scene, SmsPurchaseScreen.getOwner((SmsPurchaseScreen) current()));
	}

	@Test
	public void paidStageMovesThePlayerShootsAndSpawnsEnemies() {
		GameScene scene = Play.stage(true);
		final Player pl = scene.getPlayer();
		// isEntered stays true while the hero flies in; only after that does it take moves.
		waitFor("player entered", () -> !pl.isEntered());
		final int x = pl.getX();
		hold(RIGHT);
		waitFor("player moved right", () -> pl.getX() >= x + 12);
		release(RIGHT);
		waitFor("player shots", () -> !GameWorld.bullets.isEmpty());
		waitFor("first scripted enemy", 8000, () -> !GameWorld.actors.isEmpty());
		// 3 * 25 frames is three seconds at 25 fps, so the first enemy must not come earlier.
		assertTrue("spawned at frame " + GameWorld.frameCounter, GameWorld.frameCounter >= 3 * 25);
		assertTrue(GameWorld.actors.elementAt(0) instanceof Bat);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void eachHeroEntersAStageWithAFullShield() {
		// Each Play.stage call resets the emulator and builds a new paid stage, at index 1 of that
		// route.
		for (int route = 0; route < 3; route++) {
			Hero hero = Play.stage(route, 1).getPlayer().getCurrentWeapon();
			assertEquals("hero " + route, hero.getMaxShield(), hero.getShield());
		}
	}

	@Test
	public void scriptLinesWithTheSameTimeSpawnInTheSameFrame() {
		GameScene scene = Play.stage(true);
		// this case steps the scene itself; one spawn at 3 s, two at 8 s, one at 9 s
		Vector lines = Play.script(scene, "9;0000,-H", "8;0100,-H", "8;000w>1,-H", "3;0000,-H");
		// Stops at frame 199, the last before the 8 s lines. The 3 s line read from the end is
		// gone by then, leaving three; the next update takes both 8 s lines in one frame, leaving
		// one.
		while (GameWorld.frameCounter < 8 * 25 - 1) {
			scene.update();
		}
		assertEquals(3, lines.size());
		scene.update();
		assertEquals(1, lines.size());
	}

	@Test
	public void tutorialLessonsEndSavedAsDoneIntoThePrologue() {
		reset(null);
		// phoenixValues[0] at 0 starts the tutorial as not done; it must read 1 at the end.
		GameDisplay.phoenixValues[0] = 0;
		final GameScene scene = new GameScene();
		ScreenManager.setScreen(scene);
		waitFor("tutorial loaded", () -> !flag(scene, "loading"));
		Fiend fiend = (Fiend) get(scene, "specialActor");
		assertEquals(4000, fiend.getHealth());
		assertTrue(flag(fiend, "tutorial"));
		// Each poll taps the keys once more, until another screen replaces the scene.
		waitFor("tutorial over", 90000, () -> {
			if (current() != scene) {
				return true;
			}
			for (int key : new int[] { FIRE, '0', SOFT_L }) { // what each lesson asks for
				tap(key);
			}
			return false;
		});
		assertTrue(current() instanceof StoryScreen);
		assertEquals(1, GameDisplay.phoenixValues[0]);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void prologueThenHeroChoiceThenStageChoiceStartTheChosenStage() {
		reset(new StoryScreen());
		final StoryScreen story = (StoryScreen) current();
		sleep(200);
		int before = (Integer) get(story, "upHeight");
		tap(UP);
		// tap waits until the screen clears keyState, so at least one frame has read UP.
		assertTrue("UP scrolls faster", (Integer) get(story, "upHeight") >= before + 8);
		tap(SOFT_R);
		waitFor("hero choice", () -> current() instanceof MenuScreen);
		final MenuScreen heroes = (MenuScreen) current();
		sleep(1000); // it takes keys after its first 20 frames
		for (int key : new int[] { RIGHT, LEFT, LEFT }) {
			tap(key);
		}
		// After RIGHT, LEFT, LEFT the list sits on entry 2, and the stats it shows are of type 2.
		assertEquals((byte) 2, get(heroes, "index"));
		assertEquals(2, ((Player) get(heroes, "stats")).getType());
		GameDisplay.twfxValues[2] = 3; // hero 2 has reached stage index 3 of its route
		GameDisplay.phoenixValues[1] = 0;
		tap(FIRE);
		waitFor("stage choice", () -> current() instanceof StageSelect);
		final StageSelect stages = (StageSelect) current();
		for (int key : new int[] { LEFT, RIGHT, RIGHT }) { // 3 (wrapped), 0, 1
			tap(key);
		}
		assertEquals(1, get(stages, "selected"));
		tap(FIRE);
		waitFor("full-game prompt of the chosen stage", 10000, () -> current() instanceof SmsPurchaseScreen);
		GameScene scene = (GameScene) SmsPurchaseScreen.getOwner((SmsPurchaseScreen) current());
		// The prompt's owner is the scene built for hero 2 at the chosen entry.
		assertEquals(2, scene.getStageType());
		assertEquals(1, GameWorld.stageIndex);
		// with nothing unlocked yet, the first stage starts at once
		GameDisplay.twfxValues[0] = 0;
		// phoenixValues[1] is still 0, so the stage may go straight on to its prompt; either
		// screen is accepted.
		ScreenManager.setScreen(new StageSelect(0, null));
		waitFor("first stage", () -> current() instanceof GameScene || current() instanceof SmsPurchaseScreen);
		assertEquals(0, GameWorld.stageIndex);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}
}
