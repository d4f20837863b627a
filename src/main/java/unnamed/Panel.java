/*
 * Screen view that can also test whether a rectangle x, y, w, h hits it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import com.phoenix.phoenixdances.GameView;

public abstract class Panel implements GameView {
    public abstract void paint(Graphics g);

    public abstract void update();

    public abstract boolean hitTest(int x, int y, int w, int h);
}
