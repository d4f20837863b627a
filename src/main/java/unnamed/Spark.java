package unnamed;

/**
 * Hero 0's side shot: a straight player shot along its angle that deals 6.
 */
public final class Spark extends Bullet2 {
	public Spark(int x, int y, int angle, int speed) {
		super(x, y, angle, (byte) 0, 6, speed);
	}
}
