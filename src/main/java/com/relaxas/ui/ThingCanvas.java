/*
 * Connects the MIDlet to its canvas: painting clears the screen to white before the current
 * context draws, refresh only asks for a repaint, and each key goes to the attached
 * ControlListener or, with none attached, as a game action to the current context's menu.
 */
package com.relaxas.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the MIDlet's current context on the canvas. The keys go to the attached ControlListener,
 * or to the current context's menu while none is attached.
 */
public class ThingCanvas {
	private final MIDlet3G midlet;
	private final Canvas screen;
	private ControlListener listener;

	ThingCanvas(MIDlet3G midlet, Canvas screen) {
		this.midlet = midlet;
		this.screen = screen;
	}

	public final void attach(ControlListener listener) {
		this.listener = listener;
	}

	public final void detach(ControlListener listener) {
		// A late detach of a replaced listener leaves the newer one attached.
		if (this.listener == listener)
			this.listener = null;
	}

	public final void refresh() {
		screen.repaint();
	}

	public final void draw(Graphics g) {
		g.setClip(0, 0, screen.getWidth(), screen.getHeight());
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
		if (midlet.current != null)
			midlet.current.draw(g);
	}

	public final void handleKey(int code) {
		// Read once, so one key goes to a single listener even if attach or detach runs meanwhile.
		ControlListener control = listener;
		if (control == null) {
			if (midlet.current != null && midlet.current.menu != null)
				midlet.current.menu.handleKey(screen.getGameAction(code));
		} else if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
			// Digits are tested before game actions, so a digit reaches number even where the
			// device maps it to a direction.
			control.number(code - Canvas.KEY_NUM0);
		} else if (code == Canvas.KEY_POUND) {
			control.pound();
		} else if (code == Canvas.KEY_STAR) {
			control.star();
		} else {
			switch (screen.getGameAction(code)) {
			case Canvas.FIRE:
				control.fire();
				break;
			case Canvas.UP:
				control.up();
				break;
			case Canvas.DOWN:
				control.down();
				break;
			case Canvas.LEFT:
				control.left();
				break;
			case Canvas.RIGHT:
				control.right();
				break;
			}
		}
	}
}
