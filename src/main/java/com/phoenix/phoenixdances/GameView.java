package com.phoenix.phoenixdances;

import javax.microedition.lcdui.Graphics;

/**
 * A screen or object of the game that the frame loop draws and steps once a frame.
 */
public interface GameView {
	void paint(Graphics g);

	void update();
}
