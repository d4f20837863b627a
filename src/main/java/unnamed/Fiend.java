/*
 * Runs a three-phase boss enemy. update() moves the boss and fires bullet patterns for the current
 * phase, and draw() renders the matching pose. takeDamage() moves it to the next phase as health
 * crosses 70% and then 30% of maxHealth, and advancePhase() resets the size, waypoints or swoop
 * path for that phase. All timers compare against GameDisplay.elapsedTime. Bullets go into
 * GameWorld.shots, tongues into GameWorld.actors and explosion sprites into GameWorld.sprites. The
 * position x, y is a top-left corner, and width2 and height2 change with the phase, so any offset
 * derived from them depends on the phase in effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Fiend extends Scene
{
	
	/**
	 * Takes the values 0, 1 and 2. Only advancePhase() changes it, and draw(), update() and
	 * getBounds() branch on it.
	 */
	private byte phase = 0;
	private byte animFrame = 0;
	private byte moveSpeed = 1;
	/**
	 * Index into waypoints, starting at 0 and wrapping from 4 back to 0 in update().
	 */
	private byte waypointIndex;

	private Image bodyImage = GameUtils.loadImage("/fiendBody");
	private Image headImage = GameUtils.loadImage("/fiendHead");
	private Image wingImage = GameUtils.loadImage("/fiendWing");
	private Image takeImage = GameUtils.loadImage("/take");
	
	/**
	 * Five top-left target positions. initWaypoints() fills them for phase 0 and advancePhase()
	 * refills them as a star for phase 2.
	 */
	private int[][] waypoints = {{0,0},{0,0},{0,0},{0,0},{0,0}};
	
	/**
	 * The last-event times start at 0, so each timer first fires once elapsedTime exceeds its
	 * delay.
	 */
	private long lastAnimTime;
	private long lastShotTime;
	private long lastSpawnTime;
	private long lastBurstTime;
	
	/**
	 * Delays are in the units of GameDisplay.elapsedTime. A timer fires only when strictly more
	 * than the delay has passed.
	 */
	private int animDelay = 250;
	private int shotDelay = 600;
	private int spawnDelay = 1000;
	private int burstDelay = 1000;
	
	/**
	 * Sweeps 90, 100, 110, 120, 130 and then wraps to 90, because 140 exceeds 135.
	 */
	private int shotAngle = 90;
	
	/**
	 * Phase thresholds: with maxHealth 10000 these are 7000 and 3000.
	 */
	private int healthHigh;
	private int healthLow;
	
	private int swoopCenterX;
	private int swoopCenterY;
	private int swoopProgress;
	private int swoopRadius;
	private int swoopAngle;
	
	private GameWorld screen;
	private int width2, height2;
	private byte scale;
	private boolean tutorial;
	private Tongue leftTongue = null;
	private Tongue rightTongue = null;
	
	public Fiend (GameWorld world)
	{
		
		screen = world;
		
		maxHealth = 10000;
		health = 10000;
		
		healthHigh = maxHealth * 7 / 10;
		healthLow = maxHealth * 3 / 10;
		
		width2 = 106;
		height2 = 83;
		
		// Subtraction binds tighter than the shift, so this centers the sprite horizontally:
		// (screenWidth - 106) / 2.
		x = (short)(GameDisplay.screenWidth - width2 >> 1);
		y = (short)(height2 >> 1);
		
		lastAnimTime = GameDisplay.elapsedTime;
		scale = 1;
		
		scoreValue = 127;
		
		initWaypoints();
		
	}

	/**
	 * Casts to short, so values above 32767 wrap. It recomputes both thresholds from the truncated
	 * value but leaves phase unchanged.
	 */
	public final void setHealth(int health)
	{
		maxHealth = (short)health;
		this.health = (short)health;
		healthHigh = maxHealth * 7 / 10;
		healthLow = maxHealth * 3 / 10;
	}
	
	/**
	 * Places targets across the screen at the left edge, the quarter, the half, the three-quarter
	 * mark and the right edge, each shifted left by half the width so the sprite is centered
	 * there. With width2 = 106 and height2 = 83, point 0 is (-27, 20 - 41 + 36 = 15), point 1 has
	 * y = 83 - 41 - 12 = 30 and point 3 has y = 54, so the y values alternate up and down.
	 */
	private void initWaypoints()
	{
		waypoints[0][0] = (short)((width2 >> 2) - (width2 >> 1));
		waypoints[0][1] = (short)((height2 >> 2) - (height2 >> 1) + 36);
		waypoints[1][0] = (short)((GameDisplay.screenWidth >> 2) - (width2 >> 1));
		waypoints[1][1] = (short)(height2 - (height2 >> 1) - 12);
		waypoints[2][0] = (short)((GameDisplay.screenWidth >> 1) - (width2 >> 1));
		waypoints[2][1] = (short)((height2 >> 2) - (height2 >> 1) + 36);
		waypoints[3][0] = (short)((GameDisplay.screenWidth >> 1) + (GameDisplay.screenWidth >> 2) - (width2 >> 1));
		waypoints[3][1] = (short)(height2 - (height2 >> 1) + 12);
		waypoints[4][0] = (short)(GameDisplay.screenWidth - (width2 >> 2) - (width2 >> 1));
		waypoints[4][1] = (short)((height2 >> 2) - (height2 >> 1) + 36);
	}
	
	/**
	 * In phase 2 the head is the whole sprite, drawn at x, y. advancePhase() adds 34 to x and
	 * takes 14 from y, which matches the head offset used in the other phases, so the head does
	 * not jump when the body is dropped.
	 */
	private void drawHead(Graphics g)
	{
		if (phase == 2)
			g.drawImage(headImage, x, y, Graphics.TOP|Graphics.LEFT);
		else
			g.drawImage(headImage, x + 34, y - 14, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * The two alternating lower-body frames are cut from the strip to the right of the 106x83 body
	 * region and drawn below the body.
	 */
	private void drawBodyFrameA(Graphics g)
	{
		g.drawRegion(bodyImage, 106, 0, 50, 29, Sprite.TRANS_NONE, x + 28, y + 76, Graphics.TOP|Graphics.LEFT);
	}
	
	private void drawBodyFrameB(Graphics g)
	{
		g.drawRegion(bodyImage, 106, 29, 58, 36, Sprite.TRANS_NONE, x + 24, y + 75, Graphics.TOP|Graphics.LEFT);
	}
	
	private void drawBody(Graphics g)
	{
		g.drawRegion(bodyImage, 0, 0, 106, 83, Sprite.TRANS_NONE, x, y, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Order matters here: the animated lower frame goes first, then the body over it, then the
	 * head on top. In phase 0 the wings are drawn before all of them.
	 */
	public final void draw(Graphics g)
	{
		
		if (phase == 0)
		{
			g.drawImage(wingImage, x - 49, y - 28, Graphics.TOP|Graphics.LEFT);
			
			// The animation clock advances during drawing, so the frame rate follows how often
			// draw() is called. When the byte animFrame wraps past 127, Java's signed remainder
			// still alternates: -128 % 2 is 0 and -127 % 2 is -1.
			if (GameDisplay.elapsedTime - lastAnimTime - animDelay > 0)
			{
				lastAnimTime = GameDisplay.elapsedTime;
				animFrame++;
			}
			
			if (animFrame % 2 == 0)
				drawBodyFrameA(g);
			else
				drawBodyFrameB(g);
			
			drawBody(g);
			
			drawHead(g);
		}
		else if (phase == 1)
		{
			if (GameDisplay.elapsedTime - lastAnimTime - animDelay > 0)
			{
				lastAnimTime = GameDisplay.elapsedTime;
				animFrame++;
			}
			
			if (animFrame % 2 == 0)
				drawBodyFrameA(g);
			else
				drawBodyFrameB(g);
			
			drawBody(g);
			
			drawHead(g);
		}
		else
		{
			drawHead(g);
		}
		
	}
	
	/**
	 * Each branch runs its own fire timers and then moves one step. No phase change happens here.
	 */
	public final void update()
	{
		
		if (phase == 0)
		{
			if (GameDisplay.elapsedTime - lastShotTime - shotDelay > 0)
			{
				lastShotTime = GameDisplay.elapsedTime;
				// Eight bullets per side start 0, 8, ... 56 units along their path, so each volley
				// appears as a line. The left volley mirrors the right one with the angle 180 -
				// shotAngle.
				for (int i=0; i < 8; i++)
				{
					GameWorld.shots.addElement (new Bullet (x - 48, y - 27, 180 - shotAngle, phase + GameDisplay.scaleByEightBeats(scale), i<<3 ));
				}
				for (int i=0; i < 8; i++)
				{
					GameWorld.shots.addElement (new Bullet (x + width2 + 48, y - 27, shotAngle, phase + GameDisplay.scaleByEightBeats(scale), i<<3 ));
				}
				shotAngle += 10;
				if (shotAngle > 135)
					shotAngle = 90;
			}
			
			if (GameDisplay.elapsedTime - lastSpawnTime - spawnDelay > 0)
			{
				// A fan of 13 bullets from the top center, at 30 to 150 degrees in steps of 10.
				// The odd tens start 8 units ahead of the even tens, giving two staggered rows.
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 30, phase + GameDisplay.scaleByEightRows(scale),8 ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 50, phase + GameDisplay.scaleByEightRows(scale),8 ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 70, phase + GameDisplay.scaleByEightRows(scale),8 ));
				
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 40, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 60, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 80, phase + GameDisplay.scaleByEightRows(scale) ));
				
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 90, phase + GameDisplay.scaleByEightRows(scale),8 ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 110, phase + GameDisplay.scaleByEightRows(scale),8 ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 130, phase + GameDisplay.scaleByEightRows(scale),8 ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 150, phase + GameDisplay.scaleByEightRows(scale),8 ));
					
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 100, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 120, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 140, phase + GameDisplay.scaleByEightRows(scale) ));
					
				lastSpawnTime = GameDisplay.elapsedTime;
				
			}
			
			// move towards the current waypoint, then advance to the next one
			int distanceX = Math.abs(x - waypoints[waypointIndex][0]);
			// The step is moveSpeed on the longer axis and a truncated proportion on the shorter
			// one. For example, distances 10 and 4 give moveX 1 and moveY 1 * 4 / 10 = 0. The
			// division is never by zero while moveSpeed is at least 1: reaching the else branch
			// with distanceY 0 means both distances are 0, which fails this test.
			int distanceY = Math.abs(y - waypoints[waypointIndex][1]);
			if (distanceX >= moveSpeed || distanceY >= moveSpeed)
			{
				int moveX = 0;
				int moveY = 0;
				if (distanceX > distanceY)
				{
					moveX = moveSpeed;
					moveY = moveSpeed * distanceY / distanceX;
				}
				else
				{
					moveY = moveSpeed;
					moveX = moveSpeed * distanceX / distanceY;
				}
				if (waypoints[waypointIndex][0] - x < 0)
					moveX = -moveX;
				if (waypoints[waypointIndex][1] - y < 0)
					moveY = -moveY;
				x += moveX;
				y+= moveY;
				
			}
			else
			{
				// The boss arrives when both distances are below moveSpeed. That update only
				// advances the index and does not move.
				waypointIndex++;
				if (waypointIndex == 5)
					waypointIndex = 0;
			}
			
		}
		else if (phase == 1)
		{
			
			// Three bullets at 90 degrees from the left edge, the center and the right edge.
			if (GameDisplay.elapsedTime - lastBurstTime - burstDelay > 0)
			{
				lastBurstTime = GameDisplay.elapsedTime;
				GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y, 90, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x, y, 90, phase + GameDisplay.scaleByEightRows(scale) ));
				GameWorld.shots.addElement (new Bullet (x + width2, y, 90, phase + GameDisplay.scaleByEightRows(scale) ));
			}
			
			// Each tongue is replaced whenever it is missing or dead, so there is at most one live
			// tongue per side from this code. The tongues are spawned 40 pixels either side of the
			// center.
			if (leftTongue == null || leftTongue.isDead())
			{
				leftTongue = new Tongue(this, takeImage, x + (width2 >> 1) - 40, y + 50, x + (width2 >> 1) - 40, 0);
				GameWorld.actors.addElement(leftTongue);
			}
			
			if (rightTongue == null || rightTongue.isDead())
			{
				rightTongue = new Tongue(this, takeImage, x + (width2 >> 1) + 40, y + 50, x + (width2 >> 1) + 40, 0);
				GameWorld.actors.addElement(rightTongue);
			}
			
			// -1 means the fiend is still approaching the start of the swoop
			if (swoopProgress == -1)
			{
				// Adding half the size compares the top-left against swoopCenter minus half the
				// size, so the approach ends with the sprite centered on the swoop center.
				int distanceX = Math.abs(x - swoopCenterX + (width2 >> 1));
				int distanceY = Math.abs(y - swoopCenterY + (height2 >> 1));
				if (distanceX >= moveSpeed || distanceY >= moveSpeed)
				{
					int moveX = 0;
					int moveY = 0;
					if (distanceX > distanceY)
					{
						moveX = moveSpeed;
						moveY = moveSpeed * distanceY / distanceX;
					}
					else
					{
						moveY = moveSpeed;
						moveX = moveSpeed * distanceX / distanceY;
					}
					if (swoopCenterX - (width2 >> 1) - x < 0)
						moveX = -moveX;
					if (swoopCenterY - (height2 >> 1) - y < 0)
						moveY = -moveY;
					x += moveX;
					y+= moveY;
					
				}
				else
				{
					swoopProgress = 0;
				}
			}
			else
			{
				// The triangle wave needs at least one full pass: progress climbs by 2 until it
				// exceeds 2 * swoopRadius, then restarts at 1.
				if (swoopProgress > swoopRadius << 1)
				{
					swoopProgress = 1;
					swoopAngle = 0;
				}
				else
				{
					swoopProgress += 2;
				}
				// offsetX rises from 0 to swoopRadius and falls back, so the center sweeps right
				// and returns. Meanwhile swoopAngle makes one full sine cycle per swoopRadius of
				// progress, so the y wobble completes one cycle on each leg. The wobble amplitude
				// is screenHeight / 10 after the 14-bit fixed-point shift.
				swoopAngle = swoopProgress * 360/swoopRadius;
				int offsetX;
				if (swoopProgress > swoopRadius)
					offsetX = (swoopRadius << 1) - swoopProgress;
				else
					offsetX = swoopProgress;
				x = (short) (swoopCenterX + offsetX - (width2 >> 1));
				y = (short) (swoopCenterY + ((GameDisplay.screenHeight * Trig.sin(swoopAngle) >> 14))/10 - (height2 >> 1));
			}
			
		}
		else
		{
			
			if (GameDisplay.elapsedTime - lastSpawnTime - spawnDelay > 0)
			{
				
				// Twelve pairs give a ring of 24 bullets, one every 15 degrees. The multiples of
				// 30 start 16 units out and the rest start 8 units behind the origin.
				for (int i=0; i < 360; i += 30)
				{
					GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y + 5, i, phase + GameDisplay.scaleByEightRows(scale), 16 ));
					GameWorld.shots.addElement (new Bullet (x + (width2 >> 1), y + 5, i + 15, phase + GameDisplay.scaleByEightRows(scale), -8 ));
				}
					
				// Setting the timestamp into the future adds a random extra wait before the next
				// ring.
				lastSpawnTime = GameDisplay.elapsedTime + GameUtils.random(500);
				
			}
				
			if (GameDisplay.elapsedTime - lastBurstTime - burstDelay > 0)
			{
				// Five bullets per side at 90 degrees, starting at -18 to 54 in steps of 18, form
				// a short column from each edge.
				GameWorld.shots.addElement (new Bullet (x, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), -18 ));
				GameWorld.shots.addElement (new Bullet (x, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 0 ));
				GameWorld.shots.addElement (new Bullet (x, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 18 ));
				GameWorld.shots.addElement (new Bullet (x, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 36 ));
				GameWorld.shots.addElement (new Bullet (x, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 54 ));
				GameWorld.shots.addElement (new Bullet (x + width2, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), -18 ));
				GameWorld.shots.addElement (new Bullet (x + width2, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 0 ));
				GameWorld.shots.addElement (new Bullet (x + width2, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 18 ));
				GameWorld.shots.addElement (new Bullet (x + width2, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 36 ));
				GameWorld.shots.addElement (new Bullet (x + width2, y + 5, 90, phase + GameDisplay.scaleByEightRows(scale), 54 ));
				
				
				lastBurstTime = GameDisplay.elapsedTime + GameUtils.random(500);
				
			}
			
			int distanceX = Math.abs(x - waypoints[waypointIndex][0]);
			int distanceY = Math.abs(y - waypoints[waypointIndex][1]);
			// In this phase the boss steps moveSpeed + 2 and arrives within that same margin. That
			// keeps the divisions below non-zero, for the same reason as in phase 0.
			if (distanceX < moveSpeed + 2 && distanceY < moveSpeed + 2)
			{
				waypointIndex++;
			
				if (waypointIndex == 5)
					waypointIndex = 0;
			
				// Returning here skips movement for the update in which the waypoint advances.
				return;
				
			}
			else
			{
				int moveX = 0;
				int moveY = 0;
				if (distanceX > distanceY)
				{
					moveX = moveSpeed + 2;
					moveY = (moveSpeed + 2) * distanceY / distanceX;
				}
				else
				{
					moveY = moveSpeed + 2;
					moveX = (moveSpeed + 2) * distanceX / distanceY;
				}
				if (waypoints[waypointIndex][0] - x < 0)
					moveX = -moveX;
				if (waypoints[waypointIndex][1] - y < 0)
					moveY = -moveY;
				x += moveX;
				y+= moveY;
			}
			
		}
		
	}
	
	/**
	 * phase wraps modulo 3, although takeDamage() calls this only from phases 0 and 1.
	 */
	private void advancePhase()
	{
		phase++;
		phase %= 3;
		if (phase == 2)
		{
			height2 = 48;
			width2 = 37;
			x += 34;
			y -= 14;
			
			// waypoints form a star around the screen's center
			int radius =((GameDisplay.screenWidth >> 1) - width2);
			int centerX = GameDisplay.screenWidth >> 1;
			int centerY = (GameDisplay.screenWidth >> 1) - width2 + (height2 >> 2);
			
			waypoints[0][0] = (short)(centerX + (radius * Trig.cos(270) >> 14) - (width2 >> 1));
			waypoints[0][1] = (short)(centerY + (radius * Trig.sin(270) >> 14) - (height2 >> 1));
			waypoints[1][0] = (short)(centerX + (radius * Trig.cos(54) >> 14) - (width2 >> 1));
			waypoints[1][1] = (short)(centerY + (radius * Trig.sin(54) >> 14) - (height2 >> 1));
			waypoints[2][0] = (short)(centerX + (radius * Trig.cos(198) >> 14) - (width2 >> 1));
			waypoints[2][1] = (short)(centerY + (radius * Trig.sin(198) >> 14) - (height2 >> 1));
			waypoints[3][0] = (short)(centerX + (radius * Trig.cos(342) >> 14) - (width2 >> 1));
			waypoints[3][1] = (short)(centerY + (radius * Trig.sin(342) >> 14) - (height2 >> 1));
			waypoints[4][0] = (short)(centerX + (radius * Trig.cos(126) >> 14) - (width2 >> 1));
			waypoints[4][1] = (short)(centerY + (radius * Trig.sin(126) >> 14) - (height2 >> 1));
		}
		else if (phase == 1)
		{
			// Sizes must be reset before the swoop values, because those are derived from width2.
			// For example, swoopCenterX = 106 >> 2 = 26 and swoopCenterY = 41 + 20 = 61.
			width2 = 106;
			height2 = 83;
			
			// -1 makes update() first walk the boss to the swoop center before the sweep starts.
			swoopProgress = -1;
			swoopCenterX = width2>>2;
			swoopCenterY = (height2>>1) + 20;
			swoopRadius = (GameDisplay.screenWidth - (width2 >> 1));
			
		}
		else
		{
			width2 = 106;
			height2 = 83;
			
			initWaypoints();
			
		}
	}
	
	public final void takeDamage(int d)
	{
		// Health is always reduced, but while the inherited active flag is set nothing else
		// happens.
		health -= d;
		if (active)
			return;
		// Both bounds are exclusive. A single hit that takes phase-0 health straight below
		// healthLow matches neither phase test, so the boss stays in phase 0. Health exactly at a
		// threshold, or exactly 0, triggers nothing.
		if (health < healthHigh && health > healthLow)
		{
			if (phase == 0)
			{
				Vector expl = new Vector();
				// The five explosions are placed around (x + width2, y + height2) at offsets of
				// ±35. They are added to GameWorld.sprites and also passed as a group to
				// screen.setEnemies().
				EffectSprite e1 = new EffectSprite(x + width2 - 35, y + height2, 12);
				expl.addElement(e1);
				GameWorld.sprites.addElement(e1);
				EffectSprite e2 = new EffectSprite(x + width2 + 35, y + height2, 10);
				expl.addElement(e2);
				GameWorld.sprites.addElement(e2);
				EffectSprite e3 = new EffectSprite(x + width2, y + height2);
				expl.addElement(e3);
				GameWorld.sprites.addElement(e3);
				EffectSprite e4 = new EffectSprite(x + width2, y + height2 - 35, 11);
				expl.addElement(e4);
				GameWorld.sprites.addElement(e4);
				EffectSprite e5 = new EffectSprite(x + width2, y + height2 + 35, 12);
				expl.addElement(e5);
				GameWorld.sprites.addElement(e5);
				screen.setEnemies(expl, true);
				advancePhase();
			}
		}
		else if (health > 0 && health < healthLow)
		{
			if (phase == 1)
			{
				Vector expl = new Vector();
				EffectSprite e1 = new EffectSprite(x + width2 - 35, y + height2);
				expl.addElement(e1);
				GameWorld.sprites.addElement(e1);
				EffectSprite e2 = new EffectSprite(x + width2 + 35, y + height2);
				expl.addElement(e2);
				GameWorld.sprites.addElement(e2);
				EffectSprite e3 = new EffectSprite(x + width2, y + height2);
				expl.addElement(e3);
				GameWorld.sprites.addElement(e3);
				EffectSprite e4 = new EffectSprite(x + width2, y + height2 - 35);
				expl.addElement(e4);
				GameWorld.sprites.addElement(e4);
				EffectSprite e5 = new EffectSprite(x + width2, y + height2 + 35);
				expl.addElement(e5);
				GameWorld.sprites.addElement(e5);
				screen.setEnemies(expl, true);
				advancePhase();
			}
		}
		else if (health < 0 && !dead)
		{
			// Setting dead first keeps later hits from repeating the death explosion and the
			// removal.
			dead = true;
			Vector expl = new Vector();
			EffectSprite e1 = new EffectSprite(x + width2 - 35, y + height2);
			expl.addElement(e1);
			GameWorld.sprites.addElement(e1);
			EffectSprite e2 = new EffectSprite(x + width2 + 35, y + height2);
			expl.addElement(e2);
			GameWorld.sprites.addElement(e2);
			EffectSprite e3 = new EffectSprite(x + width2, y + height2);
			expl.addElement(e3);
			GameWorld.sprites.addElement(e3);
			EffectSprite e4 = new EffectSprite(x + width2, y + height2 - 35);
			expl.addElement(e4);
			GameWorld.sprites.addElement(e4);
			EffectSprite e5 = new EffectSprite(x + width2, y + height2 + 35);
			expl.addElement(e5);
			GameWorld.sprites.addElement(e5);
			screen.setEnemies(expl, true);
			GameWorld.actors.removeElement(this);
		}
		
	}
	
	/**
	 * Returns {left, top, width, height}. Phase 0 uses a wide 140x50 box over the wings. Phase 1
	 * uses a 37x30 box at the head's column. Phase 2 uses the current head-sized width2 by
	 * height2.
	 */
	public final int[] getBounds()
	{
		int[] bounds = new int[4];
		if (phase == 0)
		{
			bounds[0] = x - 17;
			bounds[1] = y - 33;
			bounds[2] = 140;
			bounds[3] = 50;
		}
		else if (phase == 1)
		{
			bounds[0] = x + 34;
			bounds[1] = y + 11;
			bounds[2] = 37;
			bounds[3] = 30;
		}
		else
		{
			bounds[0] = x;
			bounds[1] = y;
			bounds[2] = width2;
			bounds[3] = height2;
		}
		return bounds;
	}
	
	public final int getWidth()
	{
		return width2;
	}

	public final int getHeight()
	{
		return height2;
	}

	public final void setTutorial(boolean tutorial)
	{
		this.tutorial = tutorial;
	}

	public final int getCenterX()
	{
		return x + (width2 >> 1);
	}
	
	public final int getCenterY()
	{
		return y + (height2 >> 1);
	}
	
}
