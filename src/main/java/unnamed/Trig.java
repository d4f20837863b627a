package unnamed;

/**
 * Fixed-point trigonometry: angles in degrees, any sign, results scaled so that 1.0 is 16384.
 */
public final class Trig {
	public static int sin(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians((degrees % 360 + 360) % 360)) * 16384 + 0.5);
	}

	public static int cos(int degrees) {
		return sin(degrees + 90);
	}

	/**
	 * Integer square root, rounded down.
	 */
	public static int sqrt(int n) {
		return (int) Math.sqrt(n);
	}
}
