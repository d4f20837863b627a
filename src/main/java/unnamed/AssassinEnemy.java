package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Enemy that either flies a curve to the screen centre and back out, or crosses the screen
 * horizontally, firing by variant.
 */
public final class AssassinEnemy extends Enemy {
	// Attributes.
	private byte direction;
	private byte variant;
	private byte frame;
	private byte step;
	private byte bulletType;

	/**
	 * Shared by all instances and loaded once; the strip holds two frames side by side.
	 */
	public static Image image = null;
	public static int frameWidth = 0;
	public static int frameHeight = 0;
	
	private long lastShotTime;
	private long lastMoveTime;
	private short moveDelay;
	private short shotDelay;
	private short centerX;
	private short centerY;
	private short distanceX;
	private short baseX;
	private boolean recovering;

	// Constructor and initialization.
	
	public AssassinEnemy(int x, int y, int direction, int variant) {
		this.direction = 0;
		this.variant = 0;
		this.frame = 1;
		this.moveDelay = 100;
		this.shotDelay = 1000;
		this.centerX = (short)(GameDisplay.screenWidth >> 1);
		this.centerY = (short)(GameDisplay.screenHeight >> 1);
		this.recovering = false;
		
		// range and speed hold this enemy's x and y position.
		this.range = (this.baseX = (short) x);
		this.speed = (short) y;
		this.direction = (byte) direction;
		this.variant = (byte) variant;
		
		// Set the horizontal distance, step and bullet type according to the flight path.
		switch (direction) {
			case 1:
			case 2:
				// Horizontal distance to the centre; the curve scales it by y / centerY so x
				// reaches the centre as y does.
				distanceX = (short) Math.abs(x - centerX);
				if (variant < 3) {
					step = 3;
					bulletType = 3;
				} else {
					step = 12;
					bulletType = 5;
				}
				break;
			case 3:
			case 4:
				// Variants 1 and 2 move one pixel per update, others two; even variants use bullet
				// type 5.
				if (variant == 1) {
					step = 1;
					bulletType = 3;
				} else if (variant == 2) {
					step = 1;
					bulletType = 5;
				} else if (variant == 3) {
					step = 2;
					bulletType = 3;
				} else {
					step = 2;
					bulletType = 5;
				}
				break;
		}
		
		this.lastShotTime = GameDisplay.elapsedTime;
		this.setMaxHealth(100 + GameScene.stageIndex / 3 * 30);
		loadImages();
	}
	
	// Loading logic.
	
	/**
     * Loads the image for all Assassin objects.
     */
	public static void loadImages() {
		if (image == null) {
			image = GameUtils.loadImage("/assassin");
			frameWidth = image.getWidth() >> 1;
			frameHeight = image.getHeight();
		}
	}

	// Graphics rendering.
	
	public final void draw(Graphics g) {
		// Draw the current frame in reference to the enemy's position.
		g.drawRegion(image, frameWidth * frame, 0, frameWidth, frameHeight, 0, range, speed, Graphics.HCENTER | Graphics.VCENTER);
	}

	// Logic and physics.
	
