/*
 * Asks once whether to play music. The constructor renders the whole screen into an off-screen
 * buffer: black fill, three centered text lines, and icons in the bottom corners. update waits for
 * one of two key masks. One starts looping music if it is not playing, and the other stops it if
 * it is; both set finished. The next paint shows the buffer, then switches to the parent or a new
 * MainMenu and releases the strings and buffer.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class MusicPromptScreen implements GameView {
	private GameView parent = null;
	private String question = "\u662f\u5426\u5f00\u542f\u97f3\u4e50?";
	private String hintText = "\u4e3a\u4e86\u4fdd\u8bc1\u6e38\u620f\u7684\u6d41\u7545";
	private String suggestionText = "\u5efa\u8bae\u60a8\u5173\u95ed\u97f3\u4e50";
	/**
	 * Full-screen buffer, so paint is one blit.
	 */
	private Image buffer = Image.createImage(GameDisplay.screenWidth, GameDisplay.screenHeight);
	private boolean finished = false;

	public MusicPromptScreen(GameView parent) {
		this();
		this.parent = parent;
	}

	public MusicPromptScreen() {
		int centerY = GameDisplay.screenHeight >> 1;
		int centerX = GameDisplay.screenWidth >> 1;
		Graphics graphics;
		(graphics = this.buffer.getGraphics()).setColor(0);
		graphics.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
		Font font = graphics.getFont();
		int textHeight = font.getHeight();
		int textWidth = font.stringWidth(this.question);
		graphics.setColor(5614814);
		// The three lines sit at centerY-h, centerY and centerY+h. Each is centered by subtracting
		// half its width.
		graphics.drawString(this.question, centerX - (textWidth >> 1), centerY - textHeight, 0);
		textWidth = font.stringWidth(this.hintText);
		graphics.drawString(this.hintText, centerX - (textWidth >> 1), centerY, 0);
		textWidth = font.stringWidth(this.suggestionText);
		graphics.drawString(this.suggestionText, centerX - (textWidth >> 1), centerY + textHeight, 0);
		// Icons are placed 17 px in from the bottom-right and bottom-left corners.
		graphics.drawImage(GameUtils.loadImage("/back"), GameDisplay.screenWidth - 17, GameDisplay.screenHeight - 17,
				20);
		graphics.drawImage(GameUtils.loadImage("/ok"), 0, GameDisplay.screenHeight - 17, 20);
	}

	@Override
	public final void paint(Graphics graphics) {
		graphics.drawImage(this.buffer, 0, 0, 0);
		if (this.finished) {
			if (this.parent == null) {
				// The screen is cleared to null before the target is set.
				ScreenManager.setScreen(null);
				ScreenManager.setScreen(new MainMenu());
			} else {
				ScreenManager.setScreen(null);
				ScreenManager.setScreen(this.parent);
			}

			this.buffer = null;
			this.question = null;
			this.hintText = null;
			this.suggestionText = null;
		}

	}

	@Override
	public final void update() {
		if (!this.finished) {
			if ((ScreenManager.keyState & 32768) != 0) {
				if (!ScreenManager.musicPlaying) {
					// A loop count of -1 repeats the track until it is stopped.
					ScreenManager.music.setLoopCount(-1);

					try {
						ScreenManager.music.start();
						// The flag is set only if start succeeds; after a MediaException it stays
						// false.
						ScreenManager.musicPlaying = true;
					} catch (MediaException e) {
					}
				}

				this.finished = true;
			} else if ((ScreenManager.keyState & 65536) != 0) {
				if (ScreenManager.musicPlaying) {
					ScreenManager.musicPlaying = false;

					try {
						ScreenManager.music.stop();
					} catch (MediaException e) {
					}
				}

				this.finished = true;
			}

		}
	}
}
