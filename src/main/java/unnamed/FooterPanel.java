/*
 * A view that shows one centred line of text and a back icon in the bottom-right corner, and hands
 * control back to the view that created it when bit 65536 is set in ScreenManager.keyState.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FooterPanel implements GameView {
   private String hotlineText;
   private GameView parent;
   private Image backIcon;

   public FooterPanel(GameView parent) {
      this.hotlineText = "\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000";
      this.backIcon = GameUtils.loadImage("/back");
      this.parent = parent;
   }

   public final void paint(Graphics g) {
      Font font = g.getFont();
      int fontHeight = font.getHeight();
      g.setColor(5614814);
      int textWidth = font.stringWidth(this.hotlineText);
      // Centred both ways using the current font's string width and height.
      g.drawString(this.hotlineText, GameDisplay.screenWidth - textWidth >> 1, GameDisplay.screenHeight - fontHeight >> 1, 0);
      // The icon's top-left corner sits 17 px in from the right and bottom edges.
      g.drawImage(this.backIcon, GameDisplay.screenWidth - 17, GameDisplay.screenHeight - 17, 20);
   }

   // Back key returns to the previous view
   public final void update() {
      if((ScreenManager.keyState & 65536) != 0) {
         // Releases the text and icon before control goes back to parent.
         this.hotlineText = null;
         this.backIcon = null;
         ScreenManager.setScreen(this.parent);
      }

   }
}
