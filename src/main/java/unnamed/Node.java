/*
 * An enemy with a two-frame animated part over a fixed body. It fires a volley of bullets into
 * GameScene.shots at randomised intervals. When its health drops below zero it spawns five
 * explosions, passes them to its GameScene and leaves GameScene.actors. x and y act as its centre:
 * drawing, bounds and the volley origin are placed relative to them, and compareTo orders nodes by
 * y.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Node extends Scene {

    public Node(GameScene stage, Image sprite, int maxHp) {
        image = null;
        frame = 0;
        frameInterval = 250;
        attackInterval = 2000;
        this.stage = stage;
        image = sprite;
        // health and maxHealth start equal; takeDamage lowers only health.
        health = maxHealth = (short) maxHp;
        height = 95;
        width = 109;
        lastFrameTick = GameDisplay.elapsedTime;
        tier = 3;
        scoreValue = 25;
    }

    public final void render(Graphics g) {
        // The animated part switches every 250 ms of GameDisplay.elapsedTime.
        if (GameDisplay.elapsedTime - lastFrameTick - frameInterval > 0L) {
            lastFrameTick = GameDisplay.elapsedTime;
            frame = (byte) (++frame % 2);
        }
        if (frame == 0) {
            // Both frames are 110 by 54 cells stacked in the strip at x 95, at y 0 and 54, drawn 7
            // pixels left of and 11 above the body.
            g.drawRegion(image, 95, 0, 110, 54, 0, (x - (height >> 1)) - 7, (y - (width >> 1)) - 11, 20);
        } else {
            g.drawRegion(image, 95, 54, 110, 54, 0, (x - (height >> 1)) - 7, (y - (width >> 1)) - 11, 20);
        }
        // The body is the strip's left part, using height (95) as region width and width (109) as
        // region height, placed so its centre lies at x, y.
        g.drawRegion(image, 0, 0, height, width, 0, x - (height >> 1), y - (width >> 1), 20);
    }

    public final void draw(Graphics g) {
    }

    // Fires a fan of seven shots and one extra shot at the aim angle.
    public final void update() {
        // lastAttackTick starts at 0, so the first volley fires on the first update once
        // elapsedTime exceeds 2000.
        if (GameDisplay.elapsedTime - lastAttackTick - attackInterval > 0L) {
            // The seven fan shots spread from 45 to 135 in steps of 15 around 90. They all start a
            // quarter of 95 right of x and 10 below y.
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 90, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 105, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 75, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 120, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 60, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 135, 4 + GameDisplay.addThreeToByte(tier)));
            GameScene.shots.addElement(new Bullet(x + (height >> 2), y + 10, 45, 4 + GameDisplay.addThreeToByte(tier)));
            // The eighth shot takes the inherited posX and posY as arguments and uses
            // GameDisplay.addThreeToValue rather than addThreeToByte.
            GameScene.shots.addElement(new Bullet(x + 5, y + 40, posX, posY, 4 + GameDisplay.addThreeToValue(tier), (byte) 1));
            // Setting the last tick into the future stretches the gap to 2000 ms plus the random
            // extra from GameUtils.random(500).
            lastAttackTick = GameDisplay.elapsedTime + GameUtils.random(500);
        }
    }

    public final void moveTo(int posX, int posY) {
        x = (short) posX;
        y = (short) posY;
    }

    // Hit box as {left, top, width, height}.
    public final int[] getBounds() {
        int arr[];
        (arr = new int[4])[0] = x - 24;
        arr[1] = y - 49;
        arr[2] = 40;
        arr[3] = 50;
        return arr;
    }

    public final void takeDamage(int dmg) {
        health -= dmg;
        // Death needs health below zero, so reaching exactly 0 leaves the node alive; the dead
        // flag stops a second lethal hit from spawning the explosions again.
        if (health < 0 && !dead) {
            dead = true;
            Vector explosions = new Vector();
            // Five explosions go left, right, centre, top and bottom, 35 pixels from a point
            // offset by half the body size. The centre one's random argument ranges up to 10, the
            // others up to 30.
            EffectSprite eff = new EffectSprite(x + (height >> 1) - 35, y + (width >> 1), GameUtils.random(30));
            explosions.addElement(eff);
            GameScene.sprites.addElement(eff);
            eff = new EffectSprite(x + (height >> 1) + 35, y + (width >> 1), GameUtils.random(30));
            explosions.addElement(eff);
            GameScene.sprites.addElement(eff);
            eff = new EffectSprite(x + (height >> 1), y + (width >> 1), GameUtils.random(10));
            explosions.addElement(eff);
            GameScene.sprites.addElement(eff);
            eff = new EffectSprite(x + (height >> 1), (y + (width >> 1)) - 35, GameUtils.random(30));
            explosions.addElement(eff);
            GameScene.sprites.addElement(eff);
            eff = new EffectSprite(x + (height >> 1), y + (width >> 1) + 35, GameUtils.random(30));
            explosions.addElement(eff);
            GameScene.sprites.addElement(eff);
            // Each explosion is in both GameScene.sprites and the list handed to the stage.
            stage.setEnemies(explosions, true);
            GameScene.actors.removeElement(this);
        }
    }

    public final int compareTo(Object first) {
        // A non-Node argument fails the cast with ClassCastException; the result is negative when
        // this node has the smaller y.
        Node other = (Node) first;
        return y - other.getY();
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Same as getX, because render already treats x as the centre.
     */
    public final int getCenterX() {
        return x;
    }

    public final int getCenterY() {
        return y;
    }

    private byte tier;

    private Image image;
    private byte frame;
    private long lastFrameTick;
    private long lastAttackTick;
    private int frameInterval;
    private int attackInterval;
    private GameScene stage;
}
