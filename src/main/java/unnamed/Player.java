/*
 * Drives the single player sprite, which is made of three switchable characters. It loads each
 * character's images, moves the current character from key input, fires its shot pattern on a
 * timer, and paints the sprite and the HUD. Each frame the scene is expected to call update() and
 * then paint() and paintHud(). Energy, shield, gauge and charge live in the Hero objects, while
 * this class keeps derived bar widths and gauge segments that must be recomputed after every
 * change to them. Timing mixes GameDisplay.elapsedTime milliseconds with GameScene.frameCounter
 * frames.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;

public final class Player implements GameView {
	private Image gPlayerImg;
	private Image effectImg;
	private Image mirrorImg;
	private Image gFaceImg;
	private Image gaugeImg;
	private Image full;
	private Image fillGauge;
	private Image gFrameImg;
	private Image adding;
	private Image shield;
	private Image bloodImg;
	private Image magicImg;
	private Image star;
	private Image zero;
	private Image pound;
	/**
	 * Horizontal cut points in each character's strip, one row per character number. Frame i spans
	 * from entry i to entry i+1, so direction offsets 0, 2 and 4 plus the two-step animation index
	 * use all seven entries. Example: character 0 facing straight, frame 0, cuts 60 to 89, which
	 * is 29 px wide.
	 */
	private short[][] PImgDataX = {
			{0, 31, 60, 89, 118, 147, 175},
			{0, 24, 49, 65, 81, 107, 133},
			{0, 35, 70, 105, 140, 175, 210}
	};
	/**
	 * Per-character margin subtracted from screenWidth when handleInput() clamps x, so the
	 * sprite's right side stays on screen.
	 */
	private byte[] rightSideX = {29, 16, 35};
	/**
	 * Top-left of the player sprite on screen; hitbox, shot spawn and effect positions are all
	 * offset from it.
	 */
	private int titleX, titleY;
	private int imgWidth;
	/**
	 * Position of the previous character's sprite while it flies off after a switch.
	 */
	private int shotX, shotY;
	/**
	 * Animation step, 0 or 1, shared by animate(), updateMotion() and drawAnimation(); each of
	 * them advances it every 250 ms through lastTime.
	 */
	private int gAnimIndex;
	/**
	 * Index into hero and the PImgDataX rows, and the suffix of the image names loaded for the
	 * current character.
	 */
	private byte gPlayerNo = 1;
	/**
	 * Column offset into PImgDataX: 0 while moving right, 4 while moving left, 2 otherwise.
	 */
	private byte gCurrentDir = 2;
	/**
	 * Character whose old sprite is flying off, or -1 when there is none; paint() and the shot
	 * movement check it before indexing hero or PImgDataX.
	 */
	private byte gAttackNo = -1;
	private short startCutX, endCutX;
	private long lastTime;
	private long lastShotTime;
	private long lastSwitchTime;
	private long hitStartTime;
	private Hero hero[] = new Hero[3];
	/**
	 * True during the entry climb; takeHit() ignores damage and update() skips handleInput() while
	 * it is set.
	 */
	private boolean isEntered = false;
	private boolean isHit = false;
	private boolean blinkOn;
	private long lastTriggerTime = 0;
	private int bloodWidth = 0;
	private int magicWidth = 0;
	private int gaugeNo = 3;
	private int fillHeight = 0;
	// barrier (shield) animation, counted in scene frames
	private int barrierFrame;
	private int barrierFrameInterval = 1;
	private int barrierDuration = 100;
	// energy refill animation, counted in scene frames
	private int addingFrame;
	private int addingFrameInterval = 5;
	private int addingDuration = 20;
	private int addingLastFrame;
	private int barrierLastFrame;
	private int barrierStart;
	private int addingStart;
	private int magicCooldown = 100;
	/**
	 * Starts one cooldown in the past, so magic is available as soon as frameCounter is positive.
	 */
	private int lastMagicTime = -magicCooldown;
	private boolean isBarrier;
	private boolean isAdd;
	private boolean canSwitch = true;
	private GameScene parent;
	private long score = 0;
	/**
	 * Decimal digits of score, rebuilt from it in update() only after addScore() sets isScore.
	 */
	private byte[] iscore = {0};
	private boolean isScore = true;
	private boolean isDead = false;
	private byte level = 0;
	
	/**
	 * Loads the images that stay for the whole game and measures the full bar widths.
	 * init_common() then loads the character's own images and starts the entry climb.
	 */
	public Player(GameScene parent, byte type) {
		this.parent = parent;
		gPlayerNo = type;
		
		hero[0] = new Hero(9, 90, 50, (byte) 4);
		hero[1] = new Hero(7, 80, 70, (byte) 6);
		hero[2] = new Hero(5, 70, 90, (byte) 8);
		
		gFrameImg = GameUtils.loadImage("/frame");
		bloodImg = GameUtils.loadImage("/blood");
		magicImg = GameUtils.loadImage("/magic");
		mirrorImg = GameUtils.loadImage("/mirror0");
		shield = GameUtils.loadImage("/shield");
		adding = GameUtils.loadImage("/adding");
		star = GameUtils.loadImage("/star0");
		zero = GameUtils.loadImage("/00");
		pound = GameUtils.loadImage("/pound0");

		bloodWidth = bloodImg.getWidth();
		magicWidth = magicImg.getWidth();
		
		init_common();
	}

	/**
	 * Builds only the three heroes with character 0 and loads no images.
	 */
	public Player(byte type) {
		gPlayerNo = 0;
		hero[0] = new Hero(9, 90, 50, (byte) 4);
		hero[1] = new Hero(7, 80, 70, (byte) 6);
		hero[2] = new Hero(5, 70, 90, (byte) 8);
	}
	
	/**
	 * Drops the character images and the shared effect images in GameDisplay; the frame, bar and
	 * mirror images are kept. loadImages() brings back shield, adding, star, zero and pound
	 * because it reloads them when they are null.
	 */
	public final void releaseImages() {
		gPlayerImg = null;
		gFaceImg = null;
		full = null;
		fillGauge = null;
		gaugeImg = null;
		GameDisplay.thunderImage = null;
		GameDisplay.soundExplodeImage = null;
		GameDisplay.shapeImage = null;
		GameDisplay.circleImage = null;
		GameDisplay.markerImage = null;
		shield = null;
		adding = null;
		star = null;
		zero = null;
		pound = null;
	}

	/**
	 * Each character loads its own strip, face and gauge images, plus only the GameDisplay effect
	 * images its shots use: circle and font for 0, thunder for 1, soundExplode and shape for 2.
	 * The other effect images are set to null.
	 */
	private void loadImages() {
		gPlayerImg = null;
		gPlayerImg = GameUtils.loadImage("/p" + gPlayerNo);
		gFaceImg = null;
		gFaceImg = GameUtils.loadImage("/face" + gPlayerNo);
		full = null;
		full = GameUtils.loadImage("/full" + gPlayerNo);
		fillGauge = null;
		fillGauge = GameUtils.loadImage("/fill" + gPlayerNo);
		gaugeImg = null;
		gaugeImg = GameUtils.loadImage("/trust" + gPlayerNo);
		if (shield == null) {
			shield = GameUtils.loadImage("/shield");
		}
		if (adding == null) {
			adding = GameUtils.loadImage("/adding");
		}
		if (star == null) {
			star = GameUtils.loadImage("/star0");
		}
		if (zero == null) {
			zero = GameUtils.loadImage("/00");
		}
		if (pound == null) {
			pound = GameUtils.loadImage("/pound0");
		}

		if (gPlayerNo == 0) {
			GameDisplay.thunderImage = null;
			GameDisplay.soundExplodeImage = null;
			GameDisplay.shapeImage = null;
			GameDisplay.circleImage = null;
			GameDisplay.markerImage = null;
			GameDisplay.circleImage = GameUtils.loadImage("/circle");
			GameDisplay.markerImage = GameUtils.loadImage("/font");
		} else if (gPlayerNo == 1) {
			GameDisplay.thunderImage = null;
			GameDisplay.thunderImage = GameUtils.loadImage("/thunder");
			GameDisplay.soundExplodeImage = null;
			GameDisplay.shapeImage = null;
			GameDisplay.circleImage = null;
			GameDisplay.markerImage = null;
		} else {
			GameDisplay.thunderImage = null;
			GameDisplay.soundExplodeImage = null;
			GameDisplay.shapeImage = null;
			GameDisplay.soundExplodeImage = GameUtils.loadImage("/soundExplode");
			GameDisplay.shapeImage = GameUtils.loadImage("/shape");
			GameDisplay.circleImage = null;
			GameDisplay.markerImage = null;
		}
	}

	/**
	 * Resets every hero through reset(), restores full bars, then runs the same setup as a new
	 * player.
	 */
	public final void restart() {
		hero[0].reset();
		hero[1].reset();
		hero[2].reset();
		bloodWidth = bloodImg.getWidth();
		magicWidth = magicImg.getWidth();
		
		init_common();
	}

	/**
	 * Loads the images before reading PImgDataX, so the frame cut matches gPlayerNo. It clears the
	 * barrier, refill and magic cooldown and puts the sprite in the entry state facing straight.
	 * handleInput() also calls it after every switch, so everything reset here is reset on each
	 * switch too.
	 */
	public final void init_common() {
		loadImages();
		
		barrierStart = -1;
		addingStart = -1;
		lastMagicTime = -magicCooldown;
		isEntered = true;
		isBarrier = false;
		isAdd = false;
		gCurrentDir = 2;
		gAttackNo = -1;
		startCutX = PImgDataX[gPlayerNo][gCurrentDir];
		endCutX = PImgDataX[gPlayerNo][gCurrentDir + 1];
		imgWidth = endCutX - startCutX;
		// When phoenixValues[6] is 2, the current character starts with charge 4.
		if(GameDisplay.phoenixValues[6] == 2){
			hero[gPlayerNo].setCharge((byte)4);
		}
		hero[0].resetTimer(0);
		hero[1].resetTimer(0);
		hero[2].resetTimer(0);
		canSwitch = true;
		// Start centred horizontally and just below the bottom edge; update() then raises the sprite
		// 3 px per frame until it is above screenHeight - 60, which ends the entry.
		titleX = (GameDisplay.screenWidth - imgWidth) >> 1;
		titleY = GameDisplay.screenHeight;
	}

	/**
	 * Moves the sprite up 5 px per call and eases x 1 px per call toward the centred position,
	 * without reading input. The straight-facing frame and the flying-off sprite advance as they
	 * do in update().
	 */
	public final void updateMotion() {
		titleY = titleY - 5;
		if (titleX > (GameDisplay.screenWidth - imgWidth) >> 1) {
			titleX--;
		}else {
			if (titleX < (GameDisplay.screenWidth - imgWidth) >> 1) {
				titleX++;
			}
		}

		gCurrentDir = 2;

		if (GameDisplay.elapsedTime - lastTime - 250L > 0L) {
			lastTime = GameDisplay.elapsedTime;
			gAnimIndex++;
			gAnimIndex %= 2;
			
			int index = gCurrentDir + gAnimIndex;
			startCutX = PImgDataX[gPlayerNo][index];
			endCutX = PImgDataX[gPlayerNo][index + 1];
			imgWidth = endCutX - startCutX;
		}
		if (gAttackNo != -1) {
			// The old sprite flies diagonally downward, away from the nearer side: down-left if it
			// is in the left half, down-right otherwise. It is cleared once it passes x -30 or the
			// right edge.
			if (shotX < GameDisplay.screenWidth >> 1) {
				shotX = shotX - hero[gAttackNo].getSpeed();
				shotY = shotY + hero[gAttackNo].getSpeed();
				if (shotX < -30) {
					gAttackNo = -1;
					effectImg = null;
				}
			} else {
				shotX = shotX + hero[gAttackNo].getSpeed();
				shotY = shotY + hero[gAttackNo].getSpeed();
				if (shotX > GameDisplay.screenWidth) {
					gAttackNo = -1;
					effectImg = null;
				}
			}
		}
	}
	
	/**
	 * Draws one frame of the straight-facing pair from row frontNo of any strip image at (x, y).
	 * It advances the same gAnimIndex and lastTime as the player's own animation.
	 */
	public final void drawAnimation(int frontNo,int x,int y,Graphics gGraphics, Image img) {
		if (GameDisplay.elapsedTime - lastTime - 250L > 0L) {
			lastTime = GameDisplay.elapsedTime;
			gAnimIndex++;
			gAnimIndex %= 2;
		}
		int start = PImgDataX[frontNo][2 + gAnimIndex];
		int end = PImgDataX[frontNo][2 + gAnimIndex + 1];
		int width = end - start;
		gGraphics.drawRegion(img, start, 0, width, img.getHeight(), 0, x, y,
				Graphics.TOP | Graphics.LEFT);
	}
	
	public final int getX() {
		return titleX;
	}

	public final void setX(int x) {
		titleX = x;
	}

	public final int getY() {
		return titleY;
	}

	public final void setY(int y) {
		titleY = y;
	}

	/**
	 * Returns a new {x, y, width, height} hitbox offset from the sprite position. Characters 0 and
	 * 2 share one box, and character 1's box depends on direction. While the barrier is up, the
	 * box becomes 46 by 46, centred on the normal box, and paint() uses that box to place the
	 * shield. Example: character 0 at titleX 100 gives x 110 and width 12, so with the barrier x
	 * is 110 + 6 - 23 = 93.
	 */
	public final int[] getBounds() {
		int[] bounds = new int[4];
		
		if (gPlayerNo != 0 && gPlayerNo != 2) {
			if (gCurrentDir == 0) {
				bounds[0] = titleX + 9;
				bounds[1] = titleY + 11;
				bounds[2] = 13;
				bounds[3] = 25;
				
				if (isBarrier) {
					bounds[0] = bounds[0] + (bounds[2] >> 1) - 23;
					bounds[1] = bounds[1] + (bounds[3] >> 1) - 23;
					bounds[3] = 46;
					bounds[2] = 46;
				}
			} else {
				if (gCurrentDir == 2) {
					bounds[0] = titleX;
					bounds[1] = titleY + 11;
					bounds[2] = 12;
					bounds[3] = 22;
					if (isBarrier) {
						bounds[0] = bounds[0] + (bounds[2] >> 1) - 23;
						bounds[1] = bounds[1] + (bounds[3] >> 1) - 23;
						bounds[2] = 46;
						bounds[3] = 46;
					}
				} else {
					bounds[0] = titleX;
					bounds[1] = titleY + 11;
					bounds[2] = 14;
					bounds[3] = 25;
					
					if (isBarrier) {
						bounds[0] = bounds[0] + (bounds[2] >> 1) - 23;
						bounds[1] = bounds[1] + (bounds[3] >> 1) - 23;
						bounds[3] = 46;
						bounds[2] = 46;
					}
				}
			}
		} else {
			bounds[0] = titleX + 10;
			bounds[1] = titleY;
			bounds[2] = 12;
			bounds[3] = 28;
			
			if (isBarrier) {
				bounds[0] = bounds[0] + (bounds[2] >> 1) - 23;
				bounds[1] = bounds[1] + (bounds[3] >> 1) - 23;
				bounds[3] = 46;
				bounds[2] = 46;
			}
		}
		
		return bounds;
	}
	
	/**
	 * Marks the digits for rebuilding on the next update().
	 */
	public final void addScore(byte s) {
		isScore = true;
		score = score + s;
	}

	public final long getScore() {
		return score;
	}

	/**
	 * Raises the gauge, then splits it into three segments: gaugeNo counts the full segments and
	 * fillHeight is the pixel height of the partial one. Example: with a gauge of 50 out of a max
	 * of 90, gaugeNo is 150 / 90 = 1 and fillHeight is (50 % 30) * 3 * H / 90 = 2H/3 for a fill
	 * image of height H.
	 */
	public final void updateGauge() {
		hero[gPlayerNo].gaugeUp();
		
		gaugeNo = hero[gPlayerNo].getGauge() * 3 / hero[gPlayerNo].getGaugeMax();
		fillHeight = (hero[gPlayerNo].getGauge() % (hero[gPlayerNo].getGaugeMax() / 3)) * 3 * fillGauge.getHeight()/ hero[gPlayerNo].getGaugeMax();
	}
	
	/**
	 * Draws the sprite, character 2's mirrors, the flying-off old sprite, and then the refill and
	 * barrier animations. While blinking after a hit, the sprite is skipped on alternate calls.
	 * The refill and barrier timers advance here rather than in update().
	 */
	public final void paint(Graphics g) {
		long t = GameDisplay.elapsedTime;
		if (!isHit) {
			g.drawRegion(gPlayerImg, startCutX, 0, imgWidth,
					gPlayerImg.getHeight(), 0, titleX, titleY, 20);
		} else {
			// blink for one second after being hit
			if (t - hitStartTime > 1000L) {
				isHit = false;
			}
			if (blinkOn) {
				g.drawRegion(gPlayerImg, startCutX, 0, imgWidth,
						gPlayerImg.getHeight(), 0, titleX, titleY, 20);
			}
			// Toggles on every paint call, so the blink rate follows the frame rate.
			blinkOn = !blinkOn;
		}

		if(gPlayerNo==2){
		// The mirror count follows the charge level: 2, 3 or 4 images placed around the sprite's
		// centre x, and none for other charge values.
		int x = titleX-4+(imgWidth>>1);
		switch(hero[gPlayerNo].getCharge()){
		case 2:
			g.drawImage(mirrorImg, x-17, titleY+20, 20);
			g.drawImage(mirrorImg, x+16, titleY+20, 20);
			break;
		case 3:
			g.drawImage(mirrorImg, x-22, titleY+25, 20);
			g.drawImage(mirrorImg, x-1, titleY-12, 20);
			g.drawImage(mirrorImg, x+20, titleY+25, 20);
			break;
		case 4:
			g.drawImage(mirrorImg, x-30, titleY-12, 20);
			g.drawImage(mirrorImg, x+28, titleY-12, 20);
			g.drawImage(mirrorImg, x-12, titleY+25, 20);
			g.drawImage(mirrorImg, x+10, titleY+25, 20);
			break;
			default:
				break;
		}
		}

		if (gAttackNo != -1) {
			// effectImg holds the old character's strip, so its frame is cut with that character's
			// PImgDataX row.
			g.drawRegion(effectImg, PImgDataX[gAttackNo][2 + gAnimIndex], 0,
					PImgDataX[gAttackNo][2 + gAnimIndex + 1]
							- PImgDataX[gAttackNo][2 + gAnimIndex],effectImg.getHeight(), 0, shotX, shotY,
					Graphics.TOP | Graphics.LEFT);
		}
		
		if (isAdd) {
			// The refill lasts until more than addingDuration frames have passed since it started.
			// It steps through five 37 px frames, one step each time more than addingFrameInterval
			// frames pass.
			if (GameScene.frameCounter - addingStart - addingDuration > 0) {
				isAdd = false;
			} else {
				if (GameScene.frameCounter - addingLastFrame - addingFrameInterval > 0) {
					addingLastFrame = GameScene.frameCounter;
					addingFrame++;
					if (addingFrame > 4) {
						addingFrame = 0;
					}
				}
				g.drawRegion(adding, addingFrame*37, 0,
						37, 50, gAnimIndex,
								titleX + (imgWidth>>1) - 19, titleY-10, 20);
			}
		}

		if (isBarrier) {
			// The barrier ends once more than barrierDuration frames have passed since it started;
			// returning here skips nothing, because nothing is drawn after it.
			if (GameScene.frameCounter - barrierStart - barrierDuration > 0) {
				isBarrier = false;
				return;
			}
			// Three 46 px frames, advancing when more than one frame has passed since the last
			// step.
			if (GameScene.frameCounter - barrierLastFrame - barrierFrameInterval > 0) {
				barrierLastFrame = GameScene.frameCounter;
				barrierFrame++;
				if (barrierFrame > 2) {
					barrierFrame = 0;
				}
			}
			int[] bounds = this.getBounds();
			// Anchor 20 is TOP | LEFT, so the shield's corner sits on the hitbox corner from
			// getBounds().
			g.drawRegion(shield, 46*barrierFrame, 0, 46, 46, gAnimIndex, bounds[0], bounds[1], 20);
		}
	}
	
	/**
	 * Each bar is drawn full and then covered on the right by a dark rectangle, so only bloodWidth
	 * or magicWidth pixels of it show. Example: a 60 px blood bar with bloodWidth 30 is covered
	 * from x 55 for 30 px.
	 */
	public final void paintHud(Graphics g) {
		g.drawImage(bloodImg, 25, 2, Graphics.TOP | Graphics.LEFT);
		g.drawImage(magicImg, 25, 8, Graphics.TOP | Graphics.LEFT);
		g.setColor(0x330B0B);
		g.fillRect(25 + bloodWidth, 2, bloodImg.getWidth()-bloodWidth, 4);
		g.fillRect(25 + magicWidth, 8, magicImg.getWidth()-magicWidth, 4);

		g.drawImage(gFaceImg, 3, 3, Graphics.TOP | Graphics.LEFT);
		g.drawImage(gFrameImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		// Three gauge slots start at x 30, each full.getWidth() + 1 apart. The first gaugeNo slots
		// show the full image, the next shows fillGauge cropped to fillHeight, and the empty frame
		// image covers the remaining slots. A gaugeNo of 3 or more shows all three full.
		switch (gaugeNo) {
		case 0:
			// Cropping from height - fillHeight and drawing at 20 + height - fillHeight keeps the
			// fill anchored to the bottom of the slot.
			g.drawRegion(fillGauge, 0, fillGauge.getHeight()-fillHeight, fillGauge.getWidth(), fillHeight,
					0, 30,
					fillGauge.getHeight()-fillHeight+20,
					Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(gaugeImg, 30, 20, Graphics.TOP | Graphics.LEFT);
			g.drawImage(gaugeImg,  30+full.getWidth()+1, 20,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(gaugeImg,  30+full.getWidth()+1+full.getWidth()+1, 20,
					Graphics.TOP | Graphics.LEFT);
			break;

		case 1:
			g.drawImage(full, 30, 20, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(fillGauge, 0, fillGauge.getHeight()-fillHeight, fillGauge.getWidth(), fillHeight,
					0, 30 + 1+ full.getWidth(),
					fillGauge.getHeight()-fillHeight+20,
					Graphics.TOP | Graphics.LEFT);
			
			g.drawImage(gaugeImg, 30 + 1+ full.getWidth(), 20,
					Graphics.TOP | Graphics.LEFT);
			g.drawImage(gaugeImg,  30+full.getWidth()+1+full.getWidth()+1, 20,
					Graphics.TOP | Graphics.LEFT);
			break;

		case 2:
			g.drawImage(full, 30, 20, Graphics.TOP | Graphics.LEFT);

			g.drawImage(full, 30 + 1+ full.getWidth(), 20,
					Graphics.TOP | Graphics.LEFT);

			g.drawRegion(fillGauge, 0, fillGauge.getHeight()-fillHeight, fillGauge.getWidth(), fillHeight,
					0, 30 + (1+full.getWidth())+(1+full.getWidth()),
					fillGauge.getHeight()-fillHeight+20,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(gaugeImg,  30+full.getWidth()+1+full.getWidth()+1, 20,
					Graphics.TOP | Graphics.LEFT);
			break;

		default:
			g.drawImage(full, 30, 20, Graphics.TOP | Graphics.LEFT);

			g.drawImage(full, 30 + 1+ full.getWidth(), 20,
					Graphics.TOP | Graphics.LEFT);

			g.drawImage(full, 30+full.getWidth()+1+full.getWidth()+1, 20,
					Graphics.TOP | Graphics.LEFT);
			break;
		}
		g.drawImage(pound, GameDisplay.screenWidth - 60, 0, 20);
		g.drawImage(zero, GameDisplay.screenWidth - 40, 0, 20);
		g.drawImage(star, GameDisplay.screenWidth - 20, 0, 20);
		// Score digits are right-aligned at 7 px each; iscore is rebuilt in update() whenever
		// isScore is set.
		for (int i = 0; i < iscore.length; i++) {
			g.drawRegion(GameDisplay.goalNumberImage, 7*iscore[i], 0, 7, 10, 0,
					GameDisplay.screenWidth - (7*(iscore.length-i)), 20,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Damage is ignored behind the barrier, during the entry climb and during the one-second
	 * blink. Otherwise it starts the blink, drains energy and rescales the blood bar, clamped at
	 * 0.
	 */
	public final void takeHit(int damage) {
		if (isBarrier) {
			return;
		}
		
		if (isEntered) {
			return;
		}
		
		if (isHit) {
			return;
		}
		
		if (!isHit) {
			hitStartTime = GameDisplay.elapsedTime;
			isHit = true;
		}
		hero[gPlayerNo].drainEnergy(damage);
		bloodWidth = bloodImg.getWidth()*(hero[gPlayerNo].getEnergy())/hero[gPlayerNo].getMaxEnergy();
		if(bloodWidth < 0){
			bloodWidth = 0;
		}
		
		if(hero[gPlayerNo].isDead()){
			// On death an EffectSprite at the sprite's position is handed to the scene, both
			// through setEnemies and through the shared sprite list.
			Vector effects = new Vector();
			EffectSprite effect = new EffectSprite(titleX + 60,
					titleY + gPlayerImg.getHeight());
			effects.addElement(effect);
			
			parent.setEnemies(effects, true);
			
			GameScene.sprites.addElement(effect);
			// While a switchable character remains, a switch-character press is faked, and
			// lastSwitchTime is pushed 20 s back so the 10 s cooldown has passed in handleInput().
			if(!allHeroesDead()){
				// force a character switch
				ScreenManager.keyState = 0x8000;
				canSwitch  = true;
				lastSwitchTime = GameDisplay.elapsedTime - 20000L;
				handleInput();
				// Cleared after handleInput() has set gAttackNo to the dead character, so no old
				// sprite flies off after a death.
				gAttackNo = -1;
				effectImg = null;
			}
		}
	}

	/**
	 * Values 0 to 3 raise the charge, add 30 energy, add 20 shield or fill the gauge. The matching
	 * bar width or gauge count is updated where one applies.
	 */
	public final void applyUpgrade(byte no) {
		switch (no) {
		case 0:
			hero[gPlayerNo].chargeUp();
			break;

		case 1:
			hero[gPlayerNo].setEnergy(hero[gPlayerNo].getEnergy()+30);
			bloodWidth = bloodImg.getWidth()*(hero[gPlayerNo].getEnergy())/hero[gPlayerNo].getMaxEnergy();
			break;

		case 2:
			hero[gPlayerNo].setShield(hero[gPlayerNo].getShield()+20);
			magicWidth = magicImg.getWidth()*(hero[gPlayerNo].getShield())/hero[gPlayerNo].getMaxShield();
			break;
			
		case 3:
			hero[gPlayerNo].fillGauge();
			gaugeNo++;
			break;
		}
	}
	
	/**
	 * True when every character that can be switched to in this stage is dead. Which heroes are
	 * checked depends on the stage index and stage type.
	 */
	public final boolean allHeroesDead(){
		// Beyond stage 5 with phoenixValues[2] equal to 2, all three characters count. Otherwise
		// the stage type picks a pair: type 1 uses 0 and 1, type 0 uses 0 and 2, and other types
		// use 1 and 2. Up to stage 2, only the current character counts. handleInput() switches
		// within the same pairs.
		if (GameScene.stageIndex > 5 && GameDisplay.phoenixValues[2] == 2) {
			if (hero[0].isDead()
					&& hero[1].isDead() 
					&& hero[2].isDead()) {
				return true;
			}else{
				return false;
			}
		}

		if (parent.getStageType() == 1) {
			if (GameScene.stageIndex > 2) {
				if (hero[0].isDead()
						&& hero[1].isDead() ) {
					return true;
				}else{
					return false;
				}
			} else {
				return hero[gPlayerNo].isDead();
			}
		} else if (parent.getStageType() == 0) {
			if (GameScene.stageIndex > 2) {
				if (hero[0].isDead()
						&& hero[2].isDead() ) {
					return true;
				}else{
					return false;
				}
			} else {
				return hero[gPlayerNo].isDead();
			}
		} else {
			if (GameScene.stageIndex > 2) {
				if (hero[1].isDead()
						&& hero[2].isDead() ) {
					return true;
				}else{
					return false;
				}
			} else {
				return hero[gPlayerNo].isDead();
			}
		}
	}

	/**
	 * Runs once per frame in this order: animation, the flying-off sprite, then either the entry
	 * climb or input, then the score digits and finally shooting. Because of that order, input
	 * moves the sprite before shots take its position.
	 */
	public final void update() {
		animate(false);
		
		if (gAttackNo != -1) {
			if (shotX < GameDisplay.screenWidth >> 1) {
				shotX = shotX - hero[gAttackNo].getSpeed();
				shotY = shotY + hero[gAttackNo].getSpeed();
				if (shotX < -30) {
					gAttackNo = -1;
					effectImg = null;
				}
			} else {
				shotX = shotX + hero[gAttackNo].getSpeed();
				shotY = shotY + hero[gAttackNo].getSpeed();
				if (shotX > GameDisplay.screenWidth) {
					gAttackNo = -1;
					effectImg = null;
				}
			}
		}
		if(isEntered){                    
			titleY = titleY -3;
			if(titleY < GameDisplay.screenHeight-60){
				isEntered = false;
			}
		}else{
			handleInput();
		}
		
		if (isScore) {
			// Example: a score of 305 becomes {3, 0, 5}, which paintHud() draws 21, 14 and 7 px
			// from the right edge.
			char[] c =String.valueOf(score).toCharArray();
			iscore = new byte[c.length];
			for (int i = 0; i < c.length; i++) {
				iscore[i] = (byte)(c[i]-'0');
			}
			
			isScore = false;
		}
		
		// shot types 3..5 are used while the magic cooldown is running
		byte g = gPlayerNo;
		if (GameScene.frameCounter - lastMagicTime - magicCooldown < 0) {
			g += 3;
		}
		long dt = GameDisplay.elapsedTime;
		// Shots spawn only when the hero's timer allows. onTime is true at most once per 2000 ms
		// and is passed to the spawner together with the level and charge.
		if (hero[gPlayerNo].checkTimer()) {
			boolean onTime = false;
			switch (gPlayerNo) {
			case 0:
				if (dt- lastShotTime -2000L> 0L) {
					lastShotTime = dt;
					onTime = true;
				}
				// The shot origin is the sprite's horizontal centre, shifted by a small
				// per-character offset, at the sprite's top.
				GameDisplay.spawnShotPattern(-3 + titleX + (imgWidth >> 1), titleY, g, hero[gPlayerNo].getLevel(),
						16, 12,hero[gPlayerNo].getCharge(), onTime);
				break;
			case 1:
				if (dt- lastShotTime -2000L> 0L) {
					lastShotTime = dt;
					onTime = true;
				}

				GameDisplay.spawnTargetedShotPattern(-7 + titleX + (imgWidth >> 1), titleY, g, hero[gPlayerNo].getLevel(),
						16, 12,hero[gPlayerNo].getCharge(), GameScene.actors, onTime);
				break;
			case 2:
				if (dt- lastShotTime -2000L> 0L) {
					lastShotTime = dt;
					onTime = true;
				}

				GameDisplay.spawnMissilePattern(-1 + titleX + (imgWidth >> 1), titleY, g, hero[gPlayerNo].getLevel(), 12,
						hero[gPlayerNo].getCharge(),onTime,this);
				break;
			}
		}
	}
	
	/**
	 * Steps the two-frame animation every 250 ms, or at once when forced, and recuts the frame
	 * from the current direction's pair of columns.
	 */
	private void animate(boolean force) {
		final long time = GameDisplay.elapsedTime;
		if (force || time - lastTime - 250L > 0) {
			lastTime = time;
			gAnimIndex++;
			gAnimIndex %= 2;
			
			int i = gCurrentDir + gAnimIndex;
			startCutX = PImgDataX[gPlayerNo][i];
			endCutX = PImgDataX[gPlayerNo][i + 1];
			imgWidth = endCutX - startCutX;
		}
	}
	
	/**
	 * Handles input in this order: character switch, magic, barrier, refill, then movement from
	 * held keys. It clears keyState at the end, so each press acts once while held keys keep
	 * moving the sprite. Early returns also clear keyState and skip movement for that frame.
	 */
	public final void handleInput() {

		// 0x8000: switch character
		if (canSwitch && (ScreenManager.keyState & 0x8000) != 0) {
			long time = GameDisplay.elapsedTime;
			// A switch needs more than 10 s since the last one, unless isDead is set; in that case
			// level must be at least 11 instead.
			if (time - lastSwitchTime -10000L> 0L 
					|| isDead) {
				if(isDead && level < 11){
					ScreenManager.keyState = 0;
					return;
				}
				
				lastSwitchTime = GameDisplay.elapsedTime;
				shotX = titleX;
				shotY = titleY;

				byte beforeType = gPlayerNo;
				
				// With isDead set, a switch toggles between characters 0 and 1, and the new one
				// gets charge 4.
				if(isDead){
					if (gPlayerNo == 1) {
						gPlayerNo = 0;
					} else {
						gPlayerNo = 1;
					}
					getCurrentWeapon().setCharge((byte) 4);
				}else {
					// A dead target is skipped once; if the next one is dead too, the switch is
					// cancelled and the old character stays. Example: from character 0 with 1
					// dead, the switch lands on 2.
					if (GameScene.stageIndex > 5 && GameDisplay.phoenixValues[2] == 2) {
						gPlayerNo++;
						gPlayerNo = (byte)(gPlayerNo % 3);
						if (hero[gPlayerNo].isDead()){
							gPlayerNo++;
							gPlayerNo = (byte)(gPlayerNo % 3);
						}
						if (hero[gPlayerNo].isDead()){
							gPlayerNo = beforeType;
							ScreenManager.keyState = 0;
							return;
						}
					}else {
						// Otherwise the stage type picks the pair, as in allHeroesDead(). No
						// switch happens up to stage 2, and a dead partner cancels it.
						if (parent.getStageType() == 1) {
							if (GameScene.stageIndex <= 2) {
								ScreenManager.keyState = 0;
								return;
							} else {
								if (gPlayerNo == 1) {
									if (hero[0].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 0;
								} else {
									if (hero[1].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 1;
								}
							}
						}else
						if (parent.getStageType() == 0) {
							if (GameScene.stageIndex <= 2) {
								ScreenManager.keyState = 0;
								return;
							} else {
								if (gPlayerNo == 0) {
									if (hero[2].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 2;
								} else {
									if (hero[0].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 0;
								}
							}
						}else {
							if (GameScene.stageIndex <= 2) {
								ScreenManager.keyState = 0;
								return;
							} else {
								if (gPlayerNo == 2) {
									if (hero[1].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 1;
								} else {
									if (hero[2].isDead()){
										ScreenManager.keyState = 0;
										return;
									}
									gPlayerNo = 2;
								}
							}
						}
					}
				}
				// effectImg must take the old strip before init_common() reloads gPlayerImg. The
				// old sprite then flies off from shotX, shotY as gAttackNo.
				isEntered = true;
				effectImg = gPlayerImg;
				init_common();
				gAttackNo = beforeType;
				bloodWidth = bloodImg.getWidth()*(hero[gPlayerNo].getEnergy())/hero[gPlayerNo].getMaxEnergy();
				magicWidth = magicImg.getWidth()*(hero[gPlayerNo].getShield())/hero[gPlayerNo].getMaxShield();
				
				// When phoenixValues[7] is 2, a switch without isDead gives full charge and shows
				// a full gauge. Otherwise the gauge display is recomputed as in updateGauge().
				if (!isDead && GameDisplay.phoenixValues[7] == 2) {
					hero[gPlayerNo].setCharge((byte) 4);
					gaugeNo = 3;
					fillHeight = 0;
				} else {
					gaugeNo = hero[gPlayerNo].getGauge() * 3 / hero[gPlayerNo].getGaugeMax();
					fillHeight = (hero[gPlayerNo].getGauge() % (hero[gPlayerNo].getGaugeMax() / 3)) * 3 * fillGauge.getHeight()/ hero[gPlayerNo].getGaugeMax();
				}
			}
		}
		
		if ((ScreenManager.keyState & 1) != 0) {
			// Magic costs 10 shield, needs more than 10 shield, and needs the 100-frame cooldown
			// to have passed. Starting it makes update() use shot types 3 to 5.
			if((hero[gPlayerNo].getShield() - 10) > 0 
					&& GameScene.frameCounter - lastMagicTime - magicCooldown > 0)
			{
				if (isDead && level < 9) {
					ScreenManager.keyState = 0;
					return;
				}
				
				hero[gPlayerNo].setShield(hero[gPlayerNo].getShield() - 10);
				magicWidth = magicImg.getWidth()*(hero[gPlayerNo].getShield())/hero[gPlayerNo].getMaxShield();
				lastMagicTime = GameScene.frameCounter;
			}
		}
		
		// 0x80000: barrier
		if((ScreenManager.keyState & 0x80000)!=0){
			
			// When isDead is set or phoenixValues[5] is 0, the barrier is refused, and an
			// SmsPurchaseScreen opens unless isDead is set.
			if (isDead || GameDisplay.phoenixValues[5] == 0) {
				ScreenManager.keyState = 0;
				if (!isDead) {
					ScreenManager.setScreen(new SmsPurchaseScreen(parent, 6));
				}
				return;
			}
			
			// The barrier costs 15 shield, needs more than 15 shield, and restarts its frame
			// timers from the current frame.
			if (hero[gPlayerNo].getShield() - 15 > 0) {
				hero[gPlayerNo].setShield(hero[gPlayerNo].getShield() - 15);
				isBarrier = true;
				barrierFrame = 0;
				barrierLastFrame = GameScene.frameCounter;
				barrierStart = GameScene.frameCounter;
				magicWidth = magicImg.getWidth()*(hero[gPlayerNo].getShield())/hero[gPlayerNo].getMaxShield();
			}
		}
		
		// 0x40000: energy refill
		if((ScreenManager.keyState & 0x40000)!=0){
			if (isDead || GameDisplay.phoenixValues[4] == 0) {
				ScreenManager.keyState = 0;
				if (!isDead) {
					ScreenManager.setScreen(new SmsPurchaseScreen(parent, 5));
				}
				return;
			}
			// The refill trades 20 shield for 30 energy and starts the refill animation, and both
			// bars are rescaled.
			if (hero[gPlayerNo].getShield() - 20 > 0) {
				hero[gPlayerNo].setShield(hero[gPlayerNo].getShield() - 20);
				hero[gPlayerNo].setEnergy(hero[gPlayerNo].getEnergy() + 30);
				
				isAdd = true;
				addingLastFrame = GameScene.frameCounter;
				addingStart = GameScene.frameCounter;
				
				bloodWidth = bloodImg.getWidth()*(hero[gPlayerNo].getEnergy())/hero[gPlayerNo].getMaxEnergy();
				magicWidth = magicImg.getWidth()*(hero[gPlayerNo].getShield())/hero[gPlayerNo].getMaxShield();
			}
		}
		// held masks: 0x2040 right, 0x1010 left, 0x404 up, 0x900 down
		if ((ScreenManager.held & 0x2040)!=0) {
			if ((ScreenManager.held & 0x404)!=0){
			if (gCurrentDir != 0) {
				animate(true);
				gCurrentDir = 0;
			}
			titleX = titleX +hero[gPlayerNo].getSpeed();
			titleY = titleY -hero[gPlayerNo].getSpeed();
			}
			else if ((ScreenManager.held & 0x900)!=0){
				if (gCurrentDir != 0) {
					animate(true);
					gCurrentDir = 0;
				}
				titleX = titleX +hero[gPlayerNo].getSpeed();
				titleY = titleY +hero[gPlayerNo].getSpeed();
			}
			else{
				if (gCurrentDir != 0) {
					animate(true);
					gCurrentDir = 0;
				}
				titleX = titleX +hero[gPlayerNo].getSpeed();
			}
			
		} else if ((ScreenManager.held & 0x1010)!=0) {
			if ((ScreenManager.held & 0x404)!=0){
				if (gCurrentDir != 4) {
					animate(true);
					gCurrentDir = 4;
				}
				titleX = titleX -hero[gPlayerNo].getSpeed();
				titleY = titleY -hero[gPlayerNo].getSpeed();
			}
			else if ((ScreenManager.held & 0x900)!=0){
				if (gCurrentDir != 4) {
					animate(true);
					gCurrentDir = 4;
				}
				titleX = titleX -hero[gPlayerNo].getSpeed();
				titleY = titleY +hero[gPlayerNo].getSpeed();
			}
			else{
				if (gCurrentDir != 4) {
					animate(true);
					gCurrentDir = 4;
				}
				titleX = titleX -hero[gPlayerNo].getSpeed();
			}
			
		} else {
			if (gCurrentDir != 2) {
				gCurrentDir = 2;
				animate(true);
			}
			
			if ((ScreenManager.held & 0x404)!=0){
				titleY = titleY -hero[gPlayerNo].getSpeed();
			}
			else if ((ScreenManager.held & 0x900)!=0){
				titleY = titleY +hero[gPlayerNo].getSpeed();
			}
		}

		// Clamps y to between 0 and half the sprite height above the bottom, and x to between 0
		// and screenWidth - rightSideX. Example: on a 240 px screen, character 0 can reach x 211
		// at most.
		if (titleY < 0) {
			titleY = 0;
		}
		int h = titleY - (GameDisplay.screenHeight) + (gPlayerImg.getHeight() >> 1);
		if (h > 0) {
			titleY = GameDisplay.screenHeight - (gPlayerImg.getHeight() >> 1);
		}
		if (titleX < 0) {
			titleX = 0;
		}
		h = titleX - (GameDisplay.screenWidth) + rightSideX[gPlayerNo];
		if (h > 0) {
			titleX = GameDisplay.screenWidth - rightSideX[gPlayerNo];
		}
		ScreenManager.keyState = 0;
	}
	
	public final boolean isEntered() {
		return isEntered;
	}
	
	public final void stopEntering(boolean pts_flag){
		isEntered=false;
	}

	public final void setDefeated(boolean defeated) {
		isDead = true;
	}
	
	public final void setLevel(byte level) {
		this.level  = level;
	}
	
	/**
	 * Returns the character number so its special can fire. It returns -1 when the gauge is empty,
	 * opening an SmsPurchaseScreen unless isDead is set, or when less than 5 s have passed since
	 * the last trigger. The gauge is drained only when phoenixValues[7] is 0, and switching stays
	 * blocked until resetInput() runs.
	 */
	public final byte triggerWeapon() {
		if(!hero[gPlayerNo].hasGauge()){
			if (!isDead) {
				ScreenManager.setScreen(new SmsPurchaseScreen(parent, 8));
			}
			return -1;
		}
		if (GameDisplay.elapsedTime - lastTriggerTime -5000L< 0L) {
			return -1;
		}
		
		if (GameDisplay.phoenixValues[7] == 0) {
			hero[gPlayerNo].drainGauge();
			gaugeNo--;
		}
		
		lastTriggerTime = GameDisplay.elapsedTime;
		canSwitch  = false;
		return gPlayerNo;
	}
	
	public final byte getType() {
		return gPlayerNo;
	}
	
	public final Image getImage() {
		return gPlayerImg;
	}
	
	/**
	 * animate(true) recuts the frame from the new character's row before that character's strip is
	 * loaded.
	 */
	public final void setType(byte type) {
		gPlayerNo = type;
		animate(true);
		loadImages();
	}
	
	public final Hero getCurrentWeapon() {
		return hero[gPlayerNo];
	}
	
	/**
	 * Re-enables switching after triggerWeapon() has blocked it.
	 */
	public final void resetInput(boolean value) {
		canSwitch = true;
	}

	/**
	 * Switching is allowed again once 10 s have passed since the last switch and canSwitch is set.
	 */
	public final boolean isCooldownOver() {
		long time = GameDisplay.elapsedTime;
		// Applies the same time test as handleInput(), without the isDead exception.
		if (canSwitch && time - lastSwitchTime -10000L> 0L) {
			return true;
		}
		
		return false;
	}
}
