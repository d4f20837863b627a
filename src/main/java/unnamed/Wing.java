/*
 * Draws a beam up the screen from a point relative to its owning Player, in two timed phases: half
 * length, then full length. Once both phases pass, it removes itself from its container. paint
 * both draws the beam and advances the phase after interval has passed on GameDisplay.elapsedTime,
 * so the phase moves on only while the wing is painted; update then removes it at
 * GameScene.currentIndex. hitTest uses the current phase's geometry and stores the contact point
 * that onHit later uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/* class: Wing
 * -----------
 * Beam weapon drawn as vertical lines above its owner.
 * Coordinates are relative to owner positions.
 */
public final class Wing extends Element
{
	private long lastTick;
	private short interval = 250; // duration of each beam phase
	/**
	 * 4 is the half-length phase and 5 the full-length phase; any higher value means the beam has
	 * finished.
	 */
	private byte  state = 4;
	private byte  cycles = 0;
	private Player owner; //relative
	private short hitX, hitY;
	/**
	 * Constructor
	 */
	public Wing(final int x, final int y, final Player invoker)
	{
		super(GameScene.bullets);
		this.posX = (short) x;
		this.posY = (short) y;
		this.lastTick = GameDisplay.elapsedTime;
		this.damage = 8;
		this.owner = invoker;
	} // Wing

	/**
	 * Draws
	 */
	public final void paint(final Graphics g)
	{
		long l = GameDisplay.elapsedTime;
		switch (this.state) {
			case 4:
				// half-length beam
				if (l - this.lastTick < this.interval) {
					g.setColor(0x9618BA);
					// The end y is half of base minus screen height. For example, base 300 on a
					// 320-high screen gives -10, and the full phase gives -20. Four adjacent
					// columns at offsets 20 to 23 are drawn, purple outside and white inside.
					int e = (owner.getY() + this.posY - GameDisplay.screenHeight) >> 1;
					g.drawLine(owner.getX() + this.posX + 20 - 0, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 - 0, e);
					g.drawLine(owner.getX() + this.posX + 20 + 3, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 3, e);
					g.setColor(0xffffff);
					g.drawLine(owner.getX() + this.posX + 20 + 2, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 2, e);
					g.drawLine(owner.getX() + this.posX + 20 + 1, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 1, e);
				}
				else {
					this.lastTick = l;
					this.cycles++;
					this.state++;
				}
			break;
			case 5:
				// full-length beam
				if (l - this.lastTick < this.interval) {
					g.setColor(0x9618BA);
					int e =  (owner.getY() + this.posY - GameDisplay.screenHeight);
					g.drawLine(owner.getX() + this.posX + 20 - 0, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 - 0, e);
					g.drawLine(owner.getX() + this.posX + 20 + 3, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 3, e);
					g.setColor(0xffffff);
					g.drawLine(owner.getX() + this.posX + 20 + 1, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 1, e);
					g.drawLine(owner.getX() + this.posX + 20 + 2, owner.getY() + this.posY, 
						owner.getX() + this.posX + 20 + 2, e);
				}
				else {
					this.lastTick = l;
					this.cycles++;
					this.state++;
				}
			break;
		}
	}

	/**
	 * Disposes
	 */
	public final void update()
	{
		if (this.state > 5) {
			this.container.removeElementAt(GameScene.currentIndex);
		}
	}

	/**
	 * Spawns a hit effect at the last hit point
	 */
	public final void onHit( final byte _type, final int _x, final int _y )
	{
		// Types 4 and 2 both produce effect type 3, types 1 and 0 pass through unchanged, and any
		// other type adds nothing.
		if (_type == 4 || _type == 2) {
			GameScene.sprites.addElement(new EffectSprite(this.hitX, this.hitY, (byte) 3));
		}
		else {
			if (_type == 1 || _type == 0) {
				GameScene.sprites.addElement(new EffectSprite(this.hitX, this.hitY, _type));
			}
		}
	}

	/**
	 * Collisions
	 */
	public final boolean hitTest(final int _x, final int _y, final int _w, final int _h )
	{
		int x1 =  owner.getX() + this.posX + 20 - 0;
		int x2 =  owner.getX() + this.posX + 20 + 3;
		int top;
		int height;
		if (this.state == 4) {
			top = (owner.getY() + this.posY - GameDisplay.screenHeight) >> 1;
			height = (owner.getY() + this.posY - top);
		}
		else {
			top = (owner.getY() + this.posY - GameDisplay.screenHeight);
			height = (owner.getY() + this.posY) - top;
		}
		// The box spans columns x1 to x2 + 1 and runs from top down to the beam base, with every
		// edge inclusive.
		if (_x + _w >= x1 && _x <= x2 + 1 && _y + _h >= top && _y <= top + height) {
			// The hit point is the target's bottom edge on the beam's left column, used later by
			// onHit.
			this.hitY = (short) (_y + _h);
			this.hitX = (short) (x1);
			return true;
		}
		return false;
	}
} // class
