/*
 * Drives a heavy enemy through three phases held in the inherited kind field. It descends to a
 * quarter of the screen height and fires one fan of Bullets, then fires timed two-column bursts,
 * then descends off the bottom and removes itself from GameScene.actors. Tier sets the bullet type
 * value kept in kind3 and how many bullets and bursts each phase fires. range is the centre x and
 * speed the centre y, read by draw, getBounds and the centre getters; the image is loaded once
 * into static fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Enemy that fires bullet spreads and bursts, then leaves the screen
public final class Gunner extends Enemy {
    public static Image image = null;
    public static int imageWidth = 0;
    public static int imageHeight = 0;
    /**
     * elapsedTime of the last spread or burst; the next burst is timed from it.
     */
    private long spawnTime;
    /**
     * Gap in elapsedTime units required after the spread and between bursts.
     */
    private int delay = 1000;
    private byte kind3; // bullet type passed to Bullet: 4 or 6
    private byte tier; // 3 and above fires more bullets
    /**
     * Pixels moved down per update in phases 0 and 2.
     */
    private byte moveStep = 3;
    private byte burstCount = 0;

    public static void loadImages() {
        if (image == null) {
            image = GameUtils.loadImage("/general");
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
        }
    }

    /**
     * Health is 180 plus 40 every three stages, for example 260 at stage 6; tier 3 and up fires
     * bullet type 6, lower tiers type 4.
     */
    public Gunner(int x, int y, int tier) {
        range = (short) x;
        speed = (short) y;
        this.tier = (byte) tier;
        kind3 = tier > 2 ? (byte) 6 : (byte) 4;
        setMaxHealth(180 + (GameScene.stageIndex / 3) * 40);
        loadImages();
    }

    public final void draw(Graphics g) {
        g.drawImage(image, range, speed, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void update() {
        Gunner s = this;
        switch (kind) {
            case 0: // move down, then fire a spread
                s.speed += s.moveStep;
                // Tiers below 3 fire five bullets with third arguments from 60 to 120 in steps of
                // 15; higher tiers add 45 and 135, for seven.
                if (s.speed > (GameDisplay.screenHeight >> 2)) {
                    byte gt = s.kind3;
                    if (s.tier < 3) {
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 120, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 90, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 105, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 75, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 60, gt));
                    } else {
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 120, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 90, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 105, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 75, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 60, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 45, gt));
                        GameScene.shots.addElement(new Bullet(s.range, s.speed, 135, gt));
                    }
                    // Starting the clock here makes the first burst wait a full delay after the
                    // spread.
                    s.spawnTime = GameDisplay.elapsedTime;
                    s.kind++;
                }
                break;
            case 1: // fire bursts
                // Tiers below 3 fire 2 bursts of 8, higher tiers 3 bursts of 10; once the count is
                // reached, the next update only advances kind, with no movement that frame.
                if (s.tier < 3) {
                    if (s.burstCount < 2) {
                        // Example: a spread at 5000 allows the first burst on the first update
                        // after 6000, and the next one 1000 after that update's time.
                        if ((GameDisplay.elapsedTime - s.spawnTime) - s.delay > 0L) {
                            // Each burst has two columns, 5 right and 10 left of centre; each
                            // column holds one bullet without a fifth argument plus ones with 15,
                            // 30 and 45, and also 60 at high tier.
                            GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3));
                            GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 15));
                            GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 30));
                            GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 45));
                            GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3));
                            GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 15));
                            GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 30));
                            GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 45));
                            s.spawnTime = GameDisplay.elapsedTime;
                            s.burstCount++;
                        }
                    } else {
                        s.kind++;
                    }
                } else if (s.burstCount < 3) {
                    if ((GameDisplay.elapsedTime - s.spawnTime) - s.delay > 0L) {
                        GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3));
                        GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 15));
                        GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 30));
                        GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 45));
                        GameScene.shots.addElement(new Bullet(s.range + 5, s.speed, 90, s.kind3, 60));
                        GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3));
                        GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 15));
                        GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 30));
                        GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 45));
                        GameScene.shots.addElement(new Bullet(s.range - 10, s.speed, 90, s.kind3, 60));
                        s.spawnTime = GameDisplay.elapsedTime;
                        s.burstCount++;
                    }
                } else {
                    s.kind++;
                }
                break;
            case 2: // move down off the screen
                s.speed += s.moveStep;
                // y above the height plus half the image means the top edge has passed the bottom;
                // removal relies on currentIndex being this Gunner's slot.
                if (s.speed > GameDisplay.screenHeight + (imageHeight >> 1))
                    GameScene.actors.removeElementAt(GameScene.currentIndex);
                break;
        }
    }

    public final int[] getBounds() {
        // Returns {left, top, width, height} of the image centred on (range, speed).
        return new int[] { range - (imageWidth >> 1), speed - (imageHeight >> 1), imageWidth, imageHeight };
    }

    public final int getCenterX() { return range; }
    public final int getCenterY() { return speed; }
}
