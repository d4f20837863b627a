/*
 * An enemy that drops in from above and, while on screen, alternates between descending and
 * stopping to fire a ring of bullets. It then leaves past the bottom and removes itself from
 * GameScene.actors. The inherited range and speed fields hold its centre x and y. All instances
 * share one two-frame image, loaded once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BehemothEnemy extends Enemy {
   public static Image image = null;
   public static int frameWidth = 0;
   public static int frameHeight = 0;
   private byte bulletType;
   private byte stepY = 2;
   private byte angleStep;
   private byte frame = 0;
   private long lastBurstTime;
   private long lastFrameTime;
   private short burstInterval = 3000;
   private short frameInterval = 500;

   private short angle = 0;

   public static void loadImage() {
      if(image == null) {
         image = GameUtils.loadImage("/behemoth");
         // The sheet holds two frames side by side, so one frame is half the image width.
         frameWidth = image.getWidth() >> 1;
         frameHeight = image.getHeight();
      }

   }

   public BehemothEnemy(int x, int y, int type) {
      this.range = (short)x;
      this.speed = (short)y;
      // Types 1 to 4 combine bullet type 2 or 3 with a ring step of 30 or 20 degrees: a step of 30
      // gives 12 bullets per ring (0 to 330), a step of 20 gives 18.
      if(type == 1) {
         this.bulletType = 2;
         this.angleStep = 30;
      } else if(type == 2) {
         this.bulletType = 3;
         this.angleStep = 30;
      } else if(type == 3) {
         this.bulletType = 2;
         this.angleStep = 20;
      } else {
         this.bulletType = 3;
         this.angleStep = 20;
      }

      // Health rises by 60 every three stages: stageIndex 7 gives 300 + 2 * 60 = 420.
      this.setMaxHealth(300 + GameScene.stageIndex / 3 * 60);
      loadImage();
   }

   public final void draw(Graphics g) {
      // The frame is centred on (range, speed).
      g.drawRegion(image, frameWidth * (this.frame), 0, frameWidth, frameHeight, 0, this.range, this.speed, Graphics.HCENTER | Graphics.VCENTER);
   }

   public final void update() {
      if(GameDisplay.elapsedTime - this.lastFrameTime - this.frameInterval > 0L) {
         this.lastFrameTime = GameDisplay.elapsedTime;
         this.frame = (byte)(++this.frame % 2);
      }

      if(this.speed < 0) {
         this.speed += this.stepY;
      } else if(this.speed < GameDisplay.screenHeight && this.speed >= 0) {
         // On screen: pause periodically and fire a full circle of bullets, one per update
         if(GameDisplay.elapsedTime - this.lastBurstTime - this.burstInterval > 0L) {
            // Movement stops during a burst and one bullet is added per update, so a 30-degree
            // ring takes 12 updates plus one more to reset the angle and restart the 3000 ms wait.
            if(this.angle < 360) {
               GameScene.shots.addElement(new Bullet(this.range, this.speed, this.angle, this.bulletType));
               this.angle += this.angleStep;
            } else {
               this.angle = 0;
               this.lastBurstTime = GameDisplay.elapsedTime;
            }
         } else {
            this.speed += this.stepY;
         }
      } else if(this.speed >= GameDisplay.screenHeight && this.speed < GameDisplay.screenHeight + (frameHeight >> 1)) {
         // Once past the bottom edge it moves at twice the step until it is half a frame further
         // down.
         this.speed += this.stepY << 1;
      } else {
         // Removes the entry at GameScene.currentIndex, so update must run while that index refers
         // to this this.
         GameScene.actors.removeElementAt(GameScene.currentIndex);
      }
   }

   public final int[] getBounds() {
      int[] bounds;
      (bounds = new int[4])[0] = this.range - (frameWidth >> 1);
      bounds[1] = this.speed - (frameHeight >> 1);
      bounds[2] = frameWidth;
      bounds[3] = frameHeight;
      return bounds;
   }

   public final int getCenterX() {
      return this.range;
   }

   public final int getCenterY() {
      return this.speed;
   }
}
