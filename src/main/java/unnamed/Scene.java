package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene extends Actor {
    protected int width, height;
    protected boolean active;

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
}
