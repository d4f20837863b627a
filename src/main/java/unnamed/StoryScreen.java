/*
 * Shows a block of text scrolling up through a five-line window, then switches screens once it has
 * all passed. The no-argument constructor sets one text and ends at MenuScreen; the recordId
 * constructor sets another and ends at NameEntryForm with that id. paint wraps the text and
 * advances the scroll each time it runs, while update lets keys skip or speed it.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen implements GameView {

	public StoryScreen() {
		// -1 ties the screen to no record, which sends the end of the scroll to MenuScreen.
		recordId = -1L;
		storyImg = GameUtils.loadImage("/jump");
		block = "\u81ea\u4ed9\u9b54\u4e4b\u95f4\u7684\u6597\u4e89\u7ed3\u675f\u540e\uff0c\u9b54\u754c\u9886\u8896\u90aa\u7687\u7684\u5143\u795e\uff0c\u88ab\u5206\u522b\u5c01\u5370\u4e8e\u6563\u843d\u5728\u4eba\u95f4\u7684\u4e09\u5927\u795e\u5668\u4e4b\u4e2d\uff0c\u4eba\u7c7b\u4e5f\u76f8\u5b89\u65e0\u4e8b\u7684\u5ea6\u8fc7\u4e86\u4e94\u767e\u5e74\u3002\u4f46\u662f\uff0c\u4eba\u4eec\u6ca1\u6709\u5bdf\u89c9\uff0c\u9664\u4e86\u90aa\u7687\u5916\u7684\u53e6\u4e00\u80a1\u529b\u91cf\u5df2\u79ef\u84c4\u6210\u719f\uff0c\u4f3a\u673a\u800c\u52a8\u3002\u5982\u4eca\uff0c\u9b54\u754c\u518d\u4e00\u6b21\u964d\u4e34\u4eba\u95f4\u3002\u771f\u6b63\u7684\u6218\u6597\u53c8\u8981\u5f00\u59cb\u4e86\u3002";
		// -1 makes the first paint compute the line count.
		line = -1;
		upHeight = 0;
	}

	public StoryScreen(long recordId) {
		storyImg = GameUtils.loadImage("/jump");
		block = "\u5728\u60a8\u4e0e\u8bf8\u4ed9\u7684\u901a\u529b\u5408\u4f5c\u4e0b\uff0c\u8d64\u9b3c\u8eab\u540e\u5192\u7740\u9ed1\u70df\u5760\u843d\u4e0b\u53bb\u4e86\uff0c\u529b\u9b3c\u8eab\u4f53\u7206\u88c2\u788e\u6210\u4e86\u788e\u7247\uff0c\u5e7b\u9b3c\u60e8\u53eb\u4e00\u58f0\u5316\u4e3a\u4e86\u5e7b\u5e7b\u9b3c\uff0c\u81f3\u5c0a\u795e\u9b54\u7206\u88c2\u5fc3\u7b4b\u5728\u4f60\u8eab\u540e\u7070\u98de\u70df\u706d\u3002\u4ed9\u9b54\u4e4b\u6218\u7ec8\u4e8e\u544a\u4e00\u6bb5\u843d\u3002\u5929\u7a7a\u6f84\u84dd\uff0c\u4e00\u78a7\u5982\u6d17\uff0c\u4f9d\u7a00\u89c1\u5230\uff0c\u5c71\u8c37\u4e2d\uff0c\u4e09\u4eba\u4f1a\u5fc3\u7684\u5927\u7b11\u8d77\u6765\uff0c\u832b\u832b\u82cd\u7a79\uff0c\u53ea\u542c\u89c1\u90a3\u7b11\u58f0\u54cd\u5f7b\u5c71\u8c37\uff0c\u7ef5\u5ef6\u5f00\u53bb\u3002\u3002\u3002\u94c3\u97f3\u548c\u67f3\u6155\u767d\u76f8\u89c6\u4e00\u7b11\uff0c\u6e10\u6e10\u4f9d\u504e\u8d77\u6765\u3002\u4ed6\u4eec\u6e29\u99a8\u7684\u4fef\u89c6\u4eba\u95f4\uff1a\u9635\u9635\u708a\u70df\u5347\u8d77\uff0c\u4eba\u4eec\u6b22\u58f0\u7b11\u8bed\u3002\u4e16\u95f4\u4e00\u7247\u7965\u548c\u666f\u8c61\u3002\u60a0\u60a0\u5929\u9645\uff0c\u4e16\u95f4\u518d\u6ca1\u6709\u67f3\u6155\u767d\u3001\u94c3\u97f3\u3001\u672a\u955c\uff0c\u5929\u5916\u98de\u4ed9\u7684\u4f20\u8bf4\u5374\u4ece\u6b64\u6d41\u4f20\u5f00\u6765\u3002";
		line = -1;
		upHeight = 0;
		this.recordId = recordId;
	}

	public final void paint(Graphics g) {
		// Half the width of a two-character sample serves as the width of one character, with one
		// sample width kept as margin. Screen width 240 and sample width 24 give (240 - 24) / 12 =
		// 18 characters per line.
		int sampleWidth = g.getFont().stringWidth("\u786e\u5b9a");
		int maxAmountOfLetters = (GameDisplay.screenWidth - sampleWidth)
				/ (sampleWidth >> 1);
		if (line == -1) {
			// Ceiling division: 100 characters at 18 per line give 5 full lines plus one partial
			// line, so 6.
			line = block.length() / maxAmountOfLetters;
			if (block.length() % maxAmountOfLetters != 0) {
				line++;
			}
		}
		// upHeight rises by 1 each paint, so the text moves up one pixel every two paints.
		int vOffset = upHeight >> 1;
		g.setColor(0x55ACDE);
		int lineHeight = g.getFont().getHeight();
		// The clip is five lines high, centred vertically, and starts half a sample width from the
		// left.
		int startY = (GameDisplay.screenHeight - lineHeight * 5) >> 1;
		g.setClip(sampleWidth >> 1, startY, GameDisplay.screenWidth, lineHeight * 5);
		for (int i = 0; i < line; i++) {
			int startIndex = i * maxAmountOfLetters;
			int endIndex = startIndex + maxAmountOfLetters;
			if (endIndex > block.length()) {
				endIndex = block.length();
			}
			// Lines start five line heights below the window top, so the text enters from below.
			g.drawString(block.substring(startIndex, endIndex),
					sampleWidth >> 1, startY - vOffset + (i + 5) * lineHeight, 20);
		}
		// The whole text has scrolled above the visible area.
		if (-vOffset + (line + 5) * lineHeight < 0) {
			// With 6 lines of height 16 the exit check passes once vOffset exceeds 176; the text
			// and image are released before the switch.
			storyImg = null;
			block = null;
			if (recordId != -1L) {
				ScreenManager.setScreen(new NameEntryForm(true, recordId));
			} else {
				ScreenManager.setScreen(new MenuScreen());
			}
			return;
		}
		upHeight++;
		// The clip is reset so the corner image can draw outside the text window.
		g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
		g.drawImage(storyImg, GameDisplay.screenWidth - 40,
				GameDisplay.screenHeight - 21, 20);
	}

	@Override
	public final void update() {
		// Bit 65536 leaves for MenuScreen even on the recordId path, skipping NameEntryForm.
		if ((ScreenManager.keyState & 65536) != 0) {
			block = null;
			storyImg = null;
			ScreenManager.setScreen(new MenuScreen());
		} else if ((ScreenManager.keyState & 1028) != 0) {
			// Any bit of 1028 adds 8 to upHeight, which is 4 extra pixels of scroll per update.
			upHeight += 8;
		}
		// Clearing keyState means a key acts only until it is set again.
		ScreenManager.keyState = 0;
	}

	private Image storyImg;
	private String block;
	private int line;
	private int upHeight;
	private long recordId;
}
