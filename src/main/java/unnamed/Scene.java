package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene extends Enemy {
    protected int width, height;
    protected boolean active;
    /**
     * Position of the boss; Enemy's range and speed stay unused here.
     */
    protected short x, y;

    /**
     * Every Scene subclass starts with kind 4.
     */
    protected Scene() {
        kind = 4;
    }

    public abstract void draw(Graphics g);

    public abstract void update();

    /**
     * Return the stored size fields. Subclasses must set width and height themselves.
     */
    public final int getWidth2() {
        return this.width;
    }

    public final int getHeight2() {
        return this.height;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public final void setX(int x) {
        this.x = (short) x;
    }

    public final void setY(int y) {
        this.y = (short) y;
    }

    public final int getRange() {
        return this.x;
    }

    public final int getSpeed() {
        return this.y;
    }

    /**
     * The size on screen: height holds the horizontal extent and width the vertical one.
     */
    public int getWidth() {
        return this.height;
    }

    public int getHeight() {
        return this.width;
    }
}
