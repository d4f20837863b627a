/*
 * Moves a two-frame flying enemy along one of four paths chosen by type. It fires Bullets into
 * GameScene.shots at set points and removes itself from GameScene.actors once it is off screen.
 * The constructor fixes speed and bullet power from type and tier, and for the dive path it
 * precomputes a fixed-point direction. update then advances the animation and position once per
 * call, using the inherited kind field as the phase counter. range holds the centre x and speed
 * the centre y, which draw, getBounds and the centre getters all read; the sprite sheet lives in
 * static fields shared by every Bat.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-frame flying enemy. type picks the flight path and kind tracks its phase within that path.
 */
public final class Bat extends Enemy {
    public static Image image = null;
    public static int frameWidth = 0;
    public static int frameHeight = 0;
    /**
     * Index of the frame drawn, 0 or 1; update toggles it.
     */
    private byte frame = 0;
    private byte type;      // movement type: 1=straight down, 2/3=curve from left/right, 4=dive toward bottom center
    private byte tier;   // firing variant
    /**
     * Paths 1–3 add it to y, some phases scaled by shifts; the dive adds it to progress instead.
     */
    private byte speed3;     // movement speed
    private byte power;      // passed to spawned bullets
    /**
     * Value of elapsedTime that must be passed by more than 150 before the next frame flip.
     */
    private long nextFlipTime;
    private short startX, startY; // start point of the dive
    /**
     * Distance travelled along the dive direction; the position is start plus progress times dir,
     * shifted right by 14.
     */
    private short progress;
    /**
     * 16384 stands for 1.0, so a dive straight down with an exact distance has dirX 0 and dirY
     * 16384.
     */
    private int dirX, dirY;      // dive direction, 14-bit fixed point
    
    /**
     * Loads only on the first call; frameWidth is half the image width because the sheet holds two
     * frames side by side.
     */
    public static void loadImages() {
        if (image == null) {
            image = GameUtils.loadImage("/bat");
            frameWidth = image.getWidth() >> 1;
            frameHeight = image.getHeight();
        }
    }
    
    /**
     * x and y set the starting centre, type the path and w the tier; for paths 1–3, tiers outside
     * 1–4 leave speed3 and power at 0.
     */
    public Bat(int x, int y, int type, int w) {
        this.range = (short) x;
        this.speed = (short) y;
        this.type = (byte) type;
        this.tier = (byte) w;
        switch (type) {
            case 1: // straight down
                switch (w) {
                    case 1:
                        speed3 = 3; power = 3;
                        break;
                    case 2:
                        speed3 = 4; power = 3;
                        break;
                    case 3:
                        speed3 = 3; power = 2;
                        break;
                    case 4:
                        speed3 = 3; power = 3;
                        break;
                }
                break;
            case 2:
            case 3: // left/right
                switch (w) {
                    case 1:
                        speed3 = 3; power = 3;
                        break;
                    case 2:
                        speed3 = 3; power = 3;
                        break;
                    case 3:
                        speed3 = 3; power = 2;
                        break;
                    case 4:
                        speed3 = 3; power = 3;
                        break;
                }
                break;
            case 4: // dive toward bottom center
                speed3 = 15; power = 18;
                startX = (short) x; startY = (short) y;
                {
                    // Vector from the start point to the bottom centre; for example, start (40, 0)
                    // on a 240×320 screen gives dx 80 and dy 320.
                    int dx = (GameDisplay.screenWidth >> 1) - range;
                    int dy = GameDisplay.screenHeight - speed;
                    // Both being zero would give a zero direction, so 1,1 turns it into a
                    // diagonal.
                    if (dx == 0 && dx == dy) { dx = 1; dy = 1; }
                    int dist;
                    // A zero length is replaced by 1 so the divisions below cannot divide by zero.
                    if ((dist = Trig.sqrt(dx * dx + dy * dy)) == 0) dist = 1;
                    // Shifting left by 14 before dividing by the length keeps 14 fractional bits
                    // of a unit vector.
                    dirX = (dx << 14) / dist;
                    dirY = (dy << 14) / dist;
                }
                break;
        }
        // Health rises by 10 every three stages: stages 0–2 give 30, stage 7 gives 50.
        setMaxHealth(30 + (GameScene.stageIndex / 3) * 10);
        loadImages();
    }
    
