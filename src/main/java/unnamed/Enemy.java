/*
 * Base for enemies, holding position, range, speed, health, kind, team and kill score. Subclasses
 * supply drawing, per-tick logic, bounds and center. Shared code handles damage, which takes a
 * dead enemy out of GameWorld.actors, and routes paint to draw.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import javax.microedition.lcdui.Graphics;

public abstract class Enemy implements GameView {
	protected short posX;
	protected short posY;
	protected short range;
	protected short speed;
	protected byte stage = 1;
	protected short health = 10;
	protected short maxHealth = 10;
	protected boolean dead;
	protected byte kind;
	private byte team = 0;
	/**
	 * The score a kill earns: a random value from 1 to 10, as random(n) spans 0..n-1.
	 */
	protected byte scoreValue = (byte) (1 + GameUtils.random(10));

	public final void setPosition(int x, int y) {
		this.posX = (short) x;
		this.posY = (short) y;
	}

	public int getRange() {
		return this.range;
	}

	public final void setRange(int range) {
		this.range = (short) range;
	}

	public int getSpeed() {
		return this.speed;
	}

	public final void setSpeed(int speed) {
		this.speed = (short) speed;
	}

	/**
	 * Zero health still counts as alive: 10 health taking 10 leaves 0. Only going below zero marks
	 * the enemy dead and removes it from GameWorld.actors.
	 */
	public void takeDamage(int amount) {
		this.health -= amount;
		if (this.health < 0) {
			this.dead = true;
			GameWorld.actors.removeElement(this);
		}
	}

	public boolean isDead() {
		return this.dead;
	}

	public abstract int[] getBounds();

	public final int getHealth() {
		return this.health;
	}

	public final int getMaxHealth() {
		return this.maxHealth;
	}

	/**
	 * Also refills health to the new maximum. The short cast wraps values above 32767.
	 */
	public void setMaxHealth(int maxHp) {
		this.maxHealth = (short) maxHp;
		this.health = this.maxHealth;
	}

	public final byte getKind() {
		return this.kind;
	}

	public final byte getTeam() {
		return this.team;
	}

	public final void setTeam(int faction) {
		this.team = (byte) faction;
	}

	/**
	 * The GameView paint entry point simply forwards to the subclass's draw.
	 */
	public void paint(Graphics g) {
		draw(g);
	}

	public abstract void draw(Graphics graphics);
	public abstract void update();
	public abstract int getCenterX();
	public abstract int getCenterY();

	public final byte getScoreValue() {
		return this.scoreValue;
	}
}
