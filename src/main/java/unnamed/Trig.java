package unnamed;

/**
 * Fixed-point trigonometry: angles in degrees, results scaled so that 1.0 is 16384.
 */
public final class Trig {
	public static int sin(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees % 360)) * 16384);
	}

	public static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees % 360)) * 16384);
	}

	/**
	 * Integer square root, rounded down.
	 */
	public static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}
}
