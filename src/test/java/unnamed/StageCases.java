/*
 * Plays stages in the emulator and checks boss fights, stage ends, the pause menu, damage and game
 * over, each scripted enemy kind, the heroes' specials, items, volleys, boss missiles and the
 * Fiend's ring. Cases read and write private fields of scenes and sprites by reflection with get
 * and set. They add Play helpers such as Hammer sprites and scripted spawns, then poll with
 * waitFor while the game loop runs. The GameWorld vectors (actors, shots, bullets, missiles,
 * drops, sprites) are static and shared by the game and the cases, so several cases clear them
 * before they spawn anything. Most cases end by requiring the crashes list to be empty.
 */
package unnamed;

import static com.phoenix.phoenixdances.Emu.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import com.phoenix.phoenixdances.ScreenManager;

public class StageCases extends InEmulator {
	/** Fires through the opening talk of a loaded stage until play starts. */
	private static void talkThrough(final GameScene s) {
		// A poll succeeds once neither text nor fade is active. Until then each poll taps FIRE to
		// advance the talk.
		waitFor("talk over", 30000, () -> {
			if (!(Boolean) get(s, "textMode") && !(Boolean) get(s, "fadeActive")) {
				return true;
			}
			tap(FIRE);
			return false;
		});
	}

	@Test
	public void eachBossDeathEndsItsStage() {
		// The boss stages. index / 3 picks the expected boss: 2 → BossTank, 5 → Boss, 8 →
		// PixyEnemy, 11 → Fiend.
		for (final int index : new int[] { 2, 5, 8, 11 }) {
			final GameScene s = Play.stage(1, index);
			talkThrough(s);
			Class<?>[] bosses = { BossTank.class, Boss.class, PixyEnemy.class, Fiend.class };
			assertSame(bosses[index / 3], get(s, "specialActor").getClass());
			// Waiting for a shot makes sure the fight has begun before the Hammer is added.
			waitFor("boss of stage " + index + " fires", 10000, () -> !GameWorld.shots.isEmpty());
			GameWorld.sprites.addElement(new Play.Hammer(40));
			final java.util.Set<Class<?>> seen = new java.util.HashSet<Class<?>>();
			// The actor classes are collected on every poll so that the phases checked after the
			// loop are seen while they last.
			waitFor(() -> "stage " + index + " over, boss now " + get(s, "specialActor") + " actors " + GameWorld.actors, 30000, () -> {
				for (Object o : GameWorld.actors.toArray()) {
					seen.add(o.getClass());
				}
				// Stage 11's boss leads to the story screen. Every other boss advances stageIndex
				// by one.
				return index == 11 ? current() instanceof StoryScreen : GameWorld.stageIndex == index + 1;
			});
			// Pixy splits into three orbiting nodes, the Fiend puts out tongues in its middle phase
			assertTrue(seen.toString(), index != 8 || seen.contains(Node.class) && seen.contains(OrbitRing.class));
			assertTrue(seen.toString(), index != 11 || seen.contains(Tongue.class));
			assertTrue(crashes.toString(), crashes.isEmpty());
		}
		// the route's end: the ending story, faster with UP, then the name entry of a winner
		waitFor("name entry", 60000, () -> {
			tap(UP);
			return shown() instanceof Form;
		});
		// The form title must start with the expected winner text.
		assertTrue(shown().getTitle().startsWith("\u60A8\u53D6\u5F97"));
	}

	@Test
	public void aStageWithoutABossEndsAtItsTimeLimitAndSavesTheRoute() throws Exception {
		final GameScene s = Play.playing();
		// The route's progress counter. Reaching the time limit should raise it to 2 and save it.
		GameDisplay.twfxValues[1] = 1;
		GameWorld.frameCounter = 2490; // the limit is 2500 frames
		waitFor("next stage loading", 10000, () -> GameWorld.stageIndex == 2);
		assertEquals(2, GameDisplay.twfxValues[1]);
		javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("twfx", true);
		// The new route value is written as record 2 of the "twfx" store, as UTF-8 text.
		assertEquals("2", new String(store.getRecord(2), "UTF-8"));
		store.closeRecordStore();
		// After loading, the next stage opens with its talk.
		waitFor("next stage's talk", 10000, () -> !(Boolean) get(s, "loading") && (Boolean) get(s, "textMode"));
	}

