package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: puts the game canvas on the display and starts its frame loop.
 */
public final class MainMidlet extends MIDlet {
	private static MainMidlet midlet;
	private static ScreenManager canvas;

	public MainMidlet() {
		midlet = this;
	}

	protected final void startApp() {
		if (canvas == null) {
			canvas = new ScreenManager();
			canvas.start();
		}
		reset();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		canvas.shutdown();
	}

	public static MainMidlet getMainMidlet() {
		return midlet;
	}

	public static ScreenManager getCanvasInstance() {
		return canvas;
	}

	public static void exitApp() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}

	/**
	 * Puts the canvas back on the display after a Form or Alert.
	 */
	public static void reset() {
		Display.getDisplay(midlet).setCurrent(canvas);
		ScreenManager.keyState = 0;
		ScreenManager.held = 0;
	}
}
