/*
 * Runs a three-boss sequence. It starts a BossTank, and each time the tracked boss reports
 * isDead() it leaves a ball image at that boss's centre and brings in the next boss: Boss,
 * then PixyEnemy, and after the third it stops. Each new boss slides down from above the screen.
 * The tracked sprite is flagged active while it slides and inactive once it rests, and BossTank
 * only fights while that flag is clear. The spawner has no hitbox or centre of its own, and it
 * becomes dead once the last ball has left the top of the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Spawner extends Scene {
   private Scene sprite;
   private Image ballImage;
   private int ballX;
   private int ballY;
   private boolean falling;
   private boolean entering;
   private int targetY;
   /**
    * Counts finished bosses: 1 after BossTank, 2 after Boss, 3 after PixyEnemy.
    */
   private byte stage;
   private GameScene world;
   /**
    * Cleared at stage 3, so the last sprite, which stays finished, cannot advance the stage again
    * on later updates.
    */
   private boolean stageActive;

   public Spawner(GameScene world) {
      this.sprite = null;
      this.ballImage = null;
      this.falling = false;
      this.entering = true;
      this.stage = 0;
      this.stageActive = true;
      this.world = world;
      this.sprite = new BossTank(world);
      this.sprite.setY(-this.sprite.getWidth2());
      this.sprite.setX(GameDisplay.screenWidth - this.sprite.getHeight2() >> 1);
      this.targetY = 1;
      this.sprite.setActive(true);
      this.entering = true;
      GameScene.actors.addElement(this.sprite);
   }

   /**
    * No hit area: all four values are zero.
    */
   public final int[] getBounds() {
      int[] bounds;
      (bounds = new int[4])[0] = 0;
      bounds[1] = 0;
      bounds[2] = 0;
      bounds[3] = 0;
      return bounds;
   }

   public final void draw(Graphics g) {
      if(this.ballImage != null && this.ballY > -20) {
         // The ball sheet holds two 20x19 cells side by side, and the cell switches every 10
         // frames of GameScene.frameCounter, giving a 20-frame cycle.
         if(GameScene.frameCounter % 20 < 10) {
            g.drawRegion(this.ballImage, 0, 0, 20, 19, 0, this.ballX, this.ballY, 20);
         } else {
            g.drawRegion(this.ballImage, 20, 0, 20, 19, 0, this.ballX, this.ballY, 20);
         }
      }
   }

   public final void update() {
      if(this.falling) {
         // Decreasing y moves the ball up one pixel per update until it is fully above the top
         // edge.
         --this.ballY;
         if(this.ballY < -20) {
            this.falling = false;
            // Only after the third ball has gone is the spawner itself marked dead.
            if(this.stage >= 3) {
               this.dead = true;
            }
         }
      }

      // Slide the current boss down until it reaches its resting position
      if(this.entering) {
         this.sprite.setY(this.sprite.getY() + 1);
         // The boss moves down one pixel per update, and when y reaches targetY + 1 it is snapped
         // back to targetY, so it rests exactly there.
         if(this.sprite.getY() > this.targetY) {
            this.entering = false;
            // Clearing active at rest is what lets BossTank update, take damage and report bounds,
            // since all three do nothing while active is set.
            this.sprite.setActive(false);
            this.sprite.setY(this.targetY);
         }
      }

      // Each defeated boss leaves a ball behind and the next boss enters
      if(this.sprite.isDead() && this.stageActive) {
         ++this.stage;
         if(this.stage == 1) {
            this.ballX = this.sprite.getCenterX();
            this.ballY = this.sprite.getCenterY();
            this.falling = true;
            this.ballImage = GameUtils.loadImage("/ball0");
            this.sprite = null;
            this.sprite = new Boss(this.world);
            this.sprite.setY(-this.sprite.getWidth2());
            this.sprite.setX(GameDisplay.screenWidth - this.sprite.getHeight2() >> 1);
            this.targetY = 1;
            this.entering = true;
            this.sprite.setActive(true);
            // The new boss goes to the front of GameScene.actors instead of the end.
            GameScene.actors.insertElementAt(this.sprite, 0);
         } else if(this.stage == 2) {
            this.ballX = this.sprite.getCenterX();
            this.ballY = this.sprite.getCenterY();
            this.falling = true;
            this.ballImage = null;
            this.ballImage = GameUtils.loadImage("/ball2");
            this.sprite = null;
            this.sprite = new PixyEnemy(this.world, this);
            this.sprite.setY(-this.sprite.getWidth2());
            this.sprite.setX(GameDisplay.screenWidth - this.sprite.getHeight2() >> 1);
            this.targetY = 20;
            this.entering = true;
            this.sprite.setActive(true);
            GameScene.actors.insertElementAt(this.sprite, 0);
         } else {
            this.ballX = this.sprite.getCenterX();
            this.ballY = this.sprite.getCenterY();
            this.falling = true;
            this.ballImage = null;
            this.ballImage = GameUtils.loadImage("/ball1");
            // The finished sprite stays as sprite, but with stageActive false it no longer
            // triggers anything.
            this.stageActive = false;
         }
      }

   }

   /**
    * Replaces the tracked boss, so later stage checks follow the new sprite's isDead().
    */
   public final void setSprite(Scene sprite) {
      this.sprite = sprite;
   }

   public final void takeDamage(int damage) {
   }

   public final int getCenterX() {
      return 0;
   }

   public final int getCenterY() {
      return 0;
   }
}
