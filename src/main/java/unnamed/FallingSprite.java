/*
 * A shot tied to a Level owner, added to GameWorld.shots. For the first delay ms it only follows
 * the owner's horizontal shift. Then it rises along the vertical component of a direction toward
 * targetX at the top edge, still tracking the owner in x. Near the top it falls straight down.
 * Once it passes 30 px above the screen middle, it fires a ring of Bullets and calls onHit. It
 * removes itself at GameWorld.currentIndex once alive turns false.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FallingSprite extends Element {
	private byte step;
	private short stepY;
	private short startX;
	private short startY;
	private short fallDistance = 0;
	private short ownerStartX;
	private byte state = 0;
	private byte shotSpeed = 1;
	private long lastTime;
	/**
	 * Wait in ms, measured from lastTime, before the rise begins.
	 */
	private int delay = 500;
	private Image frames;
	private Level owner;
	private long lastFrameTime = 0L;
	private byte frame = 0;

	public FallingSprite(Level owner, Image frames, int x, int y, int targetX, int reserved, int targetY, byte shotSpeed) {
		super(GameWorld.shots);
		this.owner = owner;
		this.ownerStartX = (short) owner.getX();
		this.frames = frames;
		this.startX = (short) x;
		this.posX = (short) x;
		this.startY = (short) y;
		this.posY = (short) y;
		this.shotSpeed = shotSpeed;
		this.step = 8;
		this.lastTime = GameDisplay.elapsedTime;
		// The aim point is targetX on the top edge, y 0. Only stepY, the vertical part, is kept.
		int dx = targetX - this.posX;
		int dy = 0 - this.posY;
		// Both deltas zero would divide by zero in the sqrt below, so stepY stays 0.
		if (dx == 0 && dx == dy) {
			return;
		}

		// Fixed point with 14 fraction bits: posY 200 and dx 0 give sqrt 200 and stepY -16384.
		// Each update then raises the sprite by step, 8 px.
		this.stepY = (short) ((dy << 14) / Trig.sqrt(dx * dx + dy * dy));
	}

	public final void paint(Graphics graphics) {
		// Four 34 px frames, one step every 300 ms, wrapping to 0.
		if (GameDisplay.elapsedTime - this.lastFrameTime - 300L > 0L) {
			this.lastFrameTime = GameDisplay.elapsedTime;
			this.frame = (byte) (this.frame + 1);
			if (this.frame > 3) {
				this.frame = 0;
			}
		}

		graphics.drawRegion(this.frames, this.frame * 34, 0, 34, 34, 0, this.posX, this.posY, 20);
	}

	/**
	 * Collision checks against this sprite always report no hit.
	 */
	public final boolean hitTest(int x, int y, int width, int height) {
		return false;
	}

	public final void update() {
		if (GameDisplay.elapsedTime - this.lastTime - this.delay < 0L) {
			this.posX = (short) (this.startX + this.owner.getX() - this.ownerStartX);
		} else if (!this.alive) {
			// The alive flag is checked only after the delay, so a sprite killed while waiting
			// stays in shots until then.
			this.container.removeElementAt(GameWorld.currentIndex);
		} else {
			if (this.state == 0) {
				this.fallDistance += this.step;
				this.posX = (short) (this.startX + this.owner.getX() - this.ownerStartX);
				// Shifting right by 14 undoes the fixed-point scale of stepY.
				this.posY = (short) (this.startY + (this.fallDistance * this.stepY >> 14));
				if (this.posY < this.step) {
					// Reached the top: switch to falling straight down
					this.lastTime = GameDisplay.elapsedTime;
					this.state = 1;
				}
			} else if (this.state == 1) {
				this.posY = (short) (this.posY + this.step);
				if (this.posY > (GameDisplay.screenHeight >> 1) - 30) { // past the screen center, burst
					int angle;
					// Create bullet burst in 12 directions
					for (angle = 0; angle < 360; angle += 30) {
						GameWorld.shots.addElement(new Bullet(this.posX + 7, this.posY + 4, angle,
								GameDisplay.scaleByFour(this.shotSpeed)));
					}

					// State 3 has no branch, so from here on update only waits for alive to turn
					// false.
					this.onHit((byte) 2, this.posX + 7, this.posY + 4);
					this.state = 3;
				}
			}
		}
	}
}
