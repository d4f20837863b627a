/*
 * Runs a three-phase boss that extends Scene: update moves it and fires bullets, draw renders it,
 * and takeDamage moves it to the next phase when health falls below 70% and then 30% of its
 * maximum. In phase 0 it sweeps back and forth along a sine-wave path, firing aimed pairs on a
 * timer and three-way spreads at fixed tick steps. Phase 1 adds a cycle that starts near the
 * path's midpoint: it charges while draw shows it at three anchor points and volleys fire from
 * them, then it jumps to a random anchor and dashes back to where it stopped. Entering phase 2
 * takes it out of GameScene.actors and adds three Node objects and an OrbitRing, with the ring
 * passed to the spawner if one was given, otherwise to the canvas. The phase, charging and dashing
 * flags and the shared timestamps tie update, draw and getBounds together.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PixyEnemy extends Scene {
	// Attributes.
	private byte phase;
	/**
	 * Pixels moved per update on the dominant axis while dashing, and also the arrival tolerance.
	 */
	private byte dashSpeed;
	/**
	 * Switches between 0 and 1 to pick one of the two rows of the animated layer; drawIdle and
	 * drawAt share it.
	 */
	private byte frameIndex;
	
	private Image image;
	
	/**
	 * Timestamps in GameDisplay.elapsedTime units, each paired with a delay below; a timer fires
	 * once elapsedTime minus its timestamp exceeds the delay.
	 */
	private long lastAnimTime;
	private long lastBulletTime;
	private long lastAimTime;
	private long lastVolleyTime;
	private long lastChargeTime;
	
	private int animDelay;
	private int bulletDelay;
	private int dashDelay;
	private int volleyDelay;
	private int chargeDelay;
	private int originX;
	private int originY;
	/**
	 * Position along the path, cycling up to twice radius: x moves right while tick is at most
	 * radius and left after that.
	 */
	private int tick;
	private int radius;
	private int angle;
	private int highHealthLimit;
	private int lowHealthLimit;
	private boolean charging;
	private boolean dashing;
	private boolean hasSpawner;
	/**
	 * Three sprite centres, used by draw and as volley origins while charging: top centre, then
	 * the path's left and right ends.
	 */
	private short[][] anchors;
	/**
	 * Position saved when a charge begins; the dash later returns here.
	 */
	private short[] target;
	private GameScene canvas;
	private Spawner spawner;
	private byte weapon;

	// Constructor and initialization.
	
	public PixyEnemy(GameScene canvas) {
		this.phase = 0;
		this.dashSpeed = 2;
		this.frameIndex = 0;
		this.charging = false;
		this.dashing = false;
		this.hasSpawner = false;
		this.image = GameUtils.loadImage("/pixy");
		this.animDelay = 250;
		this.bulletDelay = 2000;
		this.dashDelay = 5000;
		this.volleyDelay = 2000;
		this.chargeDelay = 1000;
		this.anchors = new short[][] { { 0, 0 }, { 0, 0 }, { 0, 0 } };
		this.target = new short[] { 0, 0 };
		this.canvas = canvas;
		
		// Set health and health limits depending on the stage.
		int modifier;
		// Stages 0 to 2 give 3000, stages 3 to 5 give 5000, and later stages give 6000.
		if ((modifier = GameScene.stageIndex / 3) == 0) {
			this.health = (this.maxHealth = 3000);
		} else if (modifier == 1) {
			this.health = (this.maxHealth = 5000);
		} else {
			this.health = (this.maxHealth = 6000);
		}
		// With 3000 health the limits are 2100 and 900.
		this.highHealthLimit = this.maxHealth * 7 / 10;
		this.lowHealthLimit = this.maxHealth * 3 / 10;
		
		this.height = 95;
		this.width = 109;
		this.lastAnimTime = GameDisplay.elapsedTime;
		this.weapon = 3;
		this.scoreValue = 25;
		// Here height is 95 and width is 109, so originX is 23 and originY is 74; with a 240-wide
		// screen, radius is 193 and the anchors are (120, 54), (23, 94) and (216, 94).
		this.originX = height >> 2;
		this.originY = 20 + (width >> 1);
		this.radius = GameDisplay.screenWidth - (height >> 1);
		this.anchors[0][0] = (short) (GameDisplay.screenWidth >> 1);
		this.anchors[0][1] = (short) (width >> 1);
		this.anchors[1][0] = (short) originX;
		this.anchors[1][1] = (short) (originY + 20);
		this.anchors[2][0] = (short) (originX + radius);
		this.anchors[2][1] = anchors[1][1];
		// Starts halfway along the rightward sweep.
		this.tick = radius >> 1;
		this.angle = 180;
	}
	
	public PixyEnemy(GameScene gameCanvas, Spawner spawner) {
		// Same setup; the spawner only changes where advancePhase hands off the ring.
		this(gameCanvas);
		this.spawner = spawner;
		this.hasSpawner = true;
	}

	// Graphics rendering.
	
	/**
     * Draws Pixy at its current position.
     * 
     * @param g The graphics object to draw with.
     */
	private void drawIdle(Graphics g) {
		// The frame switches at most once per animDelay, even when several draws run in one frame.
		if (GameDisplay.elapsedTime - lastAnimTime - animDelay > 0) {
			lastAnimTime = GameDisplay.elapsedTime;
			frameIndex = (byte) (++frameIndex % 2);
		}
		
		if (frameIndex == 0) {
			// Draws one of two 110-by-54 animated rows, then the 95-by-109 body on top; 0x14 is
			// TOP|LEFT, so x and y give the top-left corner.
			g.drawRegion(image, 95, 0, 110, 54, 0, x - 7, y - 11, 0x14);
		} else {
			g.drawRegion(image, 95, 54, 110, 54, 0, x - 7, y - 11, 0x14);
		}
		
		g.drawRegion(image, 0, 0, height, width, 0, x, y, 0x14);
	}
	
	/**
     * Draws Pixy at the given position.
     * 
     * @param g The graphics object to draw with.
     * @param anchorX X position.
     * @param anchorY Y position.
     */
	private void drawAt(Graphics g, int anchorX, int anchorY) {
		// Shares lastAnimTime with drawIdle, so drawing all three anchors still advances the
		// animation only once.
		if (GameDisplay.elapsedTime - lastAnimTime - animDelay > 0) {
			lastAnimTime = GameDisplay.elapsedTime;
			frameIndex = (byte) (++frameIndex % 2);
		}
		
		if (frameIndex == 0) {
			g.drawRegion(image, 95, 0, 110, 54, 0, anchorX - 7, anchorY - 11, 0x14);
		} else {
			g.drawRegion(image, 95, 54, 110, 54, 0, anchorX - 7, anchorY - 11, 0x14);
		}
		
		g.drawRegion(image, 0, 0, height, width, 0, anchorX, anchorY, 0x14);
	}
	
	public final void draw(Graphics g) {
		// Draw Pixy on a circuit.
		if (phase == 0) {
			drawIdle(g);
			return;
		}
		
		// Draw Pixy waiting.
		if (phase == 1) {
			// Dashing clears charging, so a dash is drawn with the normal sprite.
			if (!charging) {
				drawIdle(g);
				return;
			}
			
			// Draw all of Pixy's anchors.
			if (GameDisplay.elapsedTime - lastChargeTime - chargeDelay >= 0) {
				// Anchors are centres, so half the body size is subtracted to get the top-left
				// corner.
				drawAt(g, anchors[0][0] - (height >> 1), anchors[0][1] - (width >> 1));
				drawAt(g, anchors[1][0] - (height >> 1), anchors[1][1] - (width >> 1));
				drawAt(g, anchors[2][0] - (height >> 1), anchors[2][1] - (width >> 1));
				return;
			}
			
			// Randomize which of Pixy's anchors are drawn.
			if (GameUtils.random(2) == 0) {
				// Before chargeDelay has passed, each anchor shows with a one-in-two chance per
				// frame, which makes them flicker.
				drawAt(g, anchors[0][0] - (height >> 1), anchors[0][1] - (width >> 1));
			}
			if (GameUtils.random(2) == 0) {
				drawAt(g, anchors[1][0] - (height >> 1), anchors[1][1] - (width >> 1));
			}
			if (GameUtils.random(2) == 0) {
				drawAt(g, anchors[2][0] - (height >> 1), anchors[2][1] - (width >> 1));
				return;
			}
		} else {
			// Draw Pixy fragments.
			drawAt(g, anchors[0][0] - (height >> 1), anchors[0][1] - (width >> 1));
			drawAt(g, anchors[1][0] - (height >> 1), anchors[1][1] - (width >> 1));
			drawAt(g, anchors[2][0] - (height >> 1), anchors[2][1] - (width >> 1));
		}
	}

	// Combat.
	
	private void spawnBurst(int originX, int originY) {
		// Nine bullets in a diamond with rows of 1, 2, 3, 2 and 1, ten pixels apart; the third
		// argument runs from -2 to 2 with the horizontal offset.
		GameScene.shots.addElement(new Bullet(originX, originY, 0, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX - 5, originY + 10, -1, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX + 5, originY + 10, 1, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX - 10, originY + 20, -2, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX, originY + 20, 0, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX + 10, originY + 20, 2, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX - 5, originY + 30, -1, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX + 5, originY + 30, 1, GameDisplay.doubleByteValue(weapon), (byte) 2));
		GameScene.shots.addElement(new Bullet(originX, originY + 40, 0, GameDisplay.doubleByteValue(weapon), (byte) 2));
	}

	// Collision.

	public final int[] getBounds() {
		// While charging or active it returns a zero-sized box at the origin; otherwise a 40-by-50
		// box inside the sprite.
		if (!(charging || active)) {
			return new int[] { this.x + 24, this.y + 5, 40, 50 };
		}
		return new int[] { 0, 0, 0, 0 };
	}
	
	// Logic and physics.
	
	/**
     * Advances the phase of Pixy, handling the setup for the new one. If it sets the phase to two, it creates
     * Node and OrbitRing enemies.
     */
	private void advancePhase() {
		// Moving from 0 to 1 only changes the flag; moving from 1 to 2 builds the replacement
		// enemies.
		phase = (byte) (++phase % 3);
		
		// Generate Nodes and OrbitRing on phase 2.
		if (phase == 2) {
			Node n0 = new Node(canvas, image, lowHealthLimit);
			Node n1 = new Node(canvas, image, lowHealthLimit);
			Node n2 = new Node(canvas, image, lowHealthLimit);
			OrbitRing ring = new OrbitRing(n0, n1, n2, radius >> 2, GameDisplay.screenWidth >> 1, width >> 1);
			// The ring goes to the spawner when one was passed to the constructor, otherwise to
			// the canvas.
			if (hasSpawner) {
				spawner.setSprite(ring);
			} else {
				canvas.setTarget(ring);
			}
			// Pixy leaves the actor list here; the nodes and ring take its place.
			GameScene.actors.removeElement(this);
			GameScene.actors.addElement(n0);
			GameScene.actors.addElement(n1);
			GameScene.actors.addElement(n2);
			GameScene.actors.addElement(ring);
		}
	}
	
	public final void update() {
		// While active is set, no movement or firing happens.
		if (active) {
			return;
		}
		
		if (phase == 0) {
			// Fire a pair of bullets periodically.
			if (GameDisplay.elapsedTime - lastBulletTime - bulletDelay > 0) {
				// Aimed pair from both sides of the body toward posX and posY, once per
				// bulletDelay.
				GameScene.shots.addElement(new Bullet(x + 5, y + 40, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(x + 76, y + 40, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				lastBulletTime = GameDisplay.elapsedTime;
			}
			
			// A three-way spread every radius/4 ticks; with radius 193, every 48 ticks.
			if (tick % (radius >> 2) == 0) {
				GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 90, 4 + GameDisplay.addThreeToByte(weapon)));
				GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 105, 4 + GameDisplay.addThreeToByte(weapon)));
				GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 75, 4 + GameDisplay.addThreeToByte(weapon)));
			}
			
			// Move horizontally back and forth and vertically along a sine wave.
			if (tick > radius << 1) {
				tick = 1;
				angle = 0;
			} else {
				tick++;
			}
			// The angle runs up to 720 over one full cycle, so the vertical bob repeats twice per
			// back-and-forth sweep.
			angle = tick * 360 / radius;
			
			// Bounce the horizontal offset back and forth.
			int offsetX;
			// The offset forms a triangle wave; with radius 193, tick 250 gives 386 - 250 = 136.
			if ((offsetX = tick) > radius) {
				offsetX = (radius << 1) - tick;
			}
			
			x = (short) (originX + offsetX - (height >> 1));
			// The vertical offset is screenHeight times the sine, shifted right by 14 and then
			// divided by ten.
			y = (short) (originY + (GameDisplay.screenHeight * Trig.sin(angle) >> 0xe) / 10 - (width >> 1));
			return;
		}
		
		if (phase == 1) {
			// Fire a spread of bullets while dashing.
			if (dashing) {
				// tick does not advance while charging or dashing, so this uses the value from
				// when the charge began.
				if (tick % (radius >> 2) == 0) {
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 90, 4 + GameDisplay.addThreeToByte(weapon)));
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 105, 4 + GameDisplay.addThreeToByte(weapon)));
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 75, 4 + GameDisplay.addThreeToByte(weapon)));
				}
				
				// Dash back towards the target position.
				int distanceX = Math.abs(x - target[0]);
				int distanceY = Math.abs(y - target[1]);
				
				// Stops once both axes are within dashSpeed; this also keeps the divisions below
				// from dividing by zero.
				if (distanceX < dashSpeed && distanceY < dashSpeed) {
					dashing = false;
					return;
				}
				
				// Split the step between the axes by their distances.
				int speedX = 0;
				int speedY = 0;
				// The longer axis gets the full step, the other a share of it; distances 40 and 10
				// give steps of 2 and 2*10/40 = 0.
				if (distanceX > distanceY) {
					speedX = dashSpeed;
					speedY = (dashSpeed * distanceY) / distanceX;
				} else {
					speedY = dashSpeed;
					speedX = (dashSpeed * distanceX) / distanceY;
				}
				
				// The distances are absolute, so the signs come from the direction to the target.
				if (target[0] - x < 0) {
					speedX = -speedX;
				}
				if (target[1] - y < 0) {
					speedY = -speedY;
				}
				
				x += speedX;
				y += speedY;
				return;
			}
			
			if (!charging) {
				// Fire a pair of bullets periodically.
				if (GameDisplay.elapsedTime - lastBulletTime - bulletDelay > 0) {
					GameScene.shots.addElement(new Bullet(x + 5, y + 40, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
					GameScene.shots.addElement(new Bullet(x + 76, y + 40, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
					lastBulletTime = GameDisplay.elapsedTime;
				}
				
				if (tick % (radius >> 2) == 0) {
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 90, 4 + GameDisplay.addThreeToByte(weapon)));
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 105, 4 + GameDisplay.addThreeToByte(weapon)));
					GameScene.shots.addElement(new Bullet(x + (height >> 1), y + 10, 75, 4 + GameDisplay.addThreeToByte(weapon)));
					
					// If Pixy is near the middle of the path, start charging.
					if (Math.abs(tick - (radius >> 1)) < 3) {
						// A charge starts when a spread tick falls within 3 of the midpoint; with
						// radius 193 that is tick 96, which is 2 times 48.
						lastAimTime = GameDisplay.elapsedTime;
						lastVolleyTime = GameDisplay.elapsedTime;
						lastChargeTime = GameDisplay.elapsedTime;
						charging = true;
					}
				}
				
				// Move horizontally back and forth and vertically along a sine wave.
				if (tick > radius << 1) {
					tick = 1;
					angle = 0;
				} else {
					tick++;
				}
				angle = tick * 360 / radius;
				
				// Bounce the horizontal offset back and forth.
				int offsetX;
				if ((offsetX = tick) > radius) {
					offsetX = (radius << 1) - tick;
				}
				
				x = (short) (originX + offsetX - (height >> 1));
				y = (short) (originY + (GameDisplay.screenHeight * Trig.sin(angle) >> 0xe) / 10 - (width >> 1));
				
				// Saves the position just moved to, which the dash later returns to.
				if (charging) {
					target[0] = x;
					target[1] = y;
				}
				return;
			}
			
			// Do other things when charging, like move to random positions and shoot super bullets.
			if (GameDisplay.elapsedTime - lastAimTime - dashDelay > 0) {
				dashing = true;
				charging = false;
				// Jumps straight to a random anchor, then dashes back to target over the next
				// updates.
				int randomAnchor = GameUtils.random(3);
				x = anchors[randomAnchor][0];
				y = anchors[randomAnchor][1];
			} else if (GameDisplay.elapsedTime - lastVolleyTime - volleyDelay > 0) {
				// Each volley fires 6 aimed bullets plus three nine-bullet bursts, 33 in all; with
				// the default delays, volleys come about 2000 and 4000 after the charge starts,
				// and the dash about 5000 after.
				GameScene.shots.addElement(new Bullet(anchors[0][0], anchors[0][1], posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(anchors[0][0] - 5, anchors[0][1] - 5, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(anchors[1][0], anchors[1][1], posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(anchors[1][0] - 5, anchors[1][1] - 5, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(anchors[2][0], anchors[2][1], posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				GameScene.shots.addElement(new Bullet(anchors[2][0] - 5, anchors[2][1] - 5, posX, posY, 4 + GameDisplay.addThreeToValue(weapon), (byte) 1));
				spawnBurst(anchors[0][0], anchors[0][1]);
				spawnBurst(anchors[1][0], anchors[1][1]);
				spawnBurst(anchors[2][0], anchors[2][1]);
				lastVolleyTime = GameDisplay.elapsedTime;
			}
		}
	}
	
	/**
     * Determines what happens when damage is taken.
     * 
     * @param damage Amount of health taken.
     */
	public final void takeDamage(int damage) {
		if (active) {
			return;
		}
		
		// Damage during phase 2 is ignored here, since both branches below need phase 0 or 1.
		health -= damage;

		// With 3000 maximum health, a hit that brings health from 2500 to 2000 moves phase 0 to 1.
		// A single hit from above 2100 to below 900 in phase 0 changes no phase, and health
		// exactly at a limit changes nothing.
		if (health < highHealthLimit && health > lowHealthLimit) {
			if (phase == 0) {
				advancePhase();
			}
		} else if (health > 0 && health < lowHealthLimit && phase == 1) {
			advancePhase();
			
			// Spawn a group of effects upon losing the second phase.
			Vector group = new Vector();

			// Five effects at the sprite centre and 35 pixels to each side of it, kept in one
			// group for setEnemies.
			EffectSprite fx = new EffectSprite(x + (height >> 1) - 35, y + (width >> 1), 12);
			group.addElement(fx);
			GameScene.sprites.addElement(fx);
					
			fx = new EffectSprite(x + (height >> 1) + 35, y + (width >> 1), 10);
			group.addElement(fx);
			GameScene.sprites.addElement(fx);
					
			fx = new EffectSprite(x + (height >> 1), y + (width >> 1));
			group.addElement(fx);
			GameScene.sprites.addElement(fx);
					
			fx = new EffectSprite(x + (height >> 1), y + (width >> 1) - 35, 11);
			group.addElement(fx);
			GameScene.sprites.addElement(fx);
					
			fx = new EffectSprite(x + (height >> 1), y + (width >> 1) + 35, 12);
			group.addElement(fx);
			GameScene.sprites.addElement(fx);
			
			canvas.setEnemies(group, true);
		}
	}
	
	// Misc
	
	public final int getCenterX() {
		// The centre is the top-left corner plus half of the 95-by-109 body.
		return x + (height >> 1);
	}
	
	public final int getCenterY() {
		return y + (width >> 1);
	}
}
