package com.lorritor.ui;

/**
 * Keeps the display size that a screen was last fitted to; resize takes the new width and height
 * in pixels after a configuration change.
 */
public class ScreenSizer {
	int width;
	int height;

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
