package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Image loading and random numbers for every screen.
 */
public class GameUtils {
	private static final Random RANDOM = new Random();

	/**
	 * Loads path + ".png" from the resources; null when it cannot be read.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path + ".png");
		} catch (Exception e) {
			System.out.println("missing image " + path);
			return null;
		}
	}

	/**
	 * A random number from 0 to n-1.
	 */
	public static int random(int n) {
		return (RANDOM.nextInt() & 0x7fffffff) % n;
	}

	/**
	 * A frame from 0 to n-1 that advances every 150 ms.
	 */
	public static int frameIndex(int n) {
		return (int) (GameDisplay.elapsedTime / 150 % n);
	}
}
