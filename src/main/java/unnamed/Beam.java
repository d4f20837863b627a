/*
 * Draws a vertical beam column at a fixed x. After a delay counted in updates, it plays a timed
 * run of stages and then removes itself from GameScene.sprites. update counts down the delay,
 * flips the two-frame counter and removes the beam once the stage has passed the last one. paint
 * alone moves the stages on, using wall-clock time. hitTest reports a hit only while the middle
 * stages show, so damage depends on how far paint has got.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Beam extends Panel {
	
	/**
	 * lifeTime is the number of update calls to wait before the beam appears; 0 shows it at once,
	 * since currentLife starts at 0.
	 */
	public Beam(int x, int lifeTime) {
		showTime = 50;
		height = 72;
		// At -1 the first paint after the delay only starts stage 0's clock and draws nothing.
		sequence = -1;
		frame = 0;
		posX = (short) x;
		startLife = lifeTime;
		lastFrameTick = GameDisplay.elapsedTime;
		// The strip is kept, as a change of hero releases GameDisplay.thunderImage.
		image = GameDisplay.thunderImage;
	}

	/**
	 * Each case draws for its stage's time span. On the first paint past that span it records the
	 * time and moves to the next stage without drawing. Stages 0 to 5 and 7 last showTime << 1,
	 * 100 ms; stages 6 and 8 last showTime, 50 ms.
	 */
	public final void paint(Graphics g) {
		if (currentLife < startLife) {
			return;
		}
		Graphics g2 = g;
		Beam beam = this;
        long l = System.currentTimeMillis();
		switch(beam.sequence) {
		case -1:	
			beam.lastFrameTick = l;
			beam.sequence++;
			break;
		case 0:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      // The 46-pixel-wide cell is tiled upward from the bottom until a tile would lie
			      // fully above the screen; with screenHeight 320 and height 72, tiles go at y
			      // 248, 176, 104, 32 and -40.
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
						// frame alternates 0 and 1 with each update, so the source x flips between
						// 0 and 46.
						g2.drawRegion(beam.image, beam.frame * 46, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }

			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}  // Each stage is shown for a fixed time, then the sequence moves on.
			break;
		case 1:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
						g2.drawRegion(beam.image, 92, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 2:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
			            	g2.drawRegion(beam.image, 230, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			      // Since - binds tighter than >>, this overlay goes at (screenHeight - 72) >> 1,
			      // which is 124 on a 320-pixel screen.
			      g2.drawRegion(beam.image, 138, 0, 46, beam.height, 0, beam.posX, GameDisplay.screenHeight - beam.height >> 1, 20);
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 3:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
			            	g2.drawRegion(beam.image, 276, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			      g2.drawRegion(beam.image, 184, 0, 46, beam.height, 0, beam.posX, GameDisplay.screenHeight - beam.height >> 1, 20);
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence = 4;
			}
			break;
		case 4:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
			            	g2.drawRegion(beam.image, 230, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			      g2.drawRegion(beam.image, 138, 0, 46, beam.height, 0, beam.posX, GameDisplay.screenHeight - beam.height >> 1, 20);
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 5:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
			            	g2.drawRegion(beam.image, 276, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			      g2.drawRegion(beam.image, 184, 0, 46, beam.height, 0, beam.posX, GameDisplay.screenHeight - beam.height >> 1, 20);
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 6:
			if(l - beam.lastFrameTick < beam.showTime) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
			            	g2.drawRegion(beam.image, 92, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }
			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 7:
			if(l - beam.lastFrameTick < (beam.showTime << 1)) {
			      for(int i = GameDisplay.screenHeight - beam.height; i > -beam.height; i -= beam.height) {
						g2.drawRegion(beam.image, beam.frame * 46, 0, 46, beam.height, 0, beam.posX, i, 20);
			      }

			} else {
			      beam.lastFrameTick = l;
			      beam.sequence++;
			}
			break;
		case 8:
			if(l - beam.lastFrameTick < beam.showTime) {
				  g2.setColor(0xffffff);
			      // The three lines sit at posX+22 to posX+24, the middle of the 46-pixel cell.
			      g2.drawLine(beam.posX + 23, GameDisplay.screenHeight, beam.posX + 23, 0);
				  
				  g2.setColor(0x49B4FE);
				  g2.drawLine(beam.posX + 24, GameDisplay.screenHeight, beam.posX + 24, 0);
			      g2.drawLine(beam.posX + 22, GameDisplay.screenHeight, beam.posX + 22, 0);
			} else {
			      beam.lastFrameTick = l;
			      // sequence becomes 9 here, which update takes as the cue to remove the beam;
			      // paint has no case for 9 and draws nothing.
			      beam.sequence++;
			} // Last stage draws thin lines instead of the sprite strip.
			break;				
		}
   	}

	public final void update() {
		if (currentLife < startLife) {
			currentLife++;
			return;
		}
	      // The frame flips on every update, not on a timer, so its rate follows the update rate.
	      frame = (byte) (++frame % 2);
	      if(sequence > 8) {
				// Removal is by GameScene.currentIndex, so update must run while that index points
				// at this beam in GameScene.sprites.
				GameScene.sprites.removeElementAt(GameScene.currentIndex);
			}
	  }

	public final boolean hitTest(int x, int y, int w, int h) {
		// Hits count only during stages 1 to 6. Only the horizontal span is tested: it must meet
		// the column's middle, posX+12 to posX+34.
		if(currentLife >= startLife && sequence >= 1 && sequence <= 6) {
			if(x + w >= posX + 12 && x <= posX + 34) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Number of updates to wait before the beam appears.
	 */
	private int startLife;
	/**
	 * Counts updates during the delay and stops rising at startLife.
	 */
	private int currentLife;
	private short posX;
	/**
	 * Current stage: -1 until the first visible paint, 9 once finished.
	 */
	private byte sequence;
	private short showTime;
	private byte frame;
	/**
	 * Start of the current stage in milliseconds; once the stages run it comes from
	 * System.currentTimeMillis.
	 */
	private long lastFrameTick;
	private byte height;
	private Image image;
	
}
