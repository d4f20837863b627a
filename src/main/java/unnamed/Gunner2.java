/*
 * Runs an enemy that enters from the top or a side, stops on the screen's middle line, fires one
 * volley and then moves off screen, where it removes itself from GameWorld.actors. range and speed
 * hold its centre x and y. kind holds its stage: 0 entering, 1 waiting to fire, 2 leaving. The
 * image is shared by all instances and loaded at most once. While firing, the second frame of the
 * two-frame strip is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gunner2 extends Enemy {
   /**
    * Shared by all instances; frameWidth is half the image width because the strip holds two
    * frames.
    */
   public static Image gunnerImage = null;
   public static int frameWidth = 0;
   public static int frameHeight = 0;
   private byte side = 0;
   private byte bulletType;
   private byte moveStep;
   private long lastFireTime;
   private byte frame = 0;
   private int fireDelay = 200;
   private boolean firing;

   /**
    * Loads only while the image is still null, so repeated construction reuses it.
    */
   public static void loadImages() {
      if(gunnerImage == null) {
         gunnerImage = GameUtils.loadImage("/gunner");
         frameWidth = gunnerImage.getWidth() >> 1;
         frameHeight = gunnerImage.getHeight();
      }

   }

   /**
    * entrySide 1 enters from the top, 2 moves rightward, and 3 moves leftward. Tier 1 gives step 3
    * and bullet type 3, and tier 2 gives step 3 and type 4. Tiers 3 and 4 both end with step 10
    * and type 5, because tier 3's inner break falls through to the shared assignment.
    */
   public Gunner2(int startX, int startY, int entrySide, int tier) {
      this.range = (short)startX;
      this.speed = (short)startY;
      this.side = (byte)entrySide;
      setup:
      switch(entrySide) {
      case 1:
         switch(tier) {
         case 1:
            this.moveStep = 3;
            this.bulletType = 3;
            break setup;
         case 2:
            this.moveStep = 3;
            this.bulletType = 4;
            break setup;
         case 3:
            this.moveStep = 10;
            this.bulletType = 4;
            break;
         case 4:
            break;
         default:
            break setup;
         }
         this.moveStep = 10;
         this.bulletType = 5;
         break;
      case 2:
      case 3:
         switch(tier) {
         case 1:
            this.moveStep = 3;
            this.bulletType = 3;
            break setup;
         case 2:
            this.moveStep = 3;
            this.bulletType = 4;
            break setup;
         case 3:
            this.moveStep = 10;
            this.bulletType = 4;
            break;
         case 4:
            break;
         default:
            break setup;
         }
         this.moveStep = 10;
         this.bulletType = 5;
         break;
      }

      // Health grows by 20 per stage group. Example: stageIndex 7 gives 80 + 2 * 20 = 120.
      this.setMaxHealth(80 + GameWorld.stageIndex / 3 * 20);
      loadImages();
   }

   public final void draw(Graphics g) {
      // range and speed are the centre point.
      g.drawRegion(gunnerImage, frameWidth * this.frame, 0, frameWidth, frameHeight, 0, this.range, this.speed, Graphics.HCENTER | Graphics.VCENTER);
   }

   public final void update() {
      // The firing frame is shown for fireDelay after the volley, then returns to frame 0.
      if (this.firing && GameDisplay.elapsedTime - this.lastFireTime - this.fireDelay > 0L) {
         this.firing = false;
         this.frame = 0;
      }

      // Side 1 enters vertically; the other sides enter horizontally
      if (this.side == 1) {
         switch(this.kind) {
         case 0:
            this.speed += this.moveStep;
            // Snaps onto the middle line once within one step, then starts the fire timer.
            // Example: a screen height of 320 and a step of 3 stop the enemy at y 160.
            if (Math.abs((GameDisplay.screenHeight >> 1) - this.speed) < this.moveStep) {
               this.speed = (short)(GameDisplay.screenHeight >> 1);
               ++this.kind;
               this.lastFireTime = GameDisplay.elapsedTime;
               this.frame = 1;
            }
            break;
         case 1:
            if (GameDisplay.elapsedTime - this.lastFireTime - this.fireDelay > 0L) {
               // Three bullets go out at 75, 90 and 105.
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 105, this.bulletType));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 75, this.bulletType));
               this.firing = true;
               ++this.kind;
               this.lastFireTime = GameDisplay.elapsedTime;
            }
            break;
         case 2:
            this.speed -= this.moveStep;
            // The shift binds after the unary minus. Example: frameHeight 40 gives -20, the point
            // where the sprite is fully above the screen.
            if (this.speed < -frameHeight >> 1) {
               // Removal by GameWorld.currentIndex requires that update runs while the world
               // iterates actors, at this enemy's index.
               GameWorld.actors.removeElementAt(GameWorld.currentIndex);
            }
         }

      } else {
         switch(this.kind) {
         case 0:
            if (this.side == 2) {
               // Side 2 travels rightward and any other side leftward, both while entering and
               // while leaving.
               this.range += this.moveStep;
            } else {
               this.range -= this.moveStep;
            }

            if (Math.abs((GameDisplay.screenWidth >> 1) - this.range) < this.moveStep) {
               this.range = (short)(GameDisplay.screenWidth >> 1);
               ++this.kind;
               this.lastFireTime = GameDisplay.elapsedTime;
               this.frame = 1;
            }
            break;
         case 1:
            if (GameDisplay.elapsedTime - this.lastFireTime - this.fireDelay > 0L) {
               // Fires five bullets at angle 90, the extra argument stepping from none through 10
               // to 40.
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType, 10));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType, 20));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType, 30));
               GameWorld.shots.addElement(new Bullet(this.range, this.speed, 90, this.bulletType, 40));
               this.firing = true;
               ++this.kind;
               this.lastFireTime = GameDisplay.elapsedTime;
            }
            break;
         case 2:
            if (this.side == 2) {
               this.range += this.moveStep;
               // Removed once the centre is half a frame past the right edge, or, going left, past
               // the left edge.
               if (this.range > GameDisplay.screenWidth + (frameWidth >> 1)) {
                  GameWorld.actors.removeElementAt(GameWorld.currentIndex);
               }
            } else {
               this.range -= this.moveStep;
               if (this.range < -frameWidth >> 1) {
                  GameWorld.actors.removeElementAt(GameWorld.currentIndex);
               }
            }
         }

      }
   }

   /**
    * The box is centred on range and speed with the size of one frame.
    */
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

   /**
    * Returns the centre y stored in speed.
    */
   public final int getCenterY() {
      return this.speed;
   }
}
