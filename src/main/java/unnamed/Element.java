package unnamed;

import java.util.Vector;

import com.phoenix.phoenixdances.GameView;

/**
 * A shot or projectile in one of the world's lists: it moves itself, removes itself from its
 * container and answers hit tests.
 */
public abstract class Element implements GameView {
	protected Vector container;
	protected short posX;
	protected short posY;
	protected boolean alive = true;
	/**
	 * The damage the shot deals.
	 */
	protected byte damage;

	/**
	 * Only keeps the list; the caller adds the element to it.
	 */
	protected Element(Vector container) {
		this.container = container;
	}

	public abstract boolean hitTest(int x, int y, int w, int h);

	public final boolean isAlive() {
		return alive;
	}

	public final int getDamage() {
		return damage;
	}

	public final int getX() {
		return posX;
	}

	public final int getY() {
		return posY;
	}

	public void onHit(byte type, int posX, int posY) {
		this.alive = false;
		// Types 4 and 2 place effect 3 at the given point. Types 1 and 0 place an effect of the
		// same type at the bullet itself. Other types add nothing.
		if (type == 4 || type == 2) {
			GameScene.sprites.addElement(new EffectSprite(posX, posY, (byte) 3));
		} else if (type == 1 || type == 0) {
			GameScene.sprites.addElement(new EffectSprite(this.posX, this.posY, type));
		}
	}

}
