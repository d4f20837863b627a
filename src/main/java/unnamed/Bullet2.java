/*
 * A straight-line shot that moves on each update from its start point along a fixed angle. It
 * removes itself from its container once it is not alive or has left the screen. Its hit box is
 * the size of its image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Bullet2 extends Element {

	public Bullet2(int x, int y, int angle, byte type, int dmg, int spd) {
		super(GameScene.bullets);
		distance = 0;
		posX = originX = (short) x;
		posY = originY = (short) y;
		this.angle = (short) angle;
		speed = (byte) spd;
		shotType = type;
		// Damage is stored truncated to a byte.
		damage = (byte) dmg;
		// type indexes frames and must be 0 to 5; the image size is stored truncated to a byte.
		width = (byte) frames[type].getWidth();
		height = (byte) frames[type].getHeight();
	}

	public final void paint(Graphics g) {
		g.drawImage(frames[shotType], posX, posY, 20);
	}

	public final void update() {
		// Position is recomputed from the origin each time rather than stepped, so rounding does
		// not build up. The >> 14 treats Trig's results as fixed point with 14 fraction bits: a
		// cosine of 8192 at distance 100 moves x by 50.
		distance += speed;
		posX = (short) (originX + ((distance * Trig.cos(angle)) >> 14));
		posY = (short) (originY + ((distance * Trig.sin(angle)) >> 14));
		// Off screen means more than 10 pixels past the left or top edge, or any pixel past the
		// right or bottom edge.
		if (!alive || posX < -10 || posX > GameDisplay.screenWidth || posY < -10 || posY > GameDisplay.screenHeight) {
			// Removal uses GameScene.currentIndex, so update must run while that index points at
			// this bullet.
			container.removeElementAt(GameScene.currentIndex);
		}
	}

	public final boolean hitTest(int x, int y, int w, int h) {
		if ((x + w) >= posX && x <= (posX + width) && (y + h) >= posY && y <= (posY + height)) {
			return true;
		}
		return false;
	}

	private short originX;
	private short originY;
	private short distance = 0;
	private byte speed;
	private short angle;
	private byte shotType;
	private byte width;
	private byte height;
	private static Image[] frames;

	static {
		// All six images load once, when the class is first initialised.
		frames = new Image[6];
		frames[0] = GameUtils.loadImage("/shoot0");
		frames[1] = GameUtils.loadImage("/shoot1");
		frames[2] = GameUtils.loadImage("/shoot2");
		frames[3] = GameUtils.loadImage("/shoot3");
		frames[4] = GameUtils.loadImage("/shoot4");
		frames[5] = GameUtils.loadImage("/shoot5");
	}

}
