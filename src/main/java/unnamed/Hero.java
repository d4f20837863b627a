/*
 * Keeps a playable character's health, shield, special-move gauge, charge count and a frame-based
 * cooldown. The setters clamp health and shield to their maxima, stored as bytes. The gauge is
 * spent in steps of one third of its maximum, so hasGauge and drainGauge gate a special move,
 * while gaugeUp and fillGauge refill it. checkTimer compares against the shared
 * GameScene.frameCounter.
 */
package unnamed;

public final class Hero {
    private short gaugeMax;
    private short gaugeStep;
    private byte maxEnergy;
    private byte maxShield;

    private byte energy; //常规血量
    private byte shield; //护盾值
    private short gauge; //能量槽
    private byte charge; //充能次数

    private byte level; //角色等级
    private int lastTick; //上次触发时的帧计数
    private byte speed;

    private boolean dead;

    public Hero(int level, int life, int shield, byte speed) {
        // The gauge maximum is 900, so gaugeStep is 300 and a full gauge holds three steps.
        gaugeMax = 900;
        gaugeStep = (short) (this.gaugeMax / 3);
        this.maxEnergy = 100;
        this.maxShield = 100;
        this.shield = this.maxShield;
        this.energy = this.maxEnergy;
        this.gauge = this.gaugeMax;
        this.charge = 0;
        this.lastTick = 0;

        // The 100 defaults for life and shield are replaced here by the arguments, each narrowed
        // to a byte.
        this.level = (byte) level;
        this.maxEnergy = (byte) life;
        this.energy = this.maxEnergy;
        this.maxShield = (byte) shield;
        this.shield = this.maxShield;
        this.speed = speed;

        this.dead = false;
    }

    /**
     * Restores health, shield and gauge and clears the dead flag; charge and lastTick keep their
     * values.
     */
    public final void reset() {
        this.energy = this.maxEnergy;
        this.shield = this.maxShield;
        this.gauge = this.gaugeMax;
        this.dead = false;
    }

    public final int getEnergy() {
        return this.energy;
    }

    public final void setEnergy(int energy) {
        // A value above the maximum stores the maximum; any other value, negative included, is
        // stored as cast to byte.
        if (energy <= this.maxEnergy) {
            this.energy = (byte) energy;
        } else if (energy > this.maxEnergy) {
            this.energy = this.maxEnergy;
        }
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getMaxEnergy() {
        return this.maxEnergy;
    }

    public final void drainEnergy(int injury) {
        // Only a result below zero marks the hero dead. Reaching exactly 0 leaves it alive.
        this.energy -= injury;
        if (this.energy < 0) {
            this.dead = true;
        }
    }

    public final boolean isDead() {
        return this.dead;
    }

    public final int getShield() {
        return this.shield;
    }

    public final void setShield(int shield) {
        if (shield <= this.maxShield) {
            this.shield = (byte) shield;
        } else if (shield > this.maxShield) {
            this.shield = this.maxShield;
        }
    }

    public final int getMaxShield() {
        return this.maxShield;
    }

    public final void resetTimer(int value) {
        this.lastTick = 0;
    }

    public final int getGaugeMax() {
        return this.gaugeMax;
    }

    public final int getGauge() {
        return this.gauge;
    }

    public final void gaugeUp() {
        // Regains one unit per call and never passes gaugeMax.
        if (this.gauge < this.gaugeMax) {
            this.gauge++;
        }
    }

    public final void fillGauge() {
        // Adds one step and clamps: 800 + 300 = 1100 becomes 900.
        this.gauge += this.gaugeStep;
        if (this.gauge > this.gaugeMax) {
            this.gauge = this.gaugeMax;
        }
    }

    public final void drainGauge() {
        // Subtracts a step with no floor; hasGauge is the check for a whole step being left.
        this.gauge -= this.gaugeStep;
    }

    public final boolean hasGauge() {
        // Needs a whole step: 299 gives false, 300 gives true.
        if (this.gauge >= this.gaugeStep) {
            return true;
        }
        return false;
    }

    public final byte getCharge() {
        return this.charge;
    }

    //参数未使用,总是设为4
    public final void setCharge(byte charge) {
        this.charge = 4;
    }

    public final void chargeUp() {
        // Counts up to 4 and stays there.
        if (this.charge < 4) {
            this.charge++;
        }
    }

    //距上次触发超过3帧时返回true
    public final boolean checkTimer() {
        // With lastTick 10, frame 13 gives 13 - 10 - 3 = 0 and returns false. Frame 14 returns
        // true and moves lastTick to 14.
        if (GameScene.frameCounter - this.lastTick - 3 > 0) {
            this.lastTick = GameScene.frameCounter;
            return true;
        }
        return false;
    }

    public final byte getSpeed() {
        return this.speed;
    }
}
