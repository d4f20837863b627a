/*
 * A boss with three behaviours driven by health. In state 0 it patrols four waypoints and fires a
 * pair of bullets every second; every three seconds it stops for an attack windup that ends in a
 * fan of shots. Below 70% health (state 1) it walks all six waypoints in order and finishes with
 * full rings of bullets. Below 30% (state 2) it patrols again, firing faster shots. draw advances
 * the windup through phases 0 to 3 and update fires when it sees phase 3, so both must run every
 * frame for an attack to finish. While the inherited active flag is set, as during Spawner's entry
 * slide, update, takeDamage and getBounds do nothing. The fields height (59) and width (107) hold
 * the horizontal and vertical size.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BossTank extends Scene {
   /**
    * Takes the values 0, 1 or 2 and only moves forward; it is set by takeDamage.
    */
   private byte state = 0;
   /**
    * Windup step from 0 to 3. draw advances it and update resets it to 0 after firing.
    */
   private byte phase = 0;
   private byte stepSize = 2;
   private byte waypointIndex = 0;
   /**
    * In state 1, counts waypoint arrivals, starting from the waypoint index at the moment state 1
    * began.
    */
   private byte lastWaypoint;
   private Image image;
   /**
    * Six (x, y) targets for x and y, filled in at the end of the constructor.
    */
   private int[][] waypoints;
   private long lastIdleTime;
   private long phaseTime;
   private long lastShotTime;
   private int phaseDelay = 100;
   private int idleDelay = 3000;
   private int shotInterval = 1000;
   private int thresholdHigh;
   private int thresholdLow;
   private boolean attacking = false;
   private byte difficulty = 1;
   private GameScene world;

   public BossTank(GameScene world) {
      this.world = world;
      this.image = GameUtils.loadImage("/red");
      this.waypoints = new int[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
      int level;
      // Health by stage group: stageIndex 0 to 2 gives 3000, 3 to 5 gives 5000, and higher gives
      // 6000.
      if((level = GameScene.stageIndex / 3) == 0) {
         this.maxHealth = 3000;
         this.health = 3000;
      } else if(level == 1) {
         this.maxHealth = 5000;
         this.health = 5000;
      } else {
         this.maxHealth = 6000;
         this.health = 6000;
      }

      // Example: at 3000 health the thresholds are 2100 and 900.
      this.thresholdHigh = this.maxHealth * 7 / 10;
      this.thresholdLow = this.maxHealth * 3 / 10;
      this.height = 59;
      this.width = 107;
      this.x = (short)(GameDisplay.screenWidth - this.height >> 1);
      this.y = (short)(-this.width);
      long now = GameDisplay.elapsedTime;
      this.lastIdleTime = now;
      this.phaseTime = now;
      this.scoreValue = 100;
      BossTank boss = this;
      // With the 59x107 size, waypoint 0 is (-29, -13), partly off the top-left, and waypoint 3
      // mirrors it on the right. Waypoints 1 and 2 sit either side of centre at one fifth of the
      // screen height, and 4 and 5 are centred at y -13 and 13. On a 240-wide screen, 1 is at x
      // 61, 2 at x 149, and 4 and 5 at x 90.
      this.waypoints[0][0] = -(boss.height >> 1);
      boss.waypoints[0][1] = -(boss.width >> 3);
      boss.waypoints[3][0] = GameDisplay.screenWidth - (boss.height >> 1);
      boss.waypoints[3][1] = -(boss.width >> 3);
      boss.waypoints[1][0] = (GameDisplay.screenWidth >> 1) - boss.height;
      boss.waypoints[1][1] = GameDisplay.screenHeight / 5;
      boss.waypoints[2][0] = (GameDisplay.screenWidth >> 1) + (boss.height >> 1);
      boss.waypoints[2][1] = GameDisplay.screenHeight / 5;
      boss.waypoints[4][0] = GameDisplay.screenWidth - boss.height >> 1;
      boss.waypoints[4][1] = -(boss.width >> 3);
      boss.waypoints[5][0] = GameDisplay.screenWidth - boss.height >> 1;
      boss.waypoints[5][1] = boss.width >> 3;
   }

   private void drawBody(Graphics g) {
      // The body is the 59x107 cell at the sheet's origin. It is drawn last, so it covers the
      // hands and arms.
      g.drawRegion(this.image, 0, 0, this.height, this.width, 0, this.x, this.y, 20);
   }

   private void drawLeftHand(Graphics g) {
      // Hands come from the sheet column at x 155, left hand above right, and are placed 13 px
      // left of x and 47 px right of it.
      g.drawRegion(this.image, 155, 0, 25, 43, 0, this.x - 13, this.y + 18, 20);
   }

   private void drawRightHand(Graphics g) {
      g.drawRegion(this.image, 155, 43, 25, 43, 0, this.x + 47, this.y + 18, 20);
   }

   private void drawIdle(Graphics g) {
      this.drawLeftHand(g);
      this.drawRightHand(g);
      BossTank boss = this;
      g.drawRegion(boss.image, 59, 0, 42, 33, 0, boss.x - 22, boss.y + 21, 20);
      boss = this;
      g.drawRegion(boss.image, 101, 0, 42, 33, 0, boss.x + 39, boss.y + 21, 20);
      this.drawBody(g);
   }

   private void drawAttack(Graphics g) {
      this.drawLeftHand(g);
      this.drawRightHand(g);
      BossTank boss = this;
      g.drawRegion(boss.image, 59, 59, 31, 33, 0, boss.x - 10, boss.y + 22, 20);
      boss = this;
      g.drawRegion(boss.image, 90, 59, 31, 33, 0, boss.x + 38, boss.y + 22, 20);
      this.drawBody(g);
   }

   // While attacking, the phase advances here every phaseDelay ms; update() fires at phase 3
   public final void draw(Graphics g) {
      BossTank boss = this;
      if(this.attacking) {
         switch(this.phase) {
         case 0:
            // Each phase lasts at least phaseDelay (100 ms), so the windup takes about 300 ms to
            // reach phase 3. Phase 0 draws a wider arm pose from the 48x26 cells.
            if(GameDisplay.elapsedTime - this.phaseTime - this.phaseDelay > 0L) {
               this.phaseTime = GameDisplay.elapsedTime;
               ++this.phase;
            }

            boss.drawLeftHand(g);
            boss.drawRightHand(g);
            g.drawRegion(boss.image, 59, 33, 48, 26, 0, boss.x - 27, boss.y + 21, 20);
            g.drawRegion(boss.image, 107, 33, 48, 26, 0, boss.x + 39, boss.y + 21, 20);
            boss.drawBody(g);
            return;
         case 1:
            if(GameDisplay.elapsedTime - boss.phaseTime - boss.phaseDelay > 0L) {
               boss.phaseTime = GameDisplay.elapsedTime;
               ++boss.phase;
            }

            boss.drawIdle(g);
            return;
         case 2:
            if(GameDisplay.elapsedTime - boss.phaseTime - boss.phaseDelay > 0L) {
               boss.phaseTime = GameDisplay.elapsedTime;
               ++boss.phase;
            }

            boss.drawAttack(g);
            return;
         case 3:
            // Phase 3 holds the attack pose until update fires and sets the phase back to 0.
            boss.drawAttack(g);
            break;
         default:
            break;
         }
      } else {
         this.drawIdle(g);
      }

   }

   public final void update() {
      // Does nothing while active, that is, during the entry slide.
      if(!this.active) {
         if(this.state == 0) {
            BossTank boss = this;
            if(!this.attacking) {
               this.moveToWaypoint();
               // Bullet pairs leave from 5 and 76 px right of x, 40 px down, at most once per
               // shotInterval (1000 ms).
               if(GameDisplay.elapsedTime - boss.lastShotTime - boss.shotInterval > 0L) {
                  GameScene.shots.addElement(new Bullet(boss.x + 5, boss.y + 40, boss.posX, boss.posY, GameDisplay.doubleValue(boss.difficulty), (byte)1));
                  GameScene.shots.addElement(new Bullet(boss.x + 76, boss.y + 40, boss.posX, boss.posY, GameDisplay.doubleValue(boss.difficulty), (byte)1));
                  boss.lastShotTime = GameDisplay.elapsedTime;
               }

               // After idleDelay (3000 ms) since the last attack, the boss stops moving and starts
               // the windup. phaseTime is reset so phase 0 gets its full delay.
               if(GameDisplay.elapsedTime - boss.lastIdleTime - boss.idleDelay > 0L) {
                  boss.attacking = true;
                  boss.phaseTime = GameDisplay.elapsedTime;
               }
            } else if(boss.phase == 3) {
               // The fan runs from 30 to 150 degrees in steps of tenTimes(difficulty) and starts
               // at the top centre; a step of 30 gives 30, 60, 90, 120 and 150, five bullets.
               for(int angle = 30; angle < 151; angle += GameDisplay.tenTimes(boss.difficulty)) {
                  GameScene.shots.addElement(new Bullet(boss.x + (boss.height >> 1), boss.y + 10, angle, GameDisplay.doubleValue(boss.difficulty)));
               }

               boss.attacking = false;
               // Restarting lastIdleTime makes the next attack come idleDelay after this one
               // fires.
               boss.lastIdleTime = GameDisplay.elapsedTime;
               boss.phase = 0;
            }
         } else {
            if(this.state == 1) {
               BossTank boss = this;
               if(!this.attacking) {
                  // Unlike moveToWaypoint, this tour visits the waypoints by index in turn instead
                  // of cycling through the first four.
                  int distX = Math.abs(this.x - boss.waypoints[boss.waypointIndex][0]);
                  int distY = Math.abs(boss.y - boss.waypoints[boss.waypointIndex][1]);
                  int dx = 0;
                  int dy = 0;
                  if(distX < boss.stepSize && distY < boss.stepSize) {
                     // Both counters advance on each arrival. lastWaypoint decides when shooting
                     // stops and when the final attack begins.
                     ++boss.waypointIndex;
                     ++boss.lastWaypoint;
                     if(boss.waypointIndex == 5 && boss.lastWaypoint == 11) {
                        boss.waypointIndex = 0;
                        boss.stepSize = (byte)(boss.stepSize / 3);
                        boss.lastWaypoint = 0;
                        boss.lastIdleTime = GameDisplay.elapsedTime;
                     }

                     if(boss.waypointIndex == 6) {
                        boss.waypointIndex = 0;
                        boss.stepSize = (byte)(boss.stepSize * 3);
                     }

                     // Once lastWaypoint passes 6 an attack starts; phaseTime is not reset here.
                     if(boss.lastWaypoint > 6) {
                        boss.attacking = true;
                     }
                  } else {
                     // Full step along the longer axis, proportional step along the other
                     if(distX > distY) {
                        dx = boss.stepSize;
                        dy = boss.stepSize * distY / distX;
                     } else {
                        dy = boss.stepSize;
                        dx = boss.stepSize * distX / distY;
                     }

                     if(boss.waypoints[boss.waypointIndex][0] - boss.x < 0) {
                        dx = -dx;
                     }

                     if(boss.waypoints[boss.waypointIndex][1] - boss.y < 0) {
                        dy = -dy;
                     }

                     boss.x += dx;
                     boss.y += dy;
                  }

                  // Paired shots and timed attacks happen only while lastWaypoint is below 5.
                  if(boss.lastWaypoint < 5) {
                     if(GameDisplay.elapsedTime - boss.lastShotTime - boss.shotInterval > 0L) {
                        GameScene.shots.addElement(new Bullet(boss.x + 5, boss.y + 40, boss.posX, boss.posY, GameDisplay.doubleValue(boss.difficulty), (byte)1));
                        GameScene.shots.addElement(new Bullet(boss.x + 76, boss.y + 40, boss.posX, boss.posY, GameDisplay.doubleValue(boss.difficulty), (byte)1));
                        boss.lastShotTime = GameDisplay.elapsedTime;
                     }

                     if(GameDisplay.elapsedTime - boss.lastIdleTime - boss.idleDelay > 0L) {
                        boss.attacking = true;
                        boss.phaseTime = GameDisplay.elapsedTime;
                     }
                  }
               } else if(boss.phase == 3) {
                  if(boss.lastWaypoint < 5) {
                     for(int angle = 30; angle < 151; angle += GameDisplay.tenTimes(boss.difficulty)) {
                        GameScene.shots.addElement(new Bullet(boss.x + (boss.height >> 1), boss.y + 10, angle, GameDisplay.doubleValue(boss.difficulty)));
                     }

                     boss.attacking = false;
                     boss.lastIdleTime = GameDisplay.elapsedTime;
                     boss.phase = 0;
                  } else if(boss.lastWaypoint > 5) {
                     // Later in the tour the attack is a full ring from both cannon points, in
                     // steps of fiveTimes(difficulty), and lastIdleTime is not restarted.
                     for(int angle = 0; angle < 360; angle += GameDisplay.fiveTimes(boss.difficulty)) {
                        GameScene.shots.addElement(new Bullet(boss.x + 5, boss.y + 40, angle, GameDisplay.doubleValue(boss.difficulty)));
                        GameScene.shots.addElement(new Bullet(boss.x + 76, boss.y + 40, angle, GameDisplay.doubleValue(boss.difficulty)));
                     }

                     boss.attacking = false;
                     boss.phase = 0;
                  }
               }
            } else {
               BossTank boss;
               // State 2 repeats state 0, but every bullet gets a value 4 higher than
               // doubleValue(difficulty).
               if((boss = this).attacking) {
                  if(boss.phase == 3) {
                     for(int angle = 30; angle < 151; angle += GameDisplay.tenTimes(boss.difficulty)) {
                        GameScene.shots.addElement(new Bullet(boss.x + (boss.height >> 1), boss.y + 10, angle, 4 + GameDisplay.doubleValue(boss.difficulty)));
                     }

                     boss.attacking = false;
                     boss.lastIdleTime = GameDisplay.elapsedTime;
                     boss.phase = 0;
                  }
               } else {
                  boss.moveToWaypoint();
                  if(GameDisplay.elapsedTime - boss.lastShotTime - boss.shotInterval > 0L) {
                     GameScene.shots.addElement(new Bullet(boss.x + 5, boss.y + 40, boss.posX, boss.posY, 4 + GameDisplay.doubleValue(boss.difficulty), (byte)1));
                     GameScene.shots.addElement(new Bullet(boss.x + 76, boss.y + 40, boss.posX, boss.posY, 4 + GameDisplay.doubleValue(boss.difficulty), (byte)1));
                     boss.lastShotTime = GameDisplay.elapsedTime;
                  }

                  if(GameDisplay.elapsedTime - boss.lastIdleTime - boss.idleDelay > 0L) {
                     boss.attacking = true;
                     boss.phaseTime = GameDisplay.elapsedTime;
                  }
               }
            }
         }
      }

   }

   // Steps towards the current waypoint, cycling through the first four
   private void moveToWaypoint() {
      int distX = Math.abs(this.x - this.waypoints[this.waypointIndex][0]);
      int distY = Math.abs(this.y - this.waypoints[this.waypointIndex][1]);
      int dx = 0;
      int dy = 0;
      // The boss has arrived when both distances are under stepSize. The index then moves on
      // modulo 4 (0, 1, 2, 3, 0) and no step is taken that update.
      if(distX < this.stepSize && distY < this.stepSize) {
         this.waypointIndex = (byte)(++this.waypointIndex % 4);
      } else {
         if(distX > distY) {
            dx = this.stepSize;
            // Example: stepSize 2, distX 10 and distY 4 give dx 2 and dy 2 * 4 / 10 = 0 by integer
            // division, so the shorter axis can lag behind.
            dy = this.stepSize * distY / distX;
         } else {
            dy = this.stepSize;
            dx = this.stepSize * distX / distY;
         }

         // Each sign follows the side of the current position the waypoint lies on.
         if(this.waypoints[this.waypointIndex][0] - this.x < 0) {
            dx = -dx;
         }

         if(this.waypoints[this.waypointIndex][1] - this.y < 0) {
            dy = -dy;
         }

         this.x += dx;
         this.y += dy;
      }
   }

   public final int[] getBounds() {
      int[] bounds;
      (bounds = new int[4])[0] = 0;
      bounds[1] = 0;
      bounds[2] = 0;
      bounds[3] = 0;
      // No hit area while active.
      if(this.active) {
         return bounds;
      } else {
         bounds[0] = this.x;
         bounds[1] = this.y;
         // The hit box is the full 59 px wide but covers only the top 50 of the 107 px height.
         bounds[2] = this.height;
         bounds[3] = 50;
         return bounds;
      }
   }

   public final void takeDamage(int damage) {
      if(!this.active) {
         this.health -= damage;
         // Example at 3000 health: a hit that leaves 2000 moves state 0 to 1, and one that leaves
         // 800 moves state 1 to 2. State 2 is reached only from state 1, and each change copies
         // waypointIndex into lastWaypoint.
         if(this.health < this.thresholdHigh && this.health > this.thresholdLow) {
            if(this.state == 0) {
               this.lastWaypoint = this.waypointIndex;
               this.state = 1;
            }
         } else if(this.health > 0 && this.health < this.thresholdLow) {
            if(this.state == 1) {
               this.lastWaypoint = this.waypointIndex;
               this.state = 2;
            }
         } else if(this.health < 0 && !this.dead) {
            // Set first, so a second hit on a dead boss cannot spawn the explosion again.
            this.dead = true;
            Vector effects = new Vector();
            // Five bursts around a point offset by the full 59 and 107 from x and y: one at
            // the point, and one each 35 px left, right, above and below it. Each burst goes into
            // GameScene.sprites, and the whole group goes to world.setEnemies.
            EffectSprite leftBurst = new EffectSprite(this.x + this.height - 35, this.y + this.width, 12);
            effects.addElement(leftBurst);
            GameScene.sprites.addElement(leftBurst);
            EffectSprite rightBurst = new EffectSprite(this.x + this.height + 35, this.y + this.width, 10);
            effects.addElement(rightBurst);
            GameScene.sprites.addElement(rightBurst);
            EffectSprite centerBurst = new EffectSprite(this.x + this.height, this.y + this.width);
            effects.addElement(centerBurst);
            GameScene.sprites.addElement(centerBurst);
            EffectSprite topBurst = new EffectSprite(this.x + this.height, this.y + this.width - 35, 11);
            effects.addElement(topBurst);
            GameScene.sprites.addElement(topBurst);
            EffectSprite bottomBurst = new EffectSprite(this.x + this.height, this.y + this.width + 35, 12);
            effects.addElement(bottomBurst);
            GameScene.sprites.addElement(bottomBurst);
            this.world.setEnemies(effects, true);
            // Leaves GameScene.actors and releases its image.
            GameScene.actors.removeElement(this);
            this.image = null;
         }

      }
   }

   public final int getCenterX() {
      // Uses height as the horizontal size (59 / 2 = 29) and width as the vertical; Spawner places
      // its ball at this centre.
      return this.x + (this.height >> 1);
   }

   public final int getCenterY() {
      return this.y + (this.width >> 1);
   }
}
