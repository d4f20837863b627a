/*
 * Shows the title menu. paint draws the background, the label of the selected entry and two
 * arrows that blink outward. update moves the selection across six entries with wrap-around,
 * and on confirm either swaps in another screen through ScreenManager or shuts down the canvas and
 * exits.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.MainMidlet;
import com.phoenix.phoenixdances.ScreenManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements GameView {
   private int maxIndex = 5;
   private Image backgroundImage = null;
   private Image menuImage = GameUtils.loadImage("/menu");
   private Image arrowsImage = GameUtils.loadImage("/arrows");
   private int selectedIndex = 0;
   private int arrowOffset = 0;
   private long lastBlinkTime;

   public MainMenu() {
      this.backgroundImage = GameUtils.loadImage("/start");
   }

   public final void paint(Graphics g) {
      // Every 250 time units the arrows shift between offset 0 and 2, pulsing outward from the
      // label.
      if (GameDisplay.elapsedTime - this.lastBlinkTime - 250L > 0L) {
         this.lastBlinkTime = GameDisplay.elapsedTime;
         if (this.arrowOffset == 0) {
            this.arrowOffset = 2;
         } else {
            this.arrowOffset = 0;
         }
      }

      g.drawImage(this.backgroundImage, 0, 0, 20);
      // The menu image is a vertical strip of 19-pixel-high labels, one per entry. The selected
      // label is cut out by selectedIndex and centred 38 pixels above the bottom.
      g.drawRegion(this.menuImage, 0, this.selectedIndex * 19, 74, 19, 0, GameDisplay.screenWidth - 74 >> 1, GameDisplay.screenHeight - 38, 20);
      g.drawRegion(this.arrowsImage, 0, 0, 25, 18, 0, (GameDisplay.screenWidth - 74 >> 1) - 25 - this.arrowOffset, GameDisplay.screenHeight - 38 + 1, 20);
      g.drawRegion(this.arrowsImage, 25, 0, 25, 18, 0, (GameDisplay.screenWidth + 74 >> 1) + this.arrowOffset, GameDisplay.screenHeight - 38 + 1, 20);
   }

   public final void update() {
      // Tests bit masks on ScreenManager.keyState. The first mask moves the selection back,
      // wrapping to maxIndex; the second moves it forward, wrapping to 0; the third confirms.
      if ((ScreenManager.keyState & 4112) != 0) {
         --this.selectedIndex;
         if (this.selectedIndex < 0) {
            this.selectedIndex = this.maxIndex;
         }
      } else if ((ScreenManager.keyState & 8256) != 0) {
         ++this.selectedIndex;
         if (this.selectedIndex > this.maxIndex) {
            this.selectedIndex = 0;
         }
      } else if ((ScreenManager.keyState & 16384) != 0) {
         switch(this.selectedIndex) {
         case 0:
            // Every switch clears the current screen first. Only starting a game drops the menu
            // images; the other screens receive this menu.
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new GameScene());
            this.menuImage = null;
            this.arrowsImage = null;
            this.backgroundImage = null;
            break;
         case 1:
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new RankScreen(this));
            break;
         case 2:
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new HelpScreen(this));
            break;
         case 3:
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new MusicPromptScreen(this));
            break;
         case 4:
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new FooterPanel(this));
            break;
         case 5:
            MainMidlet.getCanvasInstance().shutdown();
            MainMidlet.exitApp();
         }
      }

      // The key state is cleared after every call, so a held key acts only once per press event.
      ScreenManager.keyState = 0;
   }
}
