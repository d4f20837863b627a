package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import unnamed.GameDisplay;
import unnamed.MusicPromptScreen;

/**
 * The game canvas. A thread steps and paints the current screen 25 times a second. Key presses
 * set bits in keyState until the screen that reads them clears it; held has the keys down now.
 * Bit n is key '0'+n, then UP, DOWN, LEFT, RIGHT, FIRE, the left and right soft keys, an unused
 * bit, '*' and '#'.
 */
public final class ScreenManager extends Canvas implements Runnable {
	public static int keyState;
	public static int held;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Player music;
	public static boolean musicPlaying;
	private static volatile GameView current;
	private volatile boolean running;

	ScreenManager() {
		setFullScreenMode(true);
		GameDisplay.screenWidth = getWidth();
		GameDisplay.screenHeight = getHeight();
		try {
			music = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			music.realize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GameDisplay.elapsedTime = System.currentTimeMillis();
		setScreen(new MusicPromptScreen());
	}

	public static void setScreen(GameView view) {
		current = view;
		keyState = 0;
	}

	final void start() {
		running = true;
		new Thread(this).start();
	}

	public final void shutdown() {
		running = false;
		if (music != null) {
			music.close();
		}
	}

	public final void run() {
		while (running) {
			long t = System.currentTimeMillis();
			GameDisplay.elapsedTime = t;
			GameView v = current;
			if (v != null) {
				v.update();
			}
			repaint();
			serviceRepaints();
			long left = 40 - (System.currentTimeMillis() - t);
			try {
				Thread.sleep(left > 0 ? left : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(font);
		GameView v = current;
		if (v != null) {
			v.paint(g);
		}
	}

	private int bit(int code) {
		if (code >= KEY_NUM0 && code <= KEY_NUM9) {
			return 1 << code - KEY_NUM0;
		}
		switch (code) {
		case KEY_STAR:
			return 0x40000;
		case KEY_POUND:
			return 0x80000;
		case -6:
			return 0x8000;
		case -7:
			return 0x10000;
		}
		switch (getGameAction(code)) {
		case UP:
			return 0x400;
		case DOWN:
			return 0x800;
		case LEFT:
			return 0x1000;
		case RIGHT:
			return 0x2000;
		case FIRE:
			return 0x4000;
		}
		return 0;
	}

	protected final void keyPressed(int code) {
		int b = bit(code);
		keyState |= b;
		held |= b;
	}

	protected final void keyReleased(int code) {
		held &= ~bit(code);
	}
}
