/*
 * A homing shot tied to a Boss. It first rises toward the top edge while following changes in the
 * target's getX(), then waits, then aims once at the target's aim point and flies straight
 * at a higher speed. Directions are unit vectors in fixed point with 14 fraction bits, where 16384
 * means 1. Positions are the start point plus the travelled distance times that vector. Only the
 * straight flight can collide. After launch(), paint plays an explosion sheet instead of the
 * flash, and the shot removes itself from GameWorld.missiles when the sheet ends.
 */
package unnamed;

import com.phoenix.phoenixdances.GameView;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MissileSprite implements GameView {
   private Image image = null;
   private long lastFrameTime = 0L;
   private int frameIndex = -1;
   private int frameCount;
   private int frameWidth;
   private int frameHeight;
   private int x;
   private int y;
   private int damage = 5;
   private boolean launched;
   private boolean alive = true;
   private Boss target;
   private int speed = 3;
   private int vx;
   private int vy;
   private int startX;
   private int startY;
   private int travelled = 0;
   private int targetStartX;
   private byte state = 0;
   /**
    * Marks when the current wait began; update compares it with waitDelay.
    */
   private long stateTime;
   private int waitDelay = 500;
   private int hitWidth = 14;
   private int hitHeight = 9;
   private Image flashImage;
   private long lastFlashTime;
   private byte flashFrame;

   /**
    * Runs once and ignores later calls. The small variant is a 4-frame 35x32 sheet; the other is a
    * single 17x48 frame.
    */
   public final void launch(boolean small) {
      if(!this.launched) {
         this.launched = true;
         this.alive = false;
         if(small) {
            this.image = GameDisplay.smallExplodeImage;
            this.frameCount = 4;
            this.frameWidth = 35;
            this.frameHeight = 32;
         } else {
            this.image = GameDisplay.bombExplodeImages[0];
            this.frameCount = 1;
            this.frameWidth = 17;
            this.frameHeight = 48;
         }
      }

   }

   public final boolean isAlive() {
      return this.alive;
   }

   public final boolean isLaunched() {
      return this.launched;
   }

   public final int getDamage() {
      return this.damage;
   }

   public MissileSprite(Image particle, Boss target, int startX, int startY, int tx, int ty) {
      this.target = target;
      this.flashImage = particle;
      // Recorded so later movement can follow how far the target has shifted since this shot was
      // created.
      this.targetStartX = target.getX();
      this.x = startX;
      this.startX = startX;
      this.y = startY;
      this.startY = startY;
      this.stateTime = GameDisplay.elapsedTime;
      // The first leg always heads for the top edge of the screen
      int dx = tx - this.x;
      int dy = 0 - this.y;
      if(dx != 0 || dx != dy) {
         // The flash sheet holds two cells side by side, so the hit box is one cell wide.
         this.hitWidth = particle.getWidth() >> 1;
         this.hitHeight = particle.getHeight();
         int length;
         // Example: with tx equal to startX, dx is 0 and the vector is (0, -16384), so y drops by
         // one pixel per unit travelled.
         this.vx = (dx << 14) / (length = Trig.sqrt(dx * dx + dy * dy));
         this.vy = (dy << 14) / length;
      }
   }

   public final void paint(Graphics g) {
      if(this.launched) {
         long now = GameDisplay.elapsedTime;
         boolean finished;
         advance: {
            // The explosion advances one frame every 40 ms. frameIndex starts at -1, so the first
            // step shows frame 0.
            if(now - this.lastFrameTime - 40L > 0L) {
               ++this.frameIndex;
               this.lastFrameTime = now;
               // Example: the small sheet shows frames 0 to 3, and on reaching 4 the shot is
               // removed rather than drawn.
               if(this.frameIndex == this.frameCount) {
                  finished = true;
                  break advance;
               }
            }

            g.drawRegion(this.image, this.frameIndex * this.frameWidth, 0, this.frameWidth, this.frameHeight, 0, this.x - (this.frameWidth >> 1), this.y - (this.frameHeight >> 1), 20);
            finished = false;
         }

         if(finished) {
            GameWorld.missiles.removeElementAt(GameScene.currentIndex);
         }
      } else {
         // Before launch, the sprite alternates between two 32x46 flash cells every 300 ms.
         if(GameDisplay.elapsedTime - this.lastFlashTime - 300L > 0L) {
            this.lastFlashTime = GameDisplay.elapsedTime;
            ++this.flashFrame;
            if(this.flashFrame > 1) {
               this.flashFrame = 0;
            }
         }

         g.drawRegion(this.flashImage, this.flashFrame << 5, 0, 32, 46, 0, this.x, this.y, 20);
      }

   }

   // States: 0 rises, 1 waits, 2 aims at the target, 3 flies towards it
   public final void update() {
      // For waitDelay ms after each wait starts, the shot keeps its y and only follows the target's
      // horizontal shift.
      if(GameDisplay.elapsedTime - this.stateTime - this.waitDelay < 0L) {
         this.x = this.startX + this.target.getX() - this.targetStartX;
      } else {
         if(this.state == 1) {
            this.state = 2;
         }

         if(this.state == 0) {
            this.travelled += this.speed;
            this.x = this.startX + this.target.getX() - this.targetStartX;
            this.y = this.startY + (this.travelled * this.vy >> 14);
            // Rising 3 px per update, it stops once y is below 3 and starts a second wait.
            if(this.y < this.speed) {
               this.stateTime = GameDisplay.elapsedTime;
               this.state = 1;
            }
         } else if(this.state == 2) {
            // The aim is taken only once, from the current position.
            this.state = 3;
            int dx = this.target.getAimX() - this.x;
            int dy = this.target.getAimY() - this.y;
            if(dx == 0 && dx == dy) {
               return;
            }

            int length;
            this.vx = (dx << 14) / (length = Trig.sqrt(dx * dx + dy * dy));
            this.vy = (dy << 14) / length;
            // Speed rises from 3 to 15 for the straight flight, which starts where it waited.
            this.speed += 12;
            this.travelled = 0;
            this.startX = this.x;
            this.startY = this.y;
         } else if(this.state == 3) {
            this.travelled += this.speed;
            this.x = this.startX + (this.travelled * this.vx >> 14);
            this.y = this.startY + (this.travelled * this.vy >> 14);
            // Removed once it is more than 100 px off the left, right or top, or past the bottom
            // edge.
            if(this.x < -100 || this.x > GameDisplay.screenWidth + 100 || this.y < -100 || this.y > GameDisplay.screenHeight) {
               GameWorld.missiles.removeElementAt(GameScene.currentIndex);
            }
         }
      }

   }

   public final boolean collidesWith(int collisionX, int collisionY, int collisionWidth, int collisionHeight) {
      if(this.state != 3) {
         return false;
      } else {
         // Inclusive overlap test between the given box and a hitWidth by hitHeight box whose
         // top-left corner is (x, y).
         return collisionX + collisionWidth >= this.x && collisionX <= this.x + this.hitWidth && collisionY + collisionHeight >= this.y && collisionY <= this.y + this.hitHeight;
      }
   }

   public final int[] getBounds() {
      // Returns a zero box outside the straight flight, matching collidesWith.
      if(this.state != 3) {
         int[] empty;
         (empty = new int[4])[0] = 0;
         empty[1] = 0;
         empty[2] = 0;
         empty[3] = 0;
         return empty;
      } else {
         int[] bounds;
         (bounds = new int[4])[0] = this.x;
         bounds[1] = this.y;
         bounds[2] = this.hitWidth;
         bounds[3] = this.hitHeight;
         return bounds;
      }
   }
}
