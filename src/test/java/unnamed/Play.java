package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import javax.microedition.lcdui.Graphics;

import com.phoenix.phoenixdances.Emu;
import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;

/** Shared set-up for the cases: record stores and stages. */
final class Play {
	static final String ORDER = "phoenixDancesOrder";

	/** Replaces the ranking store's records with the given "name;score" texts. */
	static void setOrder(String... records) throws Exception {
		RecordStore s = RecordStore.openRecordStore(ORDER, true);
		RecordEnumeration e = s.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			s.deleteRecord(e.nextRecordId());
		}
		for (String r : records) {
			byte[] b = r.getBytes("UTF-8");
			s.addRecord(b, 0, b.length);
		}
		s.closeRecordStore();
	}

	static List<String> order() throws Exception {
		RecordStore s = RecordStore.openRecordStore(ORDER, true);
		List<String> l = new ArrayList<String>();
		RecordEnumeration e = s.enumerateRecords(null, null, false);
		while (e.hasNextElement()) {
			l.add(new String(s.getRecord(e.nextRecordId()), "UTF-8"));
		}
		s.closeRecordStore();
		java.util.Collections.sort(l);
		return l;
	}

	/** The purchase flag saved under the given record id of "phoenixDances". */
	static String saved(int id) throws Exception {
		RecordStore s = RecordStore.openRecordStore("phoenixDances", true);
		String v = new String(s.getRecord(id), "UTF-8");
		s.closeRecordStore();
		return v;
	}

	/** Starts stage 12 (route 1, index 1: no opening talk) the way StageSelect does. */
	static GameScene stage(boolean paid) {
		return stage(paid, 1, 1);
	}

	static GameScene stage(int route, int index) {
		return stage(true, route, index);
	}

	static GameScene stage(boolean paid, int route, int index) {
		Emu.reset(null);
		GameDisplay.phoenixValues[1] = (byte) (paid ? 4 : 0);
		final GameScene s = new GameScene(route, index);
		ScreenManager.setScreen(s);
		if (paid) {
			Emu.waitFor("stage loaded", () -> !(Boolean) Emu.get(s, "loading"));
		}
		return s;
	}

	/** A paid stage 12 with the hero in and the stage's fade-in over. */
	static GameScene playing() {
		final GameScene s = stage(true);
		Emu.waitFor("hero in, fade-in over", () -> !s.getPlayer().isEntered() && !(Boolean) Emu.get(s, "fadeActive"));
		return s;
	}

	/**
	 * Stops the frame loop, so the caller can change the stage safely, and replaces the stage's
	 * spawn script with the given lines; the scene reads them from the end.
	 */
	static Vector script(GameScene s, String... lines) {
		ScreenManager.setScreen(null);
		Emu.sleep(100);
		Vector v = (Vector) Emu.get(s, "scriptLines");
		v.removeAllElements();
		for (String l : lines) {
			v.addElement(l);
		}
		return v;
	}

	/** The full-game prompt of a loaded stage, as its loader opens it while the game is unpaid. */
	static SmsPurchaseScreen fullGamePrompt() {
		GameScene scene = stage(true);
		GameDisplay.phoenixValues[1] = 0;
		SmsPurchaseScreen p = new SmsPurchaseScreen(scene, 2);
		ScreenManager.setScreen(p);
		return p;
	}

	/** Answers a send after a phone-like delay: the given code, or the stand-in's when null. */
	static final class SlowStore extends ItemStore {
		private final Byte answer;

		SlowStore(Byte answer) {
			this.answer = answer;
		}

		public byte send(byte productCode) {
			Emu.sleep(150);
			return answer == null ? super.send(productCode) : answer;
		}
	}

	/** Stands for a special attack: on the game thread, each frame hurts every living enemy. */
	static final class Hammer implements GameView {
		private final int damage;

		Hammer(int damage) {
			this.damage = damage;
		}

		public void update() {
			for (Object o : GameWorld.actors.toArray()) {
				if (!((Enemy) o).isDead()) {
					((Enemy) o).takeDamage(damage);
				}
			}
		}

		public void paint(Graphics g) {
		}
	}
}
