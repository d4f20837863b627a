/*
 * Lets the player pick a stage for one route, then starts a GameScene for that route at the chosen
 * index. The screen shows a background, a title, a two-digit stage number built from digit
 * sprites, and two arrows that blink outward every 250 ms of GameDisplay.elapsedTime. update moves
 * the selection through 0..maxStage with wrap-around, or confirms it. If the route's entry in
 * GameDisplay.twfxValues is 0, the first paint skips the picker and starts at index 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.phoenix.phoenixdances.GameView;
import com.phoenix.phoenixdances.ScreenManager;

public final class StageSelect implements GameView {
    private int route;
    /**
     * The selection ranges over 0..maxStage inclusive, so stageOrder[1] is read at maxStage + 1
     * indices.
     */
    private int maxStage = 0;
    private Image background = null;
    private Image arrowsImage;
    private Image numbersImage;
    private int selected = 0;
    private Image titleImage;
    private int tens;
    private int ones;
    private int offsetX;
    private int offsetY;
    private long lastBlink;
    private int blinkOffset;

    public StageSelect(int route, Image background) {
        this.arrowsImage = GameUtils.loadImage("/arrows");
        this.numbersImage = GameUtils.loadImage("/stageNumber");
        this.titleImage = GameUtils.loadImage("/readStage");
        this.background = background;
        this.route = route;
        this.maxStage = GameDisplay.twfxValues[route];
        // Each digit minus one gives a 14 px cell in the number sheet: a value of 23 gives tens 1
        // and ones 2, so source x 14 and 28.
        this.tens = GameScene.stageOrder[1][this.selected] / 10 - 1;
        this.ones = GameScene.stageOrder[1][this.selected] % 10 - 1;
        // The layout anchor is the horizontal center, 50 px above the bottom.
        this.offsetX = GameDisplay.screenWidth >> 1;
        this.offsetY = GameDisplay.screenHeight - 50;
    }

    @Override
    public final void paint(Graphics g) {
        // With nothing to choose, the first paint goes straight into the game.
        if (this.maxStage == 0) {
            this.background = null;
            this.arrowsImage = null;
            this.titleImage = null;
            this.numbersImage = null;
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new GameScene(this.route, 0));
            return;
        }
        // Toggles the arrow offset between 0 and 2 once more than 250 ms have passed since the
        // last toggle.
        if (GameDisplay.elapsedTime - this.lastBlink - 250L > 0) {
            this.lastBlink = GameDisplay.elapsedTime;
            if (this.blinkOffset == 0) {
                this.blinkOffset = 2;
            } else {
                this.blinkOffset = 0;
            }
        }
        g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.titleImage, this.offsetX - 14, this.offsetY - 16, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.numbersImage, 14 * this.tens, 0, 14, 16, 0, -30 + this.offsetX, 1 + this.offsetY, Graphics.TOP | Graphics.LEFT);
        // The 20 px region at x 70 comes after five 14 px digit cells and is drawn between the two
        // digits.
        g.drawRegion(this.numbersImage, 70, 0, 20, 16, 0, -30 + this.offsetX + 5 + 14, 1 + this.offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.numbersImage, ones * 14, 0, 14, 16, 0, -30 + this.offsetX + 13 + 14 + 20, 1 + this.offsetY, Graphics.TOP | Graphics.LEFT);
        // The left arrow shifts left and the right arrow shifts right by blinkOffset, so the pair
        // spreads 2 px apart while blinking.
        g.drawRegion(this.arrowsImage, 0, 0, 25, 18, 0, -30 + this.offsetX - 29 - this.blinkOffset, 1 + this.offsetY, Graphics.TOP | Graphics.LEFT);
        g.drawRegion(this.arrowsImage, 25, 0, 25, 18, 0, -30 + this.offsetX + 13 + 28 + 22 + this.blinkOffset, 1 + this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final void update() {
        // A set bit from mask 0x1010 moves back and a bit from 0x2040 moves forward; stepping back
        // from 0 wraps to maxStage, and stepping past maxStage wraps to 0.
        if ((ScreenManager.keyState & 0x1010) != 0) {
            --this.selected;
            if (this.selected < 0) {
                this.selected = this.maxStage;
            }
            this.tens = GameScene.stageOrder[1][this.selected] / 10 - 1;
            this.ones = GameScene.stageOrder[1][this.selected] % 10 - 1;
        } else if ((ScreenManager.keyState & 0x2040) != 0) {
            ++this.selected;
            if (this.selected > this.maxStage) {
                this.selected = 0;
            }
            this.tens = GameScene.stageOrder[1][this.selected] / 10 - 1;
            this.ones = GameScene.stageOrder[1][this.selected] % 10 - 1;
        } else if ((ScreenManager.keyState & 0x4000) != 0) {
            this.background = null;
            this.arrowsImage = null;
            this.titleImage = null;
            this.numbersImage = null;
            ScreenManager.setScreen(null);
            ScreenManager.setScreen(new GameScene(this.route, this.selected));
        }
        // Clears the shared key state so the same bits are not handled again on the next update.
        ScreenManager.keyState = 0;
    }
}
