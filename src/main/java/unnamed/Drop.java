package unnamed;

import com.phoenix.phoenixdances.GameView;

import javax.microedition.lcdui.Graphics;

/**
 * The score of a killed enemy, drawn with the digits of showNumberImage where the enemy died. It
 * rises a pixel a frame and removes itself from GameScene.drops after 20 frames.
 */
public final class Drop implements GameView {
	private int x;
	private int y;
	private String value;
	private int startFrame;

	public Drop(int x, int y, int value, int startFrame) {
		this.x = x;
		this.y = y;
		this.value = String.valueOf(value);
		this.startFrame = startFrame;
	}

	public final void paint(Graphics g) {
		// The sheet holds the digits 0 to 9 side by side.
		int width = GameDisplay.showNumberImage.getWidth() / 10;
		int height = GameDisplay.showNumberImage.getHeight();
		int left = this.x - width * this.value.length() / 2;
		for (int i = 0; i < this.value.length(); i++) {
			g.drawRegion(GameDisplay.showNumberImage, (this.value.charAt(i) - '0') * width, 0, width, height, 0, left + i * width, this.y, 20);
		}
	}

	public final void update() {
		--this.y;
		if (GameScene.frameCounter - this.startFrame > 20) {
			GameScene.drops.removeElementAt(GameScene.currentIndex);
		}
	}
}
