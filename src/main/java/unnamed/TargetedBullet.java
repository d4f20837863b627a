/*
 * Runs a homing projectile held in GameWorld.bullets. For the first 500 time units after spawning
 * it does not move. After that it climbs by speed each update and, while a target is set, drifts
 * sideways toward the target's getRange() value. It removes itself from its container once it is
 * no longer alive or passes y -10.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TargetedBullet extends Element {
   private static Image trailImage = GameUtils.loadImage("/after");
   private int speed;
   private Enemy target;
   private int halfWidth;
   private int imageHeight;
   private int frame = 0;
   private long spawnTime;

   public TargetedBullet(int startX, int startY, int speed, Enemy target) {
      super(GameWorld.bullets);
      this.posX = (short)startX;
      this.posY = (short)startY;
      this.speed = speed;
      this.target = target;
      this.spawnTime = GameDisplay.elapsedTime;
      this.damage = 6;
      // Half the image width serves as the hit-box width in hitTest.
      this.halfWidth = trailImage.getWidth() >> 1;
      this.imageHeight = trailImage.getHeight();
   }

   public final void paint(Graphics g) {
      // Toggles frame between 0 and 1 on each render, picking a 7 by 7 region at x 0 or 7.
      this.frame = ++this.frame % 2;
      g.drawRegion(trailImage, this.frame * 7, 0, 7, 7, 0, this.posX, this.posY, 20);
   }

   public final void update() {
      if (GameDisplay.elapsedTime - this.spawnTime >= 500L) {
         if (!this.alive) {
            // Removal by GameWorld.currentIndex requires that update is called while the world
            // iterates this container, at this element's index.
            this.container.removeElementAt(GameWorld.currentIndex);
         } else {
            if (this.target == null) {
               this.posY = (short)(this.posY - this.speed);
               if (this.posY < -10) {
                  this.container.removeElementAt(GameWorld.currentIndex);
               }

            } else {
               // Drift sideways towards the target while climbing at full speed
               int[] bounds = this.target.getBounds();
               int centerX = bounds[0] + (bounds[2] >> 1);
               int centerY = bounds[1] + (bounds[3] >> 1);
               int distanceX = Math.abs(centerX - this.posX);
               int distanceY = Math.abs(centerY - this.posY);
               int drift;
               // Drift is full speed when the horizontal gap dominates, otherwise proportional.
               // Example: speed 8, dx 10 and dy 40 give 8 * 10 / 40 = 2. The clamp of distanceY to
               // 1 prevents division by zero when both gaps are zero.
               if (distanceX > distanceY) {
                  drift = this.speed;
               } else {
                  if (distanceY == 0) {
                     distanceY = 1;
                  }

                  drift = this.speed * distanceX / distanceY;
               }

               // The direction comes from target.getRange() rather than the computed centre; an
               // equal value leaves x unchanged.
               if (this.target.getRange() > this.posX) {
                  this.posX = (short)(this.posX + drift);
               }

               if (this.target.getRange() < this.posX) {
                  this.posX = (short)(this.posX - drift);
               }

               this.posY = (short)(this.posY - this.speed);
               if (this.posY < -10) {
                  this.container.removeElementAt(GameWorld.currentIndex);
               }

            }
         }
      }
   }

   /**
    * Boxes that touch at an edge count as overlapping, since every comparison is inclusive.
    */
   public final boolean hitTest(int otherX, int otherY, int otherWidth, int otherHeight) {
      return otherX + otherWidth >= this.posX && otherX <= this.posX + this.halfWidth && otherY + otherHeight >= this.posY && otherY <= this.posY + this.imageHeight;
   }
}
