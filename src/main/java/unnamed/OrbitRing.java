/*
 * Moves three nodes around a fixed center on a circle, placed 120 apart in Trig's angle units, and
 * advances the angle by one on each update. It draws only the nodes that are alive, in the order
 * left by sorting the nodes array. It has zero bounds and ignores damage, and it removes itself
 * from the shared actor list once all three nodes are dead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OrbitRing extends Scene {
    private int x1, x2, x3, y1, y2, y3;
    private int centerX;
    private int centerY;
    private int radius;
    private int angle = 0;
    private Node node1;
    private Node node2;
    private Node node3;

    /**
     * The same three nodes, refilled and re-sorted on every update so that draw uses the sorted
     * order.
     */
    private Node[] nodes = new Node[3];

    public OrbitRing(Node node1, Node node2, Node node3, int radius, int centerX, int centerY) {
        this.node1 = node1;
        this.node2 = node2;
        this.node3 = node3;
        this.radius = radius;
        this.centerX = centerX;
        this.centerY = centerY;
        // Positions the nodes and fills the nodes array before the first draw; without this, draw
        // would read null entries.
        this.update();
    }

    @Override
    public final int[] getBounds() {
        return new int[]{0, 0, 0, 0};
    }

    @Override
    public final void draw(Graphics g) {
        if (!this.nodes[0].isDead()) {
            this.nodes[0].render(g);
        }
        if (!this.nodes[1].isDead()) {
            this.nodes[1].render(g);
        }
        if (!this.nodes[2].isDead()) {
            this.nodes[2].render(g);
        }
    }

    @Override
    public final void update() {
        // The shift by 14 divides the product by 16384, so Trig values are read as fixed point
        // with 14 fraction bits. If Trig.cos(0) is 16384, a radius of 40 puts x1 at centerX + 40.
        this.x1 = this.centerX + (this.radius * Trig.cos(this.angle) >> 14);
        this.y1 = this.centerY + (this.radius * Trig.sin(this.angle) >> 14);
        this.node1.moveTo(this.x1, this.y1);
        this.x2 = this.centerX + (this.radius * Trig.cos(this.angle + 120) >> 14);
        this.y2 = this.centerY + (this.radius * Trig.sin(this.angle + 120) >> 14);
        this.node2.moveTo(this.x2, this.y2);
        this.x3 = this.centerX + (this.radius * Trig.cos(this.angle + 240) >> 14);
        this.y3 = this.centerY + (this.radius * Trig.sin(this.angle + 240) >> 14);
        this.node3.moveTo(this.x3, this.y3);
        ++this.angle;
        this.nodes[0] = this.node1;
        this.nodes[1] = this.node2;
        this.nodes[2] = this.node3;
        // Reorders the array only; node1 to node3 keep their own positions.
        MergeSort.sort(this.nodes);
        if (this.node1.isDead() && this.node2.isDead() && this.node3.isDead()) {
            this.dead = true;
            // Removes the entry at GameScene.currentIndex from the shared actor list.
            GameScene.actors.removeElementAt(GameScene.currentIndex);
        }
    }

    @Override
    public final int getCenterX() {
        return this.centerX;
    }

    @Override
    public final int getCenterY() {
        return this.centerY;
    }

    @Override
    public final void takeDamage(int damage) {
    }
}
