/*
 * Moves a 28x25 sprite in a straight line from an origin along an angle, reflecting it off the
 * screen edges up to maxBounces times, then letting it fly off until it is flagged dead. update
 * recomputes the position from the origin and the distance travelled on each call, and draw steps
 * a four-frame flap on the shared frame counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bird
 */
public final class Bird
{
    private int posX;
    private int posY;
    /**
     * originY is never set by the constructor, so a new bird starts at y 0, the top edge.
     */
    private int originX;
    private int originY;
	private byte frame = 0;
	private byte bounceCount;
	private byte maxBounces = 10;
	private int angle = 60;
	private int elapsed = 0;
	private int lastFrameTick;
	private boolean dead = false;
	/**
	 * Constructor
	 */
	public Bird(final byte frame)
	{
		this.lastFrameTick = GameScene.frameCounter;
		this.frame = frame;
		this.posX = this.originX = 10 + GameUtils.random(GameDisplay.screenWidth - 10);
	} // Bird

	/**
	 * Updates forces
	 */
	public final void update()
	{
		this.elapsed += 4;
		this.posX = this.originX + ((this.elapsed * Trig.cos(this.angle)) >> 14);
		this.posY = this.originY + ((this.elapsed * Trig.sin(this.angle)) >> 14);
		if (this.bounceCount < this.maxBounces) {
			if (this.posX < 0) {
				// Resetting elapsed to 4 and moving the origin to the contact point starts a new
				// line from there. Only one edge is handled per call. The left edge mirrors the
				// angle as 180 - angle, so 60 becomes 120.
				this.elapsed = 4;
				this.originX = 0;
				this.originY = this.posY;
				this.angle = 180 - this.angle;
				this.bounceCount++;
			} else {
				if (this.posX > GameDisplay.screenWidth - 25) {
					this.elapsed = 4;
					this.originX = GameDisplay.screenWidth - 25;
					this.originY = this.posY;
					this.angle = 180 - this.angle;
					this.bounceCount++;
				} else {
					if (this.posY < 0) {
						this.elapsed = 4;
						this.originX = this.posX;
						this.originY = 0;
						this.angle = -this.angle;
						this.bounceCount++;
					} else {
						if (this.posY > GameDisplay.screenHeight - 50) {
							this.elapsed = 4;
							this.originX = this.posX;
							this.originY = GameDisplay.screenHeight - 50;
							this.angle = 360 - this.angle;
							this.bounceCount++;
						}
					}
				}
			}
		}
		// Once the bounces run out, the bird can leave the screen. A margin of 30 past the left
		// and top edges, or 10 past the right and bottom edges, marks it dead.
		if (this.posY < -30 || this.posY > GameDisplay.screenHeight + 10 || this.posX < -30 || this.posX > GameDisplay.screenWidth + 10) {
			this.dead = true;
		}
	} // update

	/**
	 * Draws
	 */
	public final void draw(final Graphics g)
	{
		// the bird flaps
		if (GameScene.frameCounter - this.lastFrameTick - 50 > 0) {
			// A new frame is taken after more than 50 counter ticks. Frames cycle 0 to 3 and
			// select 28-pixel cells along the image's top row, and anchor 20 is TOP|LEFT.
			this.lastFrameTick = GameScene.frameCounter;
			this.frame++;
			if (this.frame > 3) {
				this.frame = 0;
			}
		}
		g.drawRegion(GameDisplay.propertyImage, 28 * this.frame, 0, 28, 25, 0,
			this.posX, this.posY, 20);
	} // draw
	public final boolean collides(final int x, final int y, final int w, final int h)
	{
		if (x + w >= this.posX && x <= this.posX + 28 && y + h >= this.posY && y <= this.posY + 25) {
			return true;
		}
		return false;
	} // collides

	/**
	 * Returns if dead
	 */
	public final boolean isDead()
	{
		return this.dead;
	} // isDead
	/**
	 * Kills
	 */
	public final void kill(final boolean ghost)
	{
		this.dead = true;
	} // kill

	/**
	 * Gets frame
	 */
	public final byte getFrame()
	{
		return this.frame;
	} // getFrame
} // class
