/*
 * Shows the top five scores from the "phoenixDancesOrder" record store, which is created if
 * absent. Each record is a UTF-8 "name;score" string. This class is also the RecordComparator that
 * orders records by numeric score, highest first. The constructor copies up to five rows of [rank,
 * name, score] into scores, setting scores to null when none exist. paint draws three column
 * headers and the rows, or a message when scores is null. The second key mask clears state and
 * returns to the parent.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RankScreen implements GameView, RecordComparator {
	private GameView parent;
	/**
	 * Up to five rows of rank text, name and score. Unfilled rows keep null entries, and a null
	 * array means no records.
	 */
	private String[][] scores = null;
	private Image backImage = GameUtils.loadImage("/back");

	public RankScreen(GameView parent) {
		this.parent = parent;
		this.scores = new String[5][3];

		try {
			RecordStore store;
			// Passing this as comparator sorts the enumeration by score; false means it is not
			// kept updated.
			RecordEnumeration enumeration = (store = RecordStore.openRecordStore("phoenixDancesOrder", true))
					.enumerateRecords(null, this, false);
			int index = 0;

			while (enumeration.hasNextElement()) {
				int recordId = enumeration.nextRecordId();
				String record;
				// lastIndexOf lets names contain ';', since only the last one splits off the
				// score.
				int delimiterIndex = (record = new String(store.getRecord(recordId), "UTF-8"))
						.lastIndexOf(';');
				String name = record.substring(0, delimiterIndex);
				String score = record.substring(delimiterIndex + 1);
				// The rank is stored as text, so row 0 reads 1.
				this.scores[index][0] = "" + (index + 1);
				this.scores[index][1] = name;
				this.scores[index][2] = score;
				++index;
				// Stops after five rows, as the array holds only five.
				if (index > 4) {
					break;
				}
			}

			// No records at all switches paint to the empty message.
			if (index == 0) {
				this.scores = null;
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	@Override
	public final void paint(Graphics graphics) {
		int screenWidth = GameDisplay.screenWidth;
		int screenHeight = GameDisplay.screenHeight;
		graphics.setColor(5614814);
		Font font = graphics.getFont();
		// Headers sit three lines above the center and rows start two lines above it.
		int spacing = font.getHeight() * 3;
		String header = "\u82f1\u96c4";
		int centerWidth = font.stringWidth(header);
		// Subtraction binds before >>, so this is (width - textWidth) / 2, a centered x.
		graphics.drawString(header, screenWidth - centerWidth >> 1, (screenHeight >> 1) - spacing, 0);
		// With w the middle header's width, the left header starts at center-2w and the right one
		// at center+w.
		graphics.drawString("\u6392\u540d", (screenWidth >> 1) - (centerWidth << 1),
				(screenHeight >> 1) - spacing, 0);
		graphics.drawString("\u6210\u7ee9", (screenWidth >> 1) + centerWidth,
				(screenHeight >> 1) - spacing, 0);
		int headerWidth = centerWidth;
		if (this.scores != null) {
			int rowCount = this.scores.length;

			for (int index = 0; index < rowCount; ++index) {
				// Rows past the stored records stay empty
				if (this.scores[index][0] == null) {
					break;
				}

				centerWidth = font.stringWidth(this.scores[index][0]);
				// Row y is centerY+(index-2)*h; with h 12 the five rows fall at -24, -12, 0, 12
				// and 24 from the center. Ranks are centered at center-1.5w and scores at
				// center+1.5w.
				graphics.drawString(this.scores[index][0],
						(screenWidth >> 1) - (headerWidth << 1) + (headerWidth >> 1) - (centerWidth >> 1),
						(screenHeight >> 1) + (index - 2) * font.getHeight(), 0);
				centerWidth = font.stringWidth(this.scores[index][1]);
				graphics.drawString(this.scores[index][1], screenWidth - centerWidth >> 1,
						(screenHeight >> 1) + (index - 2) * font.getHeight(), 0);
				centerWidth = font.stringWidth(this.scores[index][2]);
				graphics.drawString(this.scores[index][2], (screenWidth >> 1) + headerWidth + (headerWidth >> 1)
						- (centerWidth >> 1), (screenHeight >> 1) + (index - 2) * font.getHeight(), 0);
			}
		} else {
			header = "\u5c1a   \u65e0   \u8bb0   \u5f55";
			// Raised two lines above the center and horizontally centered.
			graphics.drawString(header,
					GameDisplay.screenWidth - font.stringWidth(header) >> 1,
					(GameDisplay.screenHeight >> 1) - (font.getHeight() << 1), 0);
		}

		graphics.drawImage(this.backImage, GameDisplay.screenWidth - 17, GameDisplay.screenHeight - 17, 20);
	}

	@Override
	public final void update() {
		if ((ScreenManager.keyState & 65536) != 0) {
			// References are dropped before returning, and the parent is shown again without being
			// rebuilt.
			this.scores = null;
			this.backImage = null;
			ScreenManager.setScreen(null);
			ScreenManager.setScreen(this.parent);
		}

	}

	@Override
	public final int compare(byte[] rec1, byte[] rec2) {
		String str1 = new String(rec1);
		String str2 = new String(rec2);
		// The score is everything after the last ';', trimmed before parsing.
		String score1 = str1.substring(str1.lastIndexOf(';') + 1, str1.length());
		String score2 = str2.substring(str2.lastIndexOf(';') + 1, str2.length());
		long value1 = Long.parseLong(score1.trim());
		long value2 = Long.parseLong(score2.trim());
		// Returning 1 when rec1 is smaller makes it follow, so 300 against 120 gives -1 and 300
		// comes first.
		return value1 < value2 ? 1 : (value1 > value2 ? -1 : 0);
	}
}
