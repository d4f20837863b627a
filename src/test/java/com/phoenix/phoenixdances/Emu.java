package com.phoenix.phoenixdances;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once per JVM inside MicroEmulator (headless, memory RMS) and drives it
 * the way the phone does: key events on the canvas, the running 25 fps loop, then polling.
 */
public final class Emu {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	/** Exceptions that escaped a game thread (frame loop, loaders, send threads). */
	public static final List<Throwable> crashes = new Vector<Throwable>();
	public static GameView firstScreen;

	public interface Cond {
		boolean ok() throws Exception;
	}

	public static synchronized void start() {
		if (MainMidlet.getCanvasInstance() != null) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			crashes.add(e);
			e.printStackTrace();
		});
		Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240", "320",
				"com.phoenix.phoenixdances.MainMidlet" });
		waitFor("MIDlet started", () -> MainMidlet.getCanvasInstance() != null && current() != null);
		firstScreen = current();
	}

	/** Starts the emulator if needed, clears keys and puts the canvas and the given screen up. */
	public static void reset(GameView screen) {
		start();
		crashes.clear();
		MainMidlet.reset();
		ScreenManager.setScreen(screen);
		long t = unnamed.GameDisplay.elapsedTime;
		sleep(200);
		if (t == unnamed.GameDisplay.elapsedTime) {
			// an earlier test killed the frame loop: start a new one so later tests can run
			canvas().start();
		}
	}

	public static ScreenManager canvas() {
		return MainMidlet.getCanvasInstance();
	}

	public static GameView current() {
		return (GameView) get(ScreenManager.class, null, "current");
	}

	public static Displayable shown() {
		return Display.getDisplay(MainMidlet.getMainMidlet()).getCurrent();
	}

	/** Presses and releases a key, then gives the screen a few frames to take it. */
	public static void tap(int code) {
		canvas().keyPressed(code);
		canvas().keyReleased(code);
		long end = System.currentTimeMillis() + 400;
		do {
			sleep(90);
		} while (ScreenManager.keyState != 0 && System.currentTimeMillis() < end);
	}

	public static void hold(int code) {
		canvas().keyPressed(code);
	}

	public static void release(int code) {
		canvas().keyReleased(code);
	}

	public static void waitFor(String what, Cond c) {
		waitFor(what, 5000, c);
	}

	public static void waitFor(String what, long ms, Cond c) {
		waitFor(() -> what, ms, c);
	}

	/** what is read at the time out, so it can report the state that was reached. */
	public static void waitFor(java.util.function.Supplier<String> what, long ms, Cond c) {
		long end = System.currentTimeMillis() + ms;
		Throwable last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (c.ok()) {
					return;
				}
			} catch (Throwable e) {
				last = e;
			}
			sleep(20);
		}
		AssertionError err = new AssertionError("timed out waiting for: " + what.get() + "; current screen "
				+ current() + (crashes.isEmpty() ? "" : "; game thread crashed: " + crashes.get(0)));
		err.initCause(!crashes.isEmpty() ? crashes.get(0) : last);
		throw err;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads a field of obj (or a static one when obj is null), searching superclasses. */
	public static Object get(Object obj, String name) {
		return get(obj.getClass(), obj, name);
	}

	public static Object get(Class<?> c, Object obj, String name) {
		try {
			return field(c, name).get(obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object obj, String name, Object value) {
		try {
			field(obj.getClass(), name).set(obj, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> c, String name) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new IllegalArgumentException("no field " + name);
	}
}
