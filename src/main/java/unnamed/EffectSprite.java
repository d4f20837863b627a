/*
 * Animates one explosion effect from a horizontal strip image, advancing a frame whenever enough
 * GameDisplay.elapsedTime has passed. The sprite removes itself from GameWorld.sprites at
 * GameWorld.currentIndex once the strip is used up. The constructor sets the mode: a plain type -1
 * burst, one with a lifetime counter, a flying one on a ray from the screen center, or typed
 * bursts 0, 1 and 3. paint handles frame timing and removal for the non-flying modes, and update
 * moves flying sprites and removes them once they leave the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EffectSprite extends Panel {
	/**
	 * Time of the last frame step and the current strip frame. A frame advances only after more
	 * than the mode's interval has passed since lastFrameTime.
	 */
	private long lastFrameTime = 0L;
	private byte frame = 0;
	private byte frameWidth;
	private byte frameHeight;
	private short posX;
	private short posY;
	private short distance;
	private short angle;
	/**
	 * age counts paints of a non-flying type -1 sprite. ready starts false only with the lifetime
	 * constructor and turns true once age passes lifetime.
	 */
	private int lifetime;
	private int age;
	private boolean ready = true;
	private boolean flying = false;
	private byte type = -1;

	/**
	 * The position is offset by 40 and 37 here and again by half the 80x75 frame in paint. So
	 * x=100 gives posX 60 and a drawn left edge at 20.
	 */
	public EffectSprite(int x, int y) {
		this.posX = (short) (x - 40);
		this.posY = (short) (y - 37);
	}

	public EffectSprite(int x, int y, int lifetime) {
		this.posX = (short) (x - 40);
		this.posY = (short) (y - 37);
		this.lifetime = lifetime;
		this.ready = false;
	}

	/**
	 * posX and posY stay zero until the first update places the sprite on its ray. The boolean
	 * only picks this overload.
	 */
	public EffectSprite(int angle, int distance, boolean moving) {
		this.flying = true;
		this.angle = (short) angle;
		this.distance = (short) distance;
	}

	/**
	 * Types 0 and 1 store the frame size of their bomb strip. Type 3 uses the fixed 35x32 small
	 * frame. Any other type keeps position zero and paint draws nothing for it.
	 */
	public EffectSprite(int x, int y, byte type) {
		this.type = type;
		if (type == 0) {
			this.posX = (short) (x - 8);
			this.posY = (short) (y - 24);
			this.frameWidth = 17;
			this.frameHeight = 48;
		} else if (type == 1) {
			this.posX = (short) (x - 11);
			this.posY = (short) (y - 30);
			this.frameWidth = 22;
			this.frameHeight = 61;
		} else if (type == 3) {
			this.posX = (short) (x - 15);
			this.posY = (short) (y - 16);
		}

	}

	@Override
	public final void paint(Graphics graphics) {
		if (this.type == -1) {
			if (this.flying) {
				graphics.drawRegion(GameDisplay.bigExplodeImage, this.frame * 80, 0, 80, 75, 0, this.posX - (80 >> 1),
						this.posY - (75 >> 1), 20);
			} else {
				if (!this.ready && this.age++ > this.lifetime) {
					this.ready = true;
				}

				long now;
				// Checking the difference against zero advances a frame after more than 100 ms, at
				// most one per paint. Six frames therefore last at least about 600 ms.
				if ((now = GameDisplay.elapsedTime) - this.lastFrameTime - 100L > 0L) {
					this.frame++;
					this.lastFrameTime = now;
				}

				if (this.frame >= 6) {
					// Removal by GameWorld.currentIndex relies on the world iterating sprites with
					// that index on this sprite.
					GameWorld.sprites.removeElementAt(GameWorld.currentIndex);
					return;
				}

				graphics.drawRegion(GameDisplay.bigExplodeImage, this.frame * 80, 0, 80, 75, 0, this.posX - (80 >> 1),
						this.posY - (75 >> 1), 20);
			}
		} else if (this.type == 0 || this.type == 1) {
			long now;
			if ((now = GameDisplay.elapsedTime) - this.lastFrameTime - 40L > 0L) {
				this.frame++;
				this.lastFrameTime = now;
			}

			// Bomb strips have two frames at 40 ms each.
			if (this.frame >= 2) {
				GameWorld.sprites.removeElementAt(GameWorld.currentIndex);
				return;
			}

			graphics.drawRegion(GameDisplay.bombExplodeImages[this.type], this.frame * this.frameWidth, 0, this.frameWidth,
					this.frameHeight, 0, this.posX - (this.frameWidth >> 1), this.posY - (this.frameHeight >> 1), 20);
		} else if (this.type == 3) {
			long now;
			if ((now = GameDisplay.elapsedTime) - this.lastFrameTime - 40L > 0L) {
				this.frame++;
				this.lastFrameTime = now;
			}

			if (this.frame >= 4) {
				GameWorld.sprites.removeElementAt(GameWorld.currentIndex);
				return;
			}

			// Drawn at posX and posY directly, with the constructor's 15 and 16 px shift standing
			// in for paint's half-frame offset.
			graphics.drawRegion(GameDisplay.smallExplodeImage, this.frame * 35, 0, 35, 32, 0, this.posX, this.posY, 20);
		}

	}

	@Override
	public final void update() {
		if (this.type == -1 && this.flying) {
			this.distance += 8;
			// Trig values carry 14 fraction bits, so >>14 yields pixels: distance 80 with a cosine
			// of 16384 puts posX 80 px right of center.
			this.posX = (short) ((GameDisplay.screenWidth >> 1) + (this.distance * Trig.cos(this.angle) >> 14));
			this.posY = (short) ((GameDisplay.screenHeight >> 1) + (this.distance * Trig.sin(this.angle) >> 14));
			if (GameDisplay.elapsedTime - this.lastFrameTime - 25L > 0L) {
				this.lastFrameTime = GameDisplay.elapsedTime;
				this.frame = (byte) (this.frame + 1);
			}

			// Flying sprites loop frames 0 to 5 every 25 ms instead of ending.
			if (this.frame > 5) {
				this.frame = 0;
			}

			// Removal waits until the sprite is fully off screen, allowing 40 px on the left and
			// 33 px at the top.
			if (this.posX < -40 || this.posX > GameDisplay.screenWidth || this.posY < -33
					|| this.posY > GameDisplay.screenHeight) {
				GameWorld.sprites.removeElementAt(GameWorld.currentIndex);
			}
		}

	}

	@Override
	public final boolean hitTest(int x, int y, int width, int height) {
		// Inclusive overlap of the given rectangle with a box from posX-40 to posX+40 and posY-37
		// to posY+74.
		return x + width >= this.posX - 40
				&& x <= this.posX + 40
				&& y + height >= this.posY - 37
				&& y <= this.posY + 74;
	}
}
