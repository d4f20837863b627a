/*
 * An enemy that moves to mid-screen, fires rings of bullets, then leaves; every instance draws
 * from one shared two-frame sprite sheet. The inherited range and speed fields hold its x and y,
 * and update reads the inherited kind as its phase: 0 is entry, 1 is firing, 2 is exit. type
 * chooses the path: 1 and 2 enter upward and leave diagonally, while 3 and 4 enter downward and
 * leave upward. type and mode together set the step size and bullet pattern in the constructor.
 * Bullets are added to GameScene.shots, and an exiting siren removes itself from GameScene.actors
 * at GameScene.currentIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Siren extends Enemy {
    /**
     * Static and shared by all sirens. frameWidth is half the sheet's width because the sheet
     * holds two frames side by side.
     */
    public static Image sheet = null;
    public static int frameWidth = 0;
    public static int frameHeight = 0;

    private byte step;
    private byte shotType;
    private byte mode;
    private byte type;
    private int angle = 0;


    public static void loadSheet() {
        // Loads only while sheet is null, so later sirens reuse the first image.
        if (sheet == null) {
            sheet = GameUtils.loadImage("/syren");
            frameWidth = sheet.getWidth() >> 1;
            frameHeight = sheet.getHeight();
        }
    }

    public Siren(int x, int y, int type, int mode) {
        // x is kept in range and y in speed.
        this.range = (short) x;
        this.speed = (short) y;
        this.type = (byte) type;
        this.mode = (byte) mode;
        // For types 1 and 2, shotType is 3 and step is 8 in modes 1 and 3 or 4 in modes 2 and 4.
        // For types 3 and 4, step is 4 in modes 1 and 2 or 6 in modes 3 and 4, and shotType is 6
        // only in mode 2. Any other type or mode leaves both at 0.
        switch (type) {
            case 1:
            case 2:
                this.shotType = 3;
                switch (mode) {
                    case 1:
                        this.step = 8;
                        break;
                    case 2:
                        this.step = 4;
                        break;
                    case 3:
                        this.step = 8;
                        break;
                    case 4:
                        this.step = 4;
                }
                break;
            case 3:
            case 4:
                switch (mode) {
                    case 1:
                        this.step = 4;
                        this.shotType = 4;
                        break;
                    case 2:
                        this.step = 4;
                        this.shotType = 6;
                        break;
                    case 3:
                        this.step = 6;
                        this.shotType = 4;
                        break;
                    case 4:
                        this.step = 6;
                        this.shotType = 4;
                }
                break;
        }
        // Health grows by 30 every three stages: stageIndex 7 gives 7 / 3 = 2, so 160.
        this.setMaxHealth(100 + GameScene.stageIndex / 3 * 30);
        loadSheet();
    }

    @Override
    public final void draw(Graphics g) {
        // The source x selects a frame, and the frame is drawn centered on (range, speed).
        g.drawRegion(sheet, frameWidth * GameUtils.frameIndex(2), 0, frameWidth, frameHeight, 0, this.range, this.speed, Graphics.HCENTER | Graphics.VCENTER);
    }

    @Override
    public final void update() {
        switch (this.type) {
            case 1:
            case 2:
                switch (this.kind) {
                    case 0:
                        // Rises by step each update and enters phase 1 once y is above half the
                        // screen height. On a 320 px screen that means y below 160.
                        this.speed -= this.step;
                        if (this.speed < GameDisplay.screenHeight >> 1) {
                            ++this.kind;
                            return;
                        }
                        break;
                    case 1:
                        // Types 1 and 2 fire one bullet per update from x + 5. Mode 1 fires 8
                        // bullets, 45 apart, up to 360. Mode 2 fires 16 bullets, up to 720. Modes
                        // 3 and 4 step by 30, giving 12 and 24 bullets.
                        if (this.mode == 1) {
                            if (this.angle < 360) {
                                GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                                this.angle += 45;
                                return;
                            }
                            ++this.kind;
                            return;
                        }
                        if (this.mode == 2) {
                            if (this.angle < 720) {
                                GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                                this.angle += 45;
                                return;
                            }
                            ++this.kind;
                            return;
                        }
                        if (this.mode == 3) {
                            if (this.angle < 360) {
                                GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                                this.angle += 30;
                                return;
                            }
                            ++this.kind;
                            return;
                        }
                        if (this.mode == 4) {
                            if (this.angle < 720) {
                                GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                                this.angle += 30;
                                return;
                            }
                            ++this.kind;
                            return;
                        }
                        break;
                    case 2:
                        // Type 1 leaves up and to the right, type 2 up and to the left.
                        if (this.type == 1) {
                            this.speed -= this.step;
                            this.range += this.step;
                        } else {
                            this.speed -= this.step;
                            this.range -= this.step;
                        }
                        // The expression parses as (-frameWidth) >> 1, so a 30 px frame is removed
                        // once y drops below -15.
                        if (this.speed < -frameWidth >> 1) {
                            GameScene.actors.removeElementAt(GameScene.currentIndex);
                        }
                        break;
                }
                break;
            case 3:
            case 4:
                switch (this.kind) {
                    case 0:
                        // Types 3 and 4 move down until y passes half the screen height.
                        this.speed += this.step;
                        if (this.speed > GameDisplay.screenHeight >> 1) {
                            ++this.kind;
                            return;
                        }
                        break;
                    case 1:
                        // Here a whole ring of 12 bullets, 30 apart, is fired in a single update.
                        // Modes 1 and 2 stop after this ring.
                        if (this.mode < 3) {
                            while (this.angle < 360) {
                                GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                                this.angle += 30;
                            }
                            ++this.kind;
                            return;
                        }
                        while (this.angle < 360) {
                            GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle, this.shotType));
                            this.angle += 30;
                        }
                        // Resets the angle so the second ring of 12 starts again from 0. That ring
                        // is offset by 15 to fall between the first ring's bullets and uses
                        // Bullet's five-argument constructor.
                        this.angle = 0;
                        while (this.angle < 360) {
                            GameScene.shots.addElement(new Bullet(this.range + 5, this.speed, this.angle + 15, this.shotType, 10));
                            this.angle += 30;
                        }
                        ++this.kind;
                        return;
                    case 2:
                        // Leaves upward and is removed once y is below (-frameHeight) >> 1.
                        this.speed -= this.step;
                        if (this.speed < -frameHeight >> 1) {
                            GameScene.actors.removeElementAt(GameScene.currentIndex);
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public final int[] getBounds() {
        // A box one frame in size centered on (range, speed), matching where draw places the
        // sprite.
        return new int[]{this.range - (frameWidth >> 1), this.speed - (frameHeight >> 1), frameWidth, frameHeight};
    }

    @Override
    public final int getCenterX() {
        return this.range + (frameWidth >> 1);
    }

    @Override
    public final int getCenterY() {
        return this.speed + (frameHeight >> 1);
    }
}
