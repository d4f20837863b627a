/*
 * Ship selection screen for three choices, kept in index. A preview Player's type follows index,
 * and its current weapon fills four rows of stat blocks. update changes index with two key masks,
 * wrapping 0 to 2, and loads the body and intro images of a choice the first time it is shown. A
 * third mask sets finished. The next paint releases the resources and switches to StageSelect,
 * passing index and startImage. GameWorld.frameCounter rises by one per paint, and input is
 * ignored until it reaches 20.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameView {
	private byte index;
	private Image startImage = null;
	private Image background = GameUtils.loadImage("/choose");
	private Image upImage = GameUtils.loadImage("/up");
	private Image downImage = GameUtils.loadImage("/down");
	private Image blockImage = GameUtils.loadImage("/block");
	private Image[] bodyImages = new Image[3];
	private Image[] introImages = new Image[3];
	private long lastBlink;
	private boolean blinkOn = false;
	private boolean finished = false;
	/**
	 * Preview player whose weapon stats drive the block rows.
	 */
	private Player stats = new Player((byte) 0);

	public MenuScreen() {
		this.startImage = GameUtils.loadImage("/start");
		this.bodyImages[0] = GameUtils.loadImage("/body0");
		this.introImages[0] = GameUtils.loadImage("/intro0");
		// Reset so the gate in update ignores input for the first 20 paints.
		GameWorld.frameCounter = 0;
	}

	@Override
	public final void paint(Graphics graphics) {
		if (this.finished) {
			this.stats = null;
			this.background = null;
			this.upImage = null;
			this.downImage = null;
			this.blockImage = null;
			this.bodyImages = null;
			this.introImages = null;
			// startImage is handed to StageSelect before this screen drops its own reference.
			ScreenManager.setScreen(new StageSelect(this.index, this.startImage));
			this.startImage = null;
		} else {
			graphics.drawImage(this.background, 0, 0, 20);
			int count;
			int i;
			// Each block is 4 px right of the last, starting at x 13. Energy and shield are
			// divided by 10, so max energy 50 draws 5 blocks at x 13 to 29.
			for (count = this.stats.getCurrentWeapon().getLevel(), i = 0; i < count; ++i) {
				graphics.drawImage(this.blockImage, 13 + (i << 2), 46, 20);
			}

			for (count = this.stats.getCurrentWeapon().getMaxEnergy() / 10, i = 0; i < count; ++i) {
				graphics.drawImage(this.blockImage, 13 + (i << 2), 83, 20);
			}

			byte speed;
			for (speed = this.stats.getCurrentWeapon().getSpeed(), i = 0; i < speed; ++i) {
				graphics.drawImage(this.blockImage, 13 + (i << 2), 119, 20);
			}

			for (count = this.stats.getCurrentWeapon().getMaxShield() / 10, i = 0; i < count; ++i) {
				graphics.drawImage(this.blockImage, 13 + (i << 2), 152, 20);
			}

			if (this.index == 0) {
				// Each choice's body image has its own hand-placed offset.
				graphics.drawImage(this.bodyImages[this.index], 84, 37, 20);
			} else if (this.index == 1) {
				graphics.drawImage(this.bodyImages[this.index], 75, 44, 20);
			} else {
				graphics.drawImage(this.bodyImages[this.index], 104, 35, 20);
			}

			graphics.drawImage(this.introImages[this.index], 9, 172, 20);
			// The arrows toggle every 80 ms, drawn under the selected choice.
			if (GameDisplay.elapsedTime - this.lastBlink - 80L > 0L) {
				this.lastBlink = GameDisplay.elapsedTime;
				this.blinkOn = !this.blinkOn;
			}

			if (this.blinkOn) {
				if (this.index == 0) {
					graphics.drawImage(this.upImage, 37, 250, 20);
					graphics.drawImage(this.downImage, 66, 300, 20);
				} else if (this.index == 1) {
					graphics.drawImage(this.upImage, 103, 250, 20);
					graphics.drawImage(this.downImage, 132, 300, 20);
				} else {
					graphics.drawImage(this.upImage, 176, 250, 20);
					graphics.drawImage(this.downImage, 205, 300, 20);
				}
			}

			GameWorld.frameCounter++;
		}
	}

	@Override
	public final void update() {
		if (GameWorld.frameCounter < 20) {
			ScreenManager.keyState = 0;
		} else {
			// After the gate opens, each update cancels one paint's increment, keeping the counter
			// near 20.
			GameWorld.frameCounter--;
			if ((ScreenManager.keyState & 4112) != 0) {
				// Going below 0 wraps to 2, and going above 2 wraps to 0.
				--this.index;
				if (this.index < 0) {
					this.index = 2;
				}

				// Only body0 and intro0 load in the constructor; the others load on first
				// selection.
				if (this.bodyImages[this.index] == null) {
					this.bodyImages[this.index] = GameUtils.loadImage("/body" + this.index);
					this.introImages[this.index] = GameUtils.loadImage("/intro" + this.index);
				}

				this.stats.setType(this.index);
			} else if ((ScreenManager.keyState & 8256) != 0) {
				++this.index;
				if (this.index > 2) {
					this.index = 0;
				}

				if (this.bodyImages[this.index] == null) {
					this.bodyImages[this.index] = GameUtils.loadImage("/body" + this.index);
					this.introImages[this.index] = GameUtils.loadImage("/intro" + this.index);
				}

				this.stats.setType(this.index);
			} else if ((ScreenManager.keyState & 16384) != 0) {
				this.finished = true;
			}

			// Clearing keyState makes each press act only once.
			ScreenManager.keyState = 0;
		}
	}
}
