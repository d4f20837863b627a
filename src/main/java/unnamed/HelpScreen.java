/*
 * Shows a fixed page of help text with a back icon and returns to the screen that opened it. paint
 * draws ten lines stacked around the vertical center of the screen each frame. update polls the
 * shared key state, and when bit 0x10000 is set it drops its text and image and hands control back
 * to the parent. The screen is not meant to be painted again after that.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;

public final class HelpScreen implements GameView {
    /**
     * Ten display lines, drawn in array order from top to bottom.
     */
    private String[] lines = new String[]{"\u6309\u65b9\u5411\u952e\u6216", "2 4 6 8\u952e", "\u63a7\u5236\u89d2\u8272\u79fb\u52a8", "\u6309\u4f4fok\u952e\u6216\u80055\u952e", "\u53d1\u52a8\u5927\u62db", "* 0 # \u952e",
            "\u4f7f\u7528\u6280\u80fd", "\u8fdb\u5165\u5230\u6e38\u620f\u79d8\u7c4d", "\u53ef\u4ee5\u63d0\u9ad8\u60a8\u7684\u6218\u6597\u529b", "\u8ba9\u6e38\u620f\u66f4\u52a0\u8f7b\u677e"};
    private GameView parent;
    private Image backImage;

    public HelpScreen(GameView parent) {
        // Loaded once per instance and drawn on every paint.
        this.backImage = GameUtils.loadImage("/back");
        this.parent = parent;
    }

    @Override
    public final void paint(Graphics g) {
        int centerY = GameDisplay.screenHeight >> 1;
        int centerX = GameDisplay.screenWidth >> 1;
        g.setColor(5614814);
        Font font = g.getFont();
        int lineHeight = g.getFont().getHeight();

        // Centers each line on its own measured width.
        for (int i = 0; i < this.lines.length; ++i) {
            int textWidth = font.stringWidth(this.lines[i]);
            g.drawString(this.lines[i], centerX - (textWidth >> 1), centerY - (5 - i) * lineHeight, 0);
        }
        // The icon's top-left corner sits 17 px in from the right and bottom edges.
        g.drawImage(this.backImage, GameDisplay.screenWidth - 17, GameDisplay.screenHeight - 17, Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final void update() {
        if ((ScreenManager.keyState & 0x10000) != 0) {
            // Drops the references before leaving, because this screen is not shown again.
            this.lines = null;
            this.backImage = null;
            // Switches to null first and only then to the parent view.
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(this.parent);
        }
    }
}
