package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A tongue of the Fiend: an enemy that starts below the Fiend, follows its horizontal movement and
 * runs up to the target point, where it leaves the actor list. It can be shot down on the way.
 */
public final class Tongue extends Enemy {
	private Fiend owner;
	private Image image;
	private int ownerStartX;
	private int startX;
	private int targetY;

	public Tongue(Fiend owner, Image image, int x, int y, int targetX, int targetY) {
		this.owner = owner;
		this.image = image;
		this.ownerStartX = owner.getCenterX();
		this.startX = x;
		this.range = (short) x;
		this.speed = (short) y;
		this.targetY = targetY;
		setMaxHealth(100);
	}

	public final void draw(Graphics g) {
		g.drawImage(this.image, this.range, this.speed, Graphics.HCENTER | Graphics.TOP);
	}

	public final void update() {
		this.range = (short) (this.startX + this.owner.getCenterX() - this.ownerStartX);
		this.speed -= 2;
		if (this.speed < this.targetY) {
			this.dead = true;
			GameWorld.actors.removeElementAt(GameWorld.currentIndex);
		}
	}

	public final int[] getBounds() {
		return new int[]{this.range - (this.image.getWidth() >> 1), this.speed, this.image.getWidth(), this.image.getHeight()};
	}

	public final int getCenterX() {
		return this.range;
	}

	public final int getCenterY() {
		return this.speed + (this.image.getHeight() >> 1);
	}
}
