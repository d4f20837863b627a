package unnamed;

import java.util.Vector;

import com.phoenix.phoenixdances.GameView;

/**
 * The lists and counters that the game's objects share, under the names they use; GameScene is the
 * one world and names the same lists its own way.
 */
public abstract class GameWorld implements GameView {
	/** Enemy shots. */
	public static Vector shots = new Vector();
	/** Boss missiles. */
	public static Vector missiles = new Vector();
	/** The player's shots. */
	public static Vector bullets = new Vector();
	/** Enemies and bosses. */
	public static Vector actors = new Vector();
	/** Effects. */
	public static Vector sprites = new Vector();
	/** Score pop-ups. */
	public static Vector drops = new Vector();
	public static int currentIndex = 0;
	public static int stageIndex = 0;
	public static int frameCounter = 0;

	public abstract Player getPlayer();

	public abstract void onKey(byte type);

	public abstract void setEnemies(Vector list, boolean entrance);
}
