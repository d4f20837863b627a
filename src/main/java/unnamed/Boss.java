/*
 * Runs a boss enemy whose behaviour depends on its remaining health. takeDamage lowers health and
 * picks the phase; update reads that phase each frame. In phases 0 and 2 the boss patrols a loop
 * of waypoints firing aimed volleys, and in phase 1 it sweeps sideways across a fixed row, firing
 * spreads and launching missiles. The attacking flag and the last...Time timestamps are shared
 * between update and moveAlongWaypoints: reaching certain waypoints sets attacking, and update
 * clears it after a delay and releases a bullet fan. On death the boss hands explosion effects to
 * the world and removes itself from GameWorld.actors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Boss extends Scene {
   /**
    * Chosen by takeDamage. It is 0 until health drops below 70% of maxHealth, 1 between 70% and
    * 30%, and 2 below 30%. A health value exactly on a threshold leaves the phase as it was.
    */
   private byte phase = (byte)0;
   /**
    * Advanced by draw, whose parity picks the overlay frame pair. When the byte wraps from 127 to
    * -128 the parity still alternates, so the animation keeps its rhythm.
    */
   private byte frameCounter = (byte)0;
   /**
    * Pixels per step along the dominant axis. It starts at 2, rises by one when a lap wraps and
    * drops back by one at waypoint 1, so it never goes below 2.
    */
   private byte speed = (byte)2;
   /**
    * Sweep direction in phase 1: 0 moves right and 1 moves left.
    */
   private byte direction = (byte)0;
   /**
    * Counts phase-1 passes through the centre x so that every third pass starts a spread attack.
    */
   private byte shotCounter = (byte)0;
   /**
    * Times in GameDisplay.elapsedTime units, each paired with the delay field of the same name
    * below.
    */
   private long lastFireTime;
   private long lastSecondaryTime;
   private long lastAttackTime;
   private long lastMissileTime;
   /**
    * Every gap is tested as elapsedTime - last - delay > 0, so strictly more than the delay must
    * pass before the next shot.
    */
   private int fireDelay = 500;
   private int secondaryDelay = 60;
   private int attackDelay = 500;
   private int missileDelay = 2000;
   // Patrol positions (top-left corner of the boss) visited in order
   private short[][] waypoints = new short[][]{{(short)0, (short)0}, {(short)0, (short)0}, {(short)0, (short)0}, {(short)0, (short)0}, {(short)0, (short)0}, {(short)0, (short)0}};
   /**
    * Index of the waypoint being approached. moveAlongWaypoints wraps it to 0 on reaching 5, so
    * the patrol cycles through entries 0 to 4.
    */
   private byte waypointIndex = (byte)0;
   /**
    * Set on reaching patrol waypoints 2 to 4, or on every third centre pass in phase 1. While it
    * is set, regular fire and normal patrol movement stop until update clears it and fires a fan.
    */
   private boolean attacking = false;
   /**
    * True from the end of a lap until waypoint 1 is reached. During that leg update fires extra
    * aimed shots every secondaryDelay and calls moveAlongWaypoints a second time, which doubles
    * the movement.
    */
   private boolean toggled = false;
   private long lastAnimTime;
   private int animDelay = 500;
   private int thresholdHigh;
   private int thresholdLow;
   private Image bossImage = GameUtils.loadImage("/strengthGhost");
   private Image ufoImage = GameUtils.loadImage("/ufo");
   private GameWorld world;
   private byte level;

   /**
    * Health scales with the stage group: stageIndex / 3 of 0 gives 3000, 1 gives 5000, and
    * anything higher gives 6000. With 3000, the phase thresholds come to 2100 and 900.
    */
   public Boss(GameWorld world) {
      this.world = world;
      switch(GameWorld.stageIndex / 3) {
      case 0:
         this.maxHealth = this.health = 3000;
         break;
      case 1:
         this.maxHealth = this.health = 5000;
         break;
      default:
         this.maxHealth = this.health = 6000;
      }

      this.thresholdHigh = this.maxHealth * 7 / 10;
      this.thresholdLow = this.maxHealth * 3 / 10;
      this.height = 106;
      this.width = 113;
      // In this class height (106) is used as the horizontal extent and width (113) as the
      // vertical one. This matches the 106 by 113 body region drawn in draw.
      this.x = (short)(GameDisplay.screenWidth - this.height >> 1);
      this.y = (short)30;
      this.level = 1;
      this.scoreValue = 100;
      // Waypoints are top-left positions that put the body centre at the left edge, a quarter,
      // half and three quarters of the screen width, and the right edge. They alternate between a
      // high row and a lower row. The high row is at 28 - 56 = -28, partly above the screen; the
      // lower row is at 113 - 56 - 20 = 37.
      this.waypoints[0][0] = (short)((this.height >> 2) - (this.height >> 1));
      this.waypoints[0][1] = (short)((this.width >> 2) - (this.width >> 1));
      this.waypoints[1][0] = (short)((GameDisplay.screenWidth >> 2) - (this.height >> 1));
      this.waypoints[1][1] = (short)(this.width - (this.width >> 1) - 20);
      this.waypoints[2][0] = (short)((GameDisplay.screenWidth >> 1) - (this.height >> 1));
      this.waypoints[2][1] = (short)((this.width >> 2) - (this.width >> 1));
      this.waypoints[3][0] = (short)((GameDisplay.screenWidth >> 1) + (GameDisplay.screenWidth >> 2) - (this.height >> 1));
      this.waypoints[3][1] = (short)(this.width - (this.width >> 1) - 20);
      this.waypoints[4][0] = (short)(GameDisplay.screenWidth - (this.height >> 2) - (this.height >> 1));
      this.waypoints[4][1] = (short)((this.width >> 2) - (this.width >> 1));
      this.waypoints[5][0] = (short)((GameDisplay.screenWidth >> 1) - (this.height >> 1));
      this.waypoints[5][1] = (short)((this.width >> 2) - (this.width >> 1));
   }

   /**
    * Damage only lands while active is false. Death needs health below zero, and the dead flag
    * keeps the explosion from being spawned twice.
    */
   public final void takeDamage(int damage) {
      if (!this.active) {
         this.health -= damage;
         if (this.health < this.thresholdHigh && this.health > this.thresholdLow) {
            this.phase = (byte)1;
         } else if (this.health > 0 && this.health < this.thresholdLow) {
            this.phase = 2;
         } else {
            if (this.health < 0 && !this.dead) {
               this.dead = true;
               // Five effects ring the body. Each goes into GameWorld.sprites for drawing and into
               // a local list that is handed to world.setEnemies.
               Vector effects = new Vector();
               EffectSprite effect = new EffectSprite(this.x + (this.height >> 1) - 35, this.y + (this.width >> 1), 12);
               effects.addElement(effect);
               GameWorld.sprites.addElement(effect);
               effect = new EffectSprite(this.x + (this.height >> 1) + 35, this.y + (this.width >> 1), 10);
               effects.addElement(effect);
               GameWorld.sprites.addElement(effect);
               effect = new EffectSprite(this.x + (this.height >> 1), this.y + (this.width >> 1));
               effects.addElement(effect);
               GameWorld.sprites.addElement(effect);
               effect = new EffectSprite(this.x + (this.height >> 1), this.y + (this.width >> 1) - 35, 11);
               effects.addElement(effect);
               GameWorld.sprites.addElement(effect);
               effect = new EffectSprite(this.x + (this.height >> 1), this.y + (this.width >> 1) + 35, 12);
               effects.addElement(effect);
               GameWorld.sprites.addElement(effect);
               this.world.setEnemies(effects, true);
               GameWorld.actors.removeElement(this);
               // The images are dropped after removal from GameWorld.actors. draw and the phase-1
               // missiles read them, so neither must run for this boss afterwards.
               this.bossImage = null;
               this.ufoImage = null;
            }

         }
      }
   }

   /**
    * The hit box is inset 30 pixels from the top-left and is 58 by 60. While active is true, a
    * zero-sized box at the origin is returned.
    */
   public final int[] getBounds() {
      int[] bounds = new int[4];
      if (this.active) {
         return bounds;
      } else {
         bounds[0] = this.x + 30;
         bounds[1] = this.y + 30;
         bounds[2] = 58;
         bounds[3] = 60;
         return bounds;
      }
   }

   public final void draw(Graphics g) {
      // The overlays swap once animDelay (500) has passed since the last swap.
      if (GameDisplay.elapsedTime - this.lastAnimTime - this.animDelay > 0L) {
         this.lastAnimTime = GameDisplay.elapsedTime;
         ++this.frameCounter;
      }

      // Anchor 20 is TOP|LEFT. The two overlay regions are drawn at either side of the lower body,
      // 86 pixels down.
      g.drawRegion(this.bossImage, 0, 0, 106, 113, 0, this.x, this.y, 20);
      if (this.frameCounter % 2 == 0) {
         g.drawRegion(this.bossImage, 106, 0, 37, 31, 0, this.x - 7, this.y + 86, 20);
         g.drawRegion(this.bossImage, 106, 31, 37, 31, 0, this.x + 76, this.y + 86, 20);
      } else {
         g.drawRegion(this.bossImage, 106, 62, 44, 39, 0, this.x - 12, this.y + 86, 20);
         g.drawRegion(this.bossImage, 150, 62, 44, 39, 0, this.x + 75, this.y + 86, 20);
      }
   }

   public final void update() {
      if (!this.active) {
         // Phases 0 and 2 share the patrol behaviour; phase 1 uses the centre sweep further below.
         if (this.phase == 0 || 2 == this.phase) {
            if (!this.attacking) {
               // Three aimed bullets leave from the left edge, the centre and the right edge, 40
               // pixels down, towards posX/posY. Phase is added to the speed value, so phase
               // 2 shots get 2 more than phase 0.
               if (GameDisplay.elapsedTime - this.lastFireTime - this.fireDelay > 0L) {
                  GameWorld.shots.addElement(new Bullet((int)this.x, (int)this.y + 40, this.posX, this.posY, this.phase + GameDisplay.scaleByEightUnits(this.level), (byte)1));
                  GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, this.posX, this.posY, GameDisplay.scaleByEightUnits(this.level) + this.phase, (byte)1));
                  GameWorld.shots.addElement(new Bullet((int)this.x + this.height, (int)this.y + 40, this.posX, this.posY, GameDisplay.scaleByEightUnits(this.level) + this.phase, (byte)1));
                  this.lastFireTime = GameDisplay.elapsedTime;
               }

               // Normal patrol movement happens only when not attacking, so the boss halts at
               // waypoints 2 to 4 for attackDelay.
               this.moveAlongWaypoints();
            } else if (GameDisplay.elapsedTime - this.lastAttackTime - this.attackDelay > 0L) {
               this.attacking = false;
               this.lastFireTime = GameDisplay.elapsedTime;
               GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90, GameDisplay.scaleByEightSteps(this.level) + this.phase));

               for(int i = 1; i < 3; ++i) {
                  GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 + i * 15, GameDisplay.scaleByEightSteps(this.level) + this.phase));
                  GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 - i * 15, GameDisplay.scaleByEightSteps(this.level) + this.phase));
               }
            }

            // After a full patrol lap the boss moves faster and fires aimed shots
            if (this.toggled) {
               if (GameDisplay.elapsedTime - this.lastSecondaryTime - this.secondaryDelay > 0L) {
                  GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, this.posX, this.posY, GameDisplay.scaleByEightUnits(this.level) + this.phase, (byte)1));
                  this.lastSecondaryTime = GameDisplay.elapsedTime;
               }

               this.moveAlongWaypoints();
            }
         } else if (this.phase == 1) {
            // Phase 1: move to the centre waypoint, then sweep sideways while firing
            if (this.y != this.waypoints[2][1] && this.x != this.waypoints[2][0]) {
               int distanceX = Math.abs(this.x - this.waypoints[2][0]);
               int distanceY = Math.abs(this.y - this.waypoints[2][1]);
               // Uses the same proportional step as moveAlongWaypoints. When both distances are
               // under speed, the boss snaps onto the waypoint.
               if (distanceX >= this.speed || distanceY >= this.speed) {
                  int stepX;
                  int stepY;
                  if (distanceX > distanceY) {
                     stepX = this.speed;
                     stepY = this.speed * distanceY / distanceX;
                  } else {
                     stepY = this.speed;
                     stepX = this.speed * distanceX / distanceY;
                  }

                  if (this.waypoints[2][0] - this.x < 0) {
                     stepX = -stepX;
                  }

                  if (this.waypoints[2][1] - this.y < 0) {
                     stepY = -stepY;
                  }

                  this.x += stepX;
                  this.y += stepY;
                  return;
               }

               this.y = this.waypoints[2][1];
               this.x = this.waypoints[2][0];
            } else {
               if (!this.attacking) {
                  // Fires a five-bullet spread at 60 to 120 degrees every fireDelay while
                  // sweeping.
                  if (GameDisplay.elapsedTime - this.lastFireTime - this.fireDelay > 0L) {
                     GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90, this.phase + GameDisplay.scaleByEightSteps(this.level)));

                     for(int i = 1; i < 3; ++i) {
                        GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 + i * 15, this.phase + GameDisplay.scaleByEightSteps(this.level)));
                        GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 - i * 15, this.phase + GameDisplay.scaleByEightSteps(this.level)));
                     }

                     this.lastFireTime = GameDisplay.elapsedTime;
                  }

                  // Every missileDelay, four missiles start along the lower edge, each paired with
                  // a second x position further out. The outer two get 40 pixels and the inner two
                  // 20, so the group spreads.
                  if (GameDisplay.elapsedTime - this.lastMissileTime - this.missileDelay > 0L) {
                     GameWorld.missiles.addElement(new MissileSprite(this.ufoImage, this, this.x, this.y + 60, this.x - 40, 0));
                     GameWorld.missiles.addElement(new MissileSprite(this.ufoImage, this, this.x + (this.height >> 2), this.y + 60, this.x + (this.height >> 2) - 20, 0));
                     GameWorld.missiles.addElement(new MissileSprite(this.ufoImage, this, this.x + this.height - (this.height >> 2), this.y + 60, this.x + this.height - (this.height >> 2) + 20, 0));
                     GameWorld.missiles.addElement(new MissileSprite(this.ufoImage, this, this.x + this.height, this.y + 60, this.x + this.height + 40, 0));
                     this.lastMissileTime = GameDisplay.elapsedTime;
                  }

                  // Moves one pixel per frame between the x of waypoint 0 and waypoint 4,
                  // reversing once past either end.
                  switch(this.direction) {
                  case 0:
                     ++this.x;
                     if (this.x > this.waypoints[4][0]) {
                        this.direction = (byte)1;
                     }
                     break;
                  case 1:
                     --this.x;
                     if (this.x < this.waypoints[0][0]) {
                        this.direction = (byte)0;
                     }
                  }

                  // Every third pass through the centre starts a spread attack
                  if (this.x == this.waypoints[2][0]) {
                     ++this.shotCounter;
                     if (this.shotCounter % 3 == 0) {
                        this.attacking = true;
                        this.lastAttackTime = GameDisplay.elapsedTime;
                     }
                  }
               } else if (GameDisplay.elapsedTime - this.lastAttackTime - this.attackDelay - this.attackDelay > 0L) {
                  this.attacking = false;
                  GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90, this.phase + GameDisplay.scaleWithOffset(this.level)));

                  for(int i = 1; i < 3; ++i) {
                     GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 + i * 10, this.phase + GameDisplay.scaleWithOffset(this.level)));
                     GameWorld.shots.addElement(new Bullet((int)this.x + (this.height >> 1), (int)this.y + 40, 90 - i * 10, this.phase + GameDisplay.scaleWithOffset(this.level)));
                  }

                  this.lastFireTime = GameDisplay.elapsedTime;
               }
            }
         }
      }

   }

   /**
    * Either takes one step toward the current waypoint or, when within speed on both axes, treats
    * it as reached and moves on. Example: speed 2 and distances 30 and 10 give stepX 2 and stepY 2
    * * 10 / 30 = 0. The divisor is never zero, because equal zero distances always take the
    * reached branch (speed is at least 2).
    */
   private void moveAlongWaypoints() {
      int distanceX = Math.abs(this.x - this.waypoints[this.waypointIndex][0]);
      int distanceY = Math.abs(this.y - this.waypoints[this.waypointIndex][1]);
      if (distanceX < this.speed && distanceY < this.speed) {
         ++this.waypointIndex;
         // Reaching index 5 finishes a lap: the index wraps to 0, toggled is set and speed goes up
         // by one.
         if (this.waypointIndex == 5) {
            this.waypointIndex = 0;
            this.toggled = true;
            ++this.speed;
         }

         // Reaching waypoint 1 ends the fast leg. Speed only drops if toggled was set, which keeps
         // the raise and the drop paired.
         if (this.waypointIndex == 1) {
            if (this.toggled) {
               --this.speed;
            }

            this.toggled = false;
         }

         // Waypoints 2, 3 and 4 each start a fan attack that update releases after attackDelay.
         if (this.waypointIndex == 2 || this.waypointIndex == 3 || this.waypointIndex == 4) {
            this.lastAttackTime = GameDisplay.elapsedTime;
            this.attacking = true;
         }

      } else {
         // Step along the dominant axis at full speed, the other axis proportionally
         int stepX;
         int stepY;
         if (distanceX > distanceY) {
            stepX = this.speed;
            stepY = this.speed * distanceY / distanceX;
         } else {
            stepY = this.speed;
            stepX = this.speed * distanceX / distanceY;
         }

         if (this.waypoints[this.waypointIndex][0] - this.x < 0) {
            stepX = -stepX;
         }

         if (this.waypoints[this.waypointIndex][1] - this.y < 0) {
            stepY = -stepY;
         }

         this.x += stepX;
         this.y += stepY;
      }
   }

   /**
    * Returns the aim point posX; getAimY likewise returns posY.
    */
   public final int getAimX() {
      return this.posX;
   }

   public final int getAimY() {
      return this.posY;
   }

   /**
    * The centre is offset by half of height horizontally and half of width vertically, following
    * this class's use of those fields.
    */
   public final int getCenterX() {
      return this.x + (this.height >> 1);
   }

   public final int getCenterY() {
      return this.y + (this.width >> 1);
   }
}
