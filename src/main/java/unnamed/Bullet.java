/*
 * Moves and draws one enemy bullet held in GameWorld.shots. The constructor chosen sets mode. Mode
 * 0 travels along a fixed angle, and mode 1 travels along a fixed-point unit vector toward a
 * target. In both, the position is recomputed each update from the origin plus the distance
 * covered, so rounding does not build up. Mode 2 adds a constant per-update velocity. update()
 * removes the bullet from its container at GameWorld.currentIndex, so it must be called while that
 * index points at this bullet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Bullet extends Element
{
	private short originX;
	private short originY;
	/**
	 * Distance along the path in pixels. A start value above 0 spawns the bullet ahead of its
	 * origin, and a negative one spawns it behind.
	 */
	private short elapsed = 0;
	private short angle;
	private byte speed;
	private byte velocityX;
	private byte velocityY;
	/**
	 * Cast to byte, so this holds only for shot images up to 127 pixels.
	 */
	private byte frameWidth = (byte) GameDisplay.enemyShotImage.getWidth();
	private byte frameHeight = (byte) GameDisplay.enemyShotImage.getHeight();
	
	private int stepX;
	private int stepY;
	
	private byte mode = 0;
	
	public Bullet(int initX, int initY, int ang, int spd)
	{
		
		super(GameWorld.shots);
		damage = 10;
		
		// Bullets on stages 0 to 2 deal 5 instead of 10.
		if (GameWorld.stageIndex < 3)
			damage = 5;
		
		posX = (short)initX;
		originX = posX;
		posY = (short)initY;
		originY = posY;
		
		angle = (short)ang;
		speed = (byte)spd;
		
	}
	
	public Bullet(int initX, int initY, int ang, int spd, int elap)
	{
		
		this(initX, initY, ang, spd);
		elapsed = (short)elap;
		
	}
	
	public Bullet(int initX, int initY, int targetX, int targetY, int spd, byte type)
	{
		
		super(GameWorld.shots);
		damage = 10;
		
		if (GameWorld.stageIndex < 3)
			damage = 5;
		
		mode = 1;
		
		posX = (short)initX;
		originX = posX;
		posY = (short)initY;
		originY = posY;
		
		speed = (byte)spd;
		
		// unit direction towards the target, in 14-bit fixed point
		int distanceX = targetX + 12 - posX;
		int distanceY = targetY + 15 - posY;
		// When origin and target coincide, the steps stay 0 and the bullet never moves.
		if (distanceX == 0 && distanceX == distanceY)
			return;
		int length = distanceX * distanceX + distanceY * distanceY;
		length = Trig.sqrt(length);
		// Guards the divisions below against a zero length.
		if (length == 0)
			length = 1;
		stepX = (distanceX << 14) / length;
		stepY = (distanceY << 14) / length;
		
	}
	
	public Bullet(int initX, int initY, int spdX, int spdY, byte type)
	{
		
		super(GameWorld.shots);
		damage = 10;
		
		if (GameWorld.stageIndex < 3)
			damage = 5;
		
		mode = 2;
		
		posX = (short)initX;
		posY = (short)initY;
		
		velocityX = (byte)spdX;
		velocityY = (byte)spdY;
		
	}
	
	public final void paint(Graphics g)
	{
				
		g.drawImage(GameDisplay.enemyShotImage, posX, posY, Graphics.TOP|Graphics.LEFT);
		
	}
	
	public final void update()
	{
		
		if (mode == 0)
		{
			elapsed += speed;
			posX = (short)(originX + (elapsed * Trig.cos(angle) >> 14));
			posY = (short)(originY + (elapsed * Trig.sin(angle) >> 14));
		}
		else if (mode == 1)
		{
			elapsed += speed;
			posX = (short)(originX + (elapsed * stepX >> 14));
			posY = (short)(originY + (elapsed * stepY >> 14));
		}
		else
		{
			posX += velocityX;
			posY += velocityY;
		}
		
		// Allows 100 pixels of slack to the sides and 20 above the top, but none below the bottom
		// edge.
		if (!alive || posX < -100 || posX > GameDisplay.screenWidth+100 || posY < -20 || posY > GameDisplay.screenHeight)
		{
			container.removeElementAt(GameWorld.currentIndex);
		}
		
	}
	
	public final boolean hitTest(int x, int y, int width, int height)
	{
		// Edges are inclusive, so boxes that only touch count as intersecting.
		if (x + width < posX || x > posX + frameWidth || y + height < posY || y > posY + frameHeight)
			return false;
		return true;
	}
	
}