    public final void draw(Graphics g) {
        g.drawRegion(image, frameWidth * frame, 0, frameWidth, frameHeight, 0, range, speed, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    public final void update() {
        // The gap between flips is therefore 150 plus the GameUtils.random(50) jitter added here.
        if ((GameDisplay.elapsedTime - nextFlipTime) - 150L > 0L) {
            nextFlipTime = GameDisplay.elapsedTime + GameUtils.random(50);
            frame = (byte) (++frame % 2);
        }
        Bat s = this;
        switch (type) {
            case 1: {
                Bat b = s;
                // Phase 0 descends to the quarter line and fires once; phase 1 keeps descending
                // until fully below the bottom edge.
                switch (s.kind) {
                    case 0:
                        b.speed += b.speed3;
                        if (b.speed > GameDisplay.screenHeight >> 2) {
                            b.kind++;
                            // Tiers 1 and 2 fire one Bullet built with posX and posY; tiers 3 and
                            // 4 fire three, with third arguments 90, 105 and 75.
                            if (b.tier < 3) {
                                GameScene.shots.addElement(new Bullet(b.range, b.speed, b.posX, b.posY, b.power, (byte) 1));
                                return;
                            }
                            if (b.tier > 2) {
                                GameScene.shots.addElement(new Bullet(b.range, b.speed, 90, b.power));
                                GameScene.shots.addElement(new Bullet(b.range, b.speed, 105, b.power));
                                GameScene.shots.addElement(new Bullet(b.range, b.speed, 75, b.power));
                            }
                        }
                        break;
                    case 1:
                        b.speed += b.speed3;
                        if (b.speed > GameDisplay.screenHeight + frameHeight) {
                            // Removes the slot at GameScene.currentIndex, so update must run while
                            // that index points at this Bat.
                            GameScene.actors.removeElementAt(GameScene.currentIndex);
                        }
                        break;
                }
                break;
            }
            case 2:
            case 3: {
                Bat b = s;
                // y drives this path and x is computed from y after the switch. Phase 0 drops at
                // 4×speed3 to the quarter line, phase 1 slows to 2× and then 1× until three
                // quarters down, and phase 2 climbs back through the same bands in reverse.
                switch (s.kind) {
                    case 0:
                        b.speed += b.speed3 << 2;
                        if (b.speed > GameDisplay.screenHeight >> 2) {
                            b.kind++;
                            GameScene.shots.addElement(new Bullet(b.range, b.speed, b.posX, b.posY, b.power, (byte) 1));
                        }
                        break;
                    case 1:
                        if (b.speed > GameDisplay.screenHeight >> 2 && b.speed < GameDisplay.screenHeight >> 1) {
                            b.speed += b.speed3 << 1;
                        } else if (b.speed >= GameDisplay.screenHeight >> 1) {
                            b.speed += b.speed3;
                        }
                        if (b.speed > (GameDisplay.screenHeight >> 2) * 3) {
                            b.kind++;
                            if (b.tier > 2) {
                                GameScene.shots.addElement(new Bullet(b.range, b.speed, b.posX, b.posY, b.power, (byte) 1));
                            }
                        }
                        break;
                    case 2:
                        if (b.speed <= GameDisplay.screenHeight >> 2) {
                            b.speed -= b.speed3 << 2;
                            // Returning here skips the x computation for a Bat already taken out
                            // of actors.
                            if (b.speed < -frameHeight) {
                                GameScene.actors.removeElementAt(GameScene.currentIndex);
                                return;
                            }
                        } else if (b.speed > GameDisplay.screenHeight >> 2 && b.speed < GameDisplay.screenHeight >> 1) {
                            b.speed -= b.speed3 << 1;
                        } else if (b.speed >= GameDisplay.screenHeight >> 1) {
                            b.speed -= b.speed3;
                        }
                        // This value is overwritten right after the switch, so only the
                        // computation below takes effect.
                        b.range = (short) ((b.speed * GameDisplay.screenWidth << 1) / 3 / GameDisplay.screenHeight);
                        break;
                }
                // x is two thirds of the width scaled by y over the height: on a 240×320 screen
                // with y 160, 160*240*2/3/320 = 80.
                b.range = (short) ((b.speed * GameDisplay.screenWidth << 1) / 3 / GameDisplay.screenHeight);
                // Type 3 mirrors the curve so it enters from the right edge.
                if (b.type == 3) {
                    b.range = (short) (GameDisplay.screenWidth - b.range);
                }
                // The climb mirrors the curve again so the bat leaves on the opposite side; at y =
                // 3/4 height both forms give half the width, so the turn has no jump.
                if (b.kind > 1) {
                    b.range = (short) (GameDisplay.screenWidth - b.range);
                }
                break;
            }
            case 4: {
                Bat b = s;
                // Position is rebuilt from the start point each update rather than accumulated, so
                // rounding never adds up.
                s.progress += b.speed3;
                b.range = (short) (b.startX + ((b.progress * b.dirX) >> 14));
                b.speed = (short) (b.startY + ((b.progress * b.dirY) >> 14));
                // Fires once near the bottom; setting kind to 1 blocks any repeat, and tier 1
                // never fires.
                if (b.speed >= GameDisplay.screenHeight - frameHeight && b.kind == 0 && b.tier > 1) {
                    b.kind = 1;
                    GameScene.shots.addElement(new Bullet(b.range, b.speed, b.posX, b.posY, b.power, (byte) 1));
                }
                if (b.speed > GameDisplay.screenHeight + frameHeight) {
                    GameScene.actors.removeElementAt(GameScene.currentIndex);
                }
                break;
            }
        }
    }
    
    public final int[] getBounds() {
        // Returns {left, top, width, height} of the frame centred on (range, speed).
        return new int[] { range - (frameWidth >> 1), speed - (frameHeight >> 1), frameWidth, frameHeight };
    }
    
    public final int getCenterX() { return range; }
    public final int getCenterY() { return speed; }
}
