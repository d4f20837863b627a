/*
 * Moves a 100 by 100 boss with 8000 health back and forth along x, and adds a Bullet every second
 * and a FallingSprite every three seconds to GameWorld.shots, timed by GameDisplay.elapsedTime,
 * which the frame loop sets. Its own takeDamage replaces Enemy's: on the first drop below zero it
 * places an effect, hands it to the world's setEnemies and leaves the actor list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The boss of stage 42, formed where the three balls meet. It sways across the screen, aims
 * bullets at the player and sends FallingSprites up that drop and burst. Its death ends the
 * stage.
 */
public final class Level extends Scene {
	private GameScene world;
	private Image image = GameUtils.loadImage("/level");
	private Image fallImage = GameUtils.loadImage("/fall");
	private byte step = 2;
	private long lastShotTime = GameDisplay.elapsedTime;
	private long lastFallTime = GameDisplay.elapsedTime;

	public Level(GameScene world) {
		this.world = world;
		this.maxHealth = 8000;
		this.health = 8000;
		this.height = 100;
		this.width = 100;
		this.scoreValue = 127;
	}

	public final void draw(Graphics g) {
		// Anchor 20 is TOP|LEFT, so x and y are the top-left corner of the copied region of the
		// sheet.
		g.drawRegion(this.image, 0, 0, this.height, this.width, 0, this.x, this.y, 20);
	}

	public final void update() {
		this.x += this.step;
		// height is the horizontal extent here, as in getCenterX. With step 2 and screenWidth 240,
		// x goes 140, then 142, where 142 + 100 = 242 > 240, so step becomes -2.
		if (this.x < 0 || this.x + this.height > GameDisplay.screenWidth) {
			this.step = (byte) -this.step;
		}
		// Strictly more than 1000 ms, and both timers start at construction, so the first bullet
		// comes a second after the boss is made.
		if (GameDisplay.elapsedTime - this.lastShotTime - 1000L > 0L) {
			this.lastShotTime = GameDisplay.elapsedTime;
			GameWorld.shots.addElement(new Bullet(getCenterX(), this.y + this.width, this.posX, this.posY, 6, (byte) 1));
		}
		if (GameDisplay.elapsedTime - this.lastFallTime - 3000L > 0L) {
			this.lastFallTime = GameDisplay.elapsedTime;
			GameWorld.shots.addElement(new FallingSprite(this, this.fallImage, getCenterX() - 17, this.y + this.width, this.posX, 0, 0, (byte) 2));
		}
	}

	public final void takeDamage(int damage) {
		this.health -= damage;
		// The dead check runs the death once, even when more hits land after health is already
		// below zero.
		if (this.health < 0 && !this.dead) {
			this.dead = true;
			Vector effects = new Vector();
			EffectSprite effect = new EffectSprite(getCenterX(), getCenterY());
			effects.addElement(effect);
			GameWorld.sprites.addElement(effect);
			this.world.setEnemies(effects, true);
			GameWorld.actors.removeElement(this);
		}
	}

	public final int[] getBounds() {
		return new int[]{this.x, this.y, this.height, this.width};
	}

	public final int getCenterX() {
		return this.x + (this.height >> 1);
	}

	public final int getCenterY() {
		return this.y + (this.width >> 1);
	}
}