	public final void update() {
		// Check if it should revert to the standard frame.
		if (recovering && GameDisplay.elapsedTime - lastMoveTime - moveDelay > 0) {
			recovering = false;
			frame = 1;
		}
		
		switch (direction) {
			// Fly in towards the center and back out.
			case 1:
			case 2:
				// kind counts the stages of the curved flight, 0 to 4, each advanced once its
				// condition is met.
				switch (kind) {
					case 0:
						// Fly towards the center, shooting once past a quarter of the screen.
						if (range > GameDisplay.screenWidth >> 2 && direction == 1 || range < GameDisplay.screenWidth - (GameDisplay.screenWidth >> 2) && direction == 2) {
							
							// Fire bullets in different ways depending on the variant.
							if (variant == 1) {
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
							} else if (variant == 2) {
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
							}

							// Only variants below 3 show the firing frame.
							if (variant < 3) {
								lastMoveTime = GameDisplay.elapsedTime;
								recovering = true;
								frame = 0;
							}
							lastMoveTime = GameDisplay.elapsedTime;
							kind++;
						}
						
						// Adjust horizontal movement based on the vertical movement.
						speed = (short) (speed + step);
						// With distanceX 60 and centerY 160, at y 80 x is 30 pixels from the start
						// toward the centre.
						range = (short) (baseX + (speed * distanceX / centerY));
						
						if (direction == 2) {
							range = (short) (baseX - (speed * distanceX / centerY));
						}
						break;
					// Stop at the center.
					case 1:
						// Same movement as case 0, without shooting.
						speed = (short) (speed + step);
						range = (short) (baseX + (speed * distanceX / centerY));
						
						if (direction == 2) {
							range = (short) (baseX - (speed * distanceX / centerY));
						}
						
						// Snaps to the exact centre when within one step so the next stage starts
						// from a fixed point.
						if (Math.abs(speed - centerY) < step) {
							speed = centerY;
							range = centerX;
							kind++;
							lastMoveTime = GameDisplay.elapsedTime;
						}
						break;
					// Fire bullets.
					case 2:
						// Waits four times the move delay at the centre before the big shot.
						if (GameDisplay.elapsedTime - lastMoveTime - (moveDelay << 2) > 0) {
							// Use a different bullet pattern depending on the variant again, with more bullets fired.
							recovering = true;
							frame = 0;
							lastMoveTime = GameDisplay.elapsedTime;
							kind++;
							
							// Update the new horizontal base movement.
							baseX = (short) (centerX + distanceX);
							if (direction == 2) {
								baseX = (short) (centerX - distanceX);
							}
							
							// Bullet variant patterns.
							if (variant == 2 || variant == 4) {
								GameScene.shots.addElement(new Bullet(range, speed, 120, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 60, bulletType));
							} else {
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
							}
							break;
						}
						break;
					// Fly back out, shooting once past three quarters of the screen.
					case 3:
						// Mirror the movement of case 0.
						speed = (short) (speed - step);
						range = (short) (baseX - (speed * distanceX / centerY));
						
						if (direction == 2) {
							range = (short) (baseX + (speed * distanceX / centerY));
						}
						
						if (range > GameDisplay.screenWidth - (GameDisplay.screenWidth >> 2) && direction == 1 || range < GameDisplay.screenWidth >> 2 && direction == 2) {
							if (variant == 1) {
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
							} else if (variant == 2) {
								GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
								GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
							}
							
							if (variant < 3) {
								lastMoveTime = GameDisplay.elapsedTime;
								recovering = true;
								frame = 0;
							}

							lastMoveTime = GameDisplay.elapsedTime;
							kind++;
						}
						break;
					// Remove from the array once out of the screen.
					case 4:
						// Same as 3, no shooting.
						speed -= step;
						range = (short) (baseX - (speed * distanceX / centerY));
						
						if (direction == 2) {
							range = (short) (baseX + (speed * distanceX / centerY));
						}

						// Removed by its index in the actor list, so this must run while
						// currentIndex points at this actor.
						if (speed < -frameHeight) {
							GameScene.actors.removeElementAt(GameScene.currentIndex);
						}
						break;
				}
				break;
			// Fly horizontally across the screen.
			case 3:
			case 4:
				if (direction == 4) {
					range -= step;
					if (range < -frameWidth >> 1) {
						GameScene.actors.removeElementAt(GameScene.currentIndex);
						return;
					}
				} else {
					range += step;
					if (range > GameDisplay.screenWidth + (frameWidth >> 1)) {
						GameScene.actors.removeElementAt(GameScene.currentIndex);
						return;
					}
				}
				
				// A shot delay of 1000 marks the first horizontal shot; after it fires the delay
				// becomes 1500 or 2000 and this branch is not taken again.
				if (shotDelay == 1000) {
					// Once the first shot has fired, the shot delay for the variant is picked.
					if (GameDisplay.elapsedTime - lastShotTime - shotDelay > 0) {
						GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
						GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
						GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
						recovering = true;
						frame = 0;
						lastMoveTime = GameDisplay.elapsedTime;

						// Variants above 2 shoot more often.
						if (variant > 2) {
							shotDelay = 1500;
						} else {
							shotDelay = 2000;
						}

						lastShotTime = GameDisplay.elapsedTime;
					}
					return;
				} else if (GameDisplay.elapsedTime - lastShotTime - shotDelay > 0) {
					GameScene.shots.addElement(new Bullet(range, speed, 90, bulletType));
					GameScene.shots.addElement(new Bullet(range, speed, 105, bulletType));
					GameScene.shots.addElement(new Bullet(range, speed, 75, bulletType));
					lastShotTime = GameDisplay.elapsedTime;
					recovering = true;
					frame = 0;
					lastMoveTime = GameDisplay.elapsedTime;
				}
				break;
		}
	}
	
	// Collision.

	public final int[] getBounds() {
		return new int[] { this.range - (frameWidth >> 1), this.speed - (frameHeight >> 1), frameWidth, frameHeight };
	}
	
	// Misc
	
	public final int getCenterX() {
		return range;
	}
	
	public final int getCenterY() {
		return speed;
	}
}