	@Test
	public void pauseMenuRowsOpenThePromptsAndTheLastLeaves() {
		final GameScene s = Play.playing();
		// The right soft key opens the pause menu, a second press resumes, and a third reopens it
		// for the row walk.
		tap(SOFT_R);
		assertTrue((Boolean) get(s, "showMenu"));
		tap(SOFT_R);
		assertFalse("right soft key resumes", (Boolean) get(s, "showMenu"));
		tap(SOFT_R);
		// Prompt types opened by the first five rows, in order. The sixth row leaves to the main
		// menu.
		int[] rows = { 5, 6, 7, 8, 3 };
		for (int row = 0; row < 5; row++) {
			tap(FIRE);
			waitFor("prompt of row " + row, () -> current() instanceof SmsPurchaseScreen);
			assertEquals(rows[row], SmsPurchaseScreen.getType((SmsPurchaseScreen) current()));
			// The scene comes back with its menu on the same row, so DOWN moves to the next one.
			ScreenManager.setScreen(s);
			tap(DOWN);
		}
		tap(FIRE);
		waitFor("main menu", () -> current() instanceof MainMenu);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void enemyShotsDrainTheHeroUntilTheFailureTextAndTheReviveOffer() {
		final GameScene s = Play.playing();
		final Player p = s.getPlayer();
		final Hero hero = p.getCurrentWeapon();
		int full = hero.getEnergy();
		// An enemy shot placed 10 px into the hero's box hits on the next frames.
		GameWorld.shots.addElement(new Bullet(p.getX() + 10, p.getY() + 10, 90, 0));
		waitFor("hit", () -> hero.getEnergy() < full);
		// One enemy shot costs exactly 5 energy.
		assertEquals(full - 5, hero.getEnergy());
		// With 1 energy left, the next hit ends the game.
		hero.setEnergy(1);
		sleep(1500); // the blink after a hit protects the hero for a second
		GameWorld.shots.addElement(new Bullet(p.getX() + 10, p.getY() + 10, 90, 0));
		waitFor("game over", () -> (Boolean) get(s, "gameOver"));
		// The failure text must have typed out past its eighth character before the revive offer
		// appears.
		waitFor("failure text typed out", 10000, () -> (Integer) get(s, "typeIndex") > 8);
		waitFor("revive offer", 10000, () -> current() instanceof SmsPurchaseScreen);
		// Type 4, the same revive prompt that PurchaseCases drives.
		assertEquals(4, SmsPurchaseScreen.getType((SmsPurchaseScreen) current()));
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void stage42RunsThreeBossesThenTheBallsMergeIntoItsBoss() {
		// Stage index 10 is the rush stage. It runs the earlier bosses one after another, and its
		// own boss only comes after them.
		final GameScene s = Play.stage(1, 10);
		final java.util.List<Class<?>> seen = new java.util.ArrayList<Class<?>>();
		GameWorld.sprites.addElement(new Play.Hammer(40));
		waitFor(() -> "rush over, seen " + seen, 60000, () -> {
			for (Object o : GameWorld.actors.toArray()) {
				// Only Scene-type actors that are not Spawners are recorded, each class once, in
				// the order they first appear.
				if (o instanceof Scene && !(o instanceof Spawner) && !seen.contains(o.getClass())) {
					seen.add(o.getClass());
				}
			}
			// The rush counts as over once the scene has no talk event left.
			return get(s, "talkEvent") == null;
		});
		// The first three bosses must come in stage order.
		assertEquals(java.util.Arrays.asList(BossTank.class, Boss.class, PixyEnemy.class), seen.subList(0, 3));
		waitFor(() -> "stage-42 boss, text " + get(s, "textMode") + " boss " + get(s, "specialActor"), 60000, () -> {
			// Polls until the stage's own boss is a Level and its talk is done, tapping FIRE to
			// get through the talk.
			if (get(s, "specialActor") instanceof Level && !(Boolean) get(s, "textMode")) {
				return true;
			}
			tap(FIRE);
			return false;
		});
		GameWorld.sprites.addElement(new Play.Hammer(40));
		waitFor("stage 42 over", 30000, () -> GameWorld.stageIndex == 11);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void eachScriptedKindMovesFiresAndDiesUnderTheHerosShotsWithAScorePopUp() {
		final GameScene s = Play.playing();
		final Player p = s.getPlayer();
		// The digit after "0;" in each script picks the enemy kind, matched by position in this
		// array.
		Class<?>[] kinds = { Bat.class, Gunner2.class, AssassinEnemy.class, Siren.class, Gunner.class, BehemothEnemy.class };
		for (int kind = 0; kind < 6; kind++) {
			Play.script(s, "0;" + kind + "00w-W>1," + (kind == 3 ? "h+H" : "-H")); // Siren rises from below
			// The lists are emptied so the scripted enemy is the only actor and any shot seen is
			// its own.
			GameWorld.actors.removeAllElements();
			GameWorld.shots.removeAllElements();
			GameWorld.drops.removeAllElements();
			GameWorld.bullets.removeAllElements();
			p.setX(0); // out of the enemy's way until it has fired
			ScreenManager.setScreen(s);
			final Class<?> type = kinds[kind];
			waitFor(type + " spawned", () -> GameWorld.actors.size() == 1);
			final Enemy e = (Enemy) GameWorld.actors.elementAt(0);
			assertSame(type, e.getClass());
			final long score = p.getScore();
			final int x = e.getCenterX(), y = e.getCenterY();
			// The hero is held at x 0 on every poll, clear of the enemy until it has fired.
			waitFor(type + " fired", 10000, () -> {
				p.setX(0);
				return !GameWorld.shots.isEmpty() || !GameWorld.missiles.isEmpty();
			});
			assertTrue(type + " moved", e.getCenterX() != x || e.getCenterY() != y);
			set(e, "health", (short) 1); // one hit left, so the fast ones die before they leave
			// Energy is refilled and the hero is kept under the enemy on every poll, so the hero
			// survives and keeps hitting it.
			waitFor(() -> type + " killed at " + e.getCenterX() + "," + e.getCenterY() + " health " + e.getHealth(), 30000, () -> {
				p.getCurrentWeapon().setEnergy(100);
				p.setX(e.getCenterX() - 10);
				return e.isDead();
			});
			// The kill adds exactly the enemy's score value, and a Drop appears for the score
			// pop-up.
			assertEquals(score + e.getScoreValue(), p.getScore());
			assertTrue(GameWorld.drops.elementAt(0) instanceof Drop);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void eachHerosSpecialHurtsTheEnemiesAndClearsTheirShots() {
		// A fresh scene for each of the three heroes, so leftovers of one special don't count for
		// the next.
		for (int hero = 0; hero < 3; hero++) {
			final GameScene s = Play.playing();
			final Player p = s.getPlayer();
			Play.script(s, "0;400w>2*3,h>3", "0;100w>2,h>3");
			p.setType((byte) hero);
			p.setX(0);
			// A full gauge is needed for the special to start.
			p.getCurrentWeapon().fillGauge();
			ScreenManager.setScreen(s);
			waitFor("enemies", () -> GameWorld.actors.size() == 2);
			final Enemy a = (Enemy) GameWorld.actors.elementAt(0), b = (Enemy) GameWorld.actors.elementAt(1);
			final int ha = a.getHealth(), hb = b.getHealth();
			// An enemy shot that the special must clear.
			GameWorld.shots.addElement(new Bullet(20, 20, 90, 0));
			final int h = hero;
			// a press that lands in a frame after its input check is cleared with that frame's keys
			waitFor("special of hero " + h + " started", () -> {
				tap(FIRE);
				// Either flag shows that the special is running: busy for some heroes, screen
				// shake for others.
				return (Boolean) get(s, "busy") || (Boolean) get(s, "shakeScreen");
			});
			// The special is done only when both flags are off, both enemies are hurt or dead, and
			// no enemy shot remains.
			waitFor(() -> "special of hero " + h + " over: enemies " + a.getHealth() + "/" + ha + " " + b.getHealth() + "/" + hb + " shots " + GameWorld.shots.size(), 20000,
					() -> !(Boolean) get(s, "busy") && !(Boolean) get(s, "shakeScreen")
							&& (a.isDead() || a.getHealth() < ha) && (b.isDead() || b.getHealth() < hb) && GameWorld.shots.isEmpty());
			assertTrue(crashes.toString(), crashes.isEmpty());
		}
	}

	@Test
	public void boltsAndLanternsFallOnAfterAChangeOfHero() {
		// Only heroes 1 and 2 are covered, since these have falling strikes that can outlast a
		// hero change.
		for (int hero = 1; hero < 3; hero++) {
			final GameScene s = Play.playing();
			final Player p = s.getPlayer();
			Play.script(s);
			p.setType((byte) hero);
			p.getCurrentWeapon().fillGauge();
			ScreenManager.setScreen(s);
			final int h = hero;
			waitFor("strikes of hero " + h + " falling", () -> {
				tap(FIRE);
				// Screen shake marks the strikes as falling.
				return (Boolean) get(s, "shakeScreen");
			});
			Play.script(s);
			p.setType((byte) 0); // as the tutorial's switch lesson does, with no wait for the strikes
			ScreenManager.setScreen(s);
			// The strikes must still end and clear the shake after the switch.
			waitFor("strikes of hero " + h + " over", 20000, () -> !(Boolean) get(s, "shakeScreen"));
			assertTrue(crashes.toString(), crashes.isEmpty());
		}
	}

	@Test
	public void pickedUpItemsApplyTheirEffectAndShowTheirHint() {
		final GameScene s = Play.playing();
		final Player p = s.getPlayer();
		Play.script(s);
		ScreenManager.setScreen(s);
		final Hero hero = p.getCurrentWeapon();
		for (int item = 0; item < 4; item++) {
			p.setY(GameDisplay.screenHeight - 40); // away from where items come in
			GameWorld.frameCounter = 537 * (item + 1) - 3; // an item comes every 537 frames
			waitFor("item " + item, () -> get(s, "dropItem") != null);
			final Bird bird = (Bird) get(s, "dropItem");
			set(bird, "frame", (byte) item);
			hero.setEnergy(10);
			// Energy 10 and a drained gauge leave room for each effect to show.
			hero.drainGauge();
			int charge = hero.getCharge(), shield = hero.getShield(), gauge = hero.getGauge();
			set(s, "showHint", false);
			waitFor("item " + item + " picked up", () -> {
				// The hero is moved onto the bird on every poll until it is collected.
				p.setX((Integer) get(bird, "posX"));
				p.setY((Integer) get(bird, "posY"));
				return bird.isDead();
			});
			assertTrue((Boolean) get(s, "showHint"));
			assertEquals((byte) item, get(s, "hintIndex"));
			// Per item: 0 adds one charge up to 4, 1 sets energy to 40, 2 adds 20 shield up to the
			// maximum, and 3 raises the gauge. For example, a charge already at 4 stays 4. Only
			// the entry for the current item is compared.
			int[] expected = { Math.min(charge + 1, 4), 40, Math.min(shield + 20, hero.getMaxShield()), 1 };
			int[] now = { hero.getCharge(), hero.getEnergy(), hero.getShield(), hero.getGauge() > gauge ? 1 : 0 };
			assertEquals("effect of item " + item, expected[item], now[item]);
		}
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void volleysGrowWithFirepowerWithEachHerosOwnExtrasAndLeaveTheScreen() {
		final GameScene s = Play.playing();
		final Player p = s.getPlayer();
		Play.script(s);
		// A target for the homing shots.
		GameWorld.actors.addElement(new Gunner(100, 40, 1)); // a target for the homing shots
		Class<?>[] extras = { Spark.class, TargetedBullet.class, Wing.class };
		final java.util.List<Object> fired = new java.util.ArrayList<Object>();
		for (int hero = 0; hero < 3; hero++) {
			p.setType((byte) hero);
			for (int power = 0; power < 5; power++) {
				set(p.getCurrentWeapon(), "charge", (byte) power);
				set(p, "lastShotTime", 0L); // the extras come with the volley every 2 s
				GameWorld.frameCounter += 4;
				int before = GameWorld.bullets.size();
				p.update();
				// Only the bullets added by this one update form the volley.
				java.util.List<?> volley = GameWorld.bullets.subList(before, GameWorld.bullets.size());
				int straight = 0, extra = 0;
				for (Object o : volley) {
					straight += o.getClass() == Bullet2.class ? 1 : 0;
					extra += extras[hero].isInstance(o) ? 1 : 0;
				}
				// A volley has 2 + power straight Bullet2 shots. The hero's own extras start at
				// power 2, one per power level, so power 3 gives 5 straight shots and 3 extras.
				assertEquals("hero " + hero + " power " + power, 2 + power, straight);
				assertEquals("hero " + hero + " power " + power, power < 2 ? 0 : power, extra);
				fired.addAll(volley);
			}
		}
		// Once the scene runs, every fired bullet must leave the bullets list within 10 s.
		ScreenManager.setScreen(s);
		waitFor(() -> "shots gone, left " + GameWorld.bullets, 10000, () -> {
			for (Object o : fired) {
				if (GameWorld.bullets.contains(o)) {
					return false;
				}
			}
			return true;
		});
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void bossMissilesHitTheHeroOrExplodeWhenShotDown() {
		final GameScene s = Play.stage(1, 5);
		talkThrough(s);
		final Boss boss = (Boss) get(s, "specialActor");
		// Leaves the boss at half health.
		boss.takeDamage(boss.getMaxHealth() / 2); // missiles come in its middle phase
		final Player p = s.getPlayer();
		final Hero hero = p.getCurrentWeapon();
		final java.util.Set<Integer> outcomes = new java.util.HashSet<Integer>();
		final boolean[] drained = { false, false }; // energy lost to a missile, a missile jumped
		// Keyed by object identity, this holds each missile's position from the last poll.
		final java.util.Map<Object, int[]> last = new java.util.IdentityHashMap<Object, int[]>();
		waitFor(() -> "missiles hitting the hero (1) and shot down (4), seen " + outcomes, 40000, () -> {
			for (Object o : GameWorld.missiles.toArray()) {
				int x = (Integer) get(o, "x"), y = (Integer) get(o, "y");
				int[] was = last.put(o, new int[] { x, y });
				// from where it waited it flies on at 15 px a frame, without a jump
				drained[1] |= was != null && Math.abs(x - was[0]) + Math.abs(y - was[1]) > 40;
				if (((MissileSprite) o).isLaunched()) {
					// On a launched missile, frameCount 1 means it hit the hero and 4 means it was
					// shot down, as the wait message names them.
					int frames = (Integer) get(o, "frameCount");
					drained[0] |= frames == 1 && hero.getEnergy() < hero.getMaxEnergy();
					outcomes.add(frames);
				}
			}
			// Refilled below 40 so the hero survives the missiles.
			if (hero.getEnergy() < 40) {
				hero.setEnergy(100);
			}
			set(boss, "health", (short) (boss.getMaxHealth() / 2));
			// first aside and holding fire: missiles fly at the hero; then firing under the boss
			if (!outcomes.contains(1)) {
				set(hero, "lastTick", GameWorld.frameCounter + 1000);
				p.setX(0);
			} else {
				set(hero, "lastTick", 0);
				p.setX(boss.getCenterX());
			}
			// Done once both outcomes have been seen.
			return outcomes.size() == 2;
		});
		assertTrue(drained[0]);
		assertFalse("a missile jumped", drained[1]);
		assertTrue(crashes.toString(), crashes.isEmpty());
	}

	@Test
	public void theFiendsLastPhaseRingLeavesFromItsMiddle() {
		final Fiend fiend = new Fiend(Play.stage(1, 1));
		ScreenManager.setScreen(null); // the case steps the boss itself
		sleep(100);
		fiend.takeDamage(3500); // below 70%: the middle phase
		fiend.takeDamage(4000); // below 30%: the last phase
		GameWorld.shots.removeAllElements();
		set(fiend, "lastBurstTime", Long.MAX_VALUE / 2); // only the ring fires
		// The boss's horizontal middle, from its x plus half its width.
		int middle = fiend.getX() + (fiend.getWidth() >> 1);
		fiend.update();
		// The last-phase ring is 24 bullets, each starting at the middle.
		assertEquals(24, GameWorld.shots.size());
		for (Object bullet : GameWorld.shots.toArray()) {
			assertEquals(middle, ((Short) get(bullet, "originX")).intValue());
		}
	}
}
