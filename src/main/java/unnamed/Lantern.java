/*
 * A sprite that, after a delay counted in updates, rises 20 pixels per update while cycling six
 * 37-pixel-wide frames every 250 ms. It removes itself from GameScene.sprites once fully above the
 * screen. hitTest uses a fixed 37 by 83 box at its position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Lantern extends Panel {

    public Lantern(int x, int y, int lifeTime) {
        this(x, lifeTime);
        // Replaces the bottom-of-screen start set by the private constructor.
        posY = (short) y;
    }

    private Lantern(int x, int lifeTime) {
        height = 83;
        frame = 0;
        posX = (short) x;
        posY = (short) (GameDisplay.screenHeight - height);
        startLife = (short) lifeTime;
        lastFrameTick = GameDisplay.elapsedTime;
        // The strip is kept, as a change of hero releases GameDisplay.soundExplodeImage.
        image = GameDisplay.soundExplodeImage;
    }

    public final void paint(Graphics g) {
        if (currentLife < startLife) {
            return;
        }
        g.drawRegion(image, frame * 37, 0, 37, height, 0, posX, posY, 20);
    }

    public final void update() {
        if (currentLife < startLife) {
            currentLife++;
            return;
        }
        posY -= 20;
        // A frame advances only once more than 250 ms of GameDisplay.elapsedTime have passed since
        // the last one.
        if (GameDisplay.elapsedTime - lastFrameTick - 250L > 0L) {
            lastFrameTick = GameDisplay.elapsedTime;
            frame = (byte) (++frame % 6);
        }
        // With height 83, removal comes once posY is below -83, when the whole frame is above the
        // top edge.
        if (posY < -height) {
            // Removal uses GameScene.currentIndex, so update must run while that index points at
            // this sprite.
            GameScene.sprites.removeElementAt(GameScene.currentIndex);
        }
    }

    public final boolean hitTest(int x, int y, int w, int h) {
        if (x + w >= posX && x <= posX + 37 && y + h >= posY && y <= posY + 83) {
            return true;
        }
        return false;
    }

    private short startLife;
    private short currentLife;
    private short posX;
    private short posY;
    private byte frame;
    private byte height;
    private long lastFrameTick;
    private Image image;
}
