/*
 * Tracks the highlighted item of one menu, moves it with up and down, hands fire to the MIDlet's
 * select with the parent context, and draws the items as rows offset from the parent's position;
 * each key ends in a repaint.
 */
package com.relaxas.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A menu shown in its parent context: up and down move the choice, fire selects it. An option's
 * item shows its state.
 */
public class Menu {
	final MenuDefinition definition;
	private final Context parent;
	private int selected = 0;

	Menu(MenuDefinition definition, Context parent) {
		this.definition = definition;
		this.parent = parent;
	}

	final void handleKey(int action) {
		int count = definition.labels.length;
		// Adding count - 1 wraps upward: with four items, item 0 goes to 3.
		if (action == Canvas.UP)
			selected = (selected + count - 1) % count;
		else if (action == Canvas.DOWN)
			selected = (selected + 1) % count;
		else if (action == Canvas.FIRE)
			parent.midlet.select(parent, this, selected);
		parent.midlet.thingCanvas.refresh();
	}

	final void draw(Graphics g, Font font, int parentX, int parentY) {
		int rowHeight = font.getHeight() + 2;
		for (int i = 0; i < definition.labels.length; i++) {
			int x = parentX + definition.x, y = parentY + definition.y + i * rowHeight;
			String label = definition.labels[i];
			// False only reads the option's state; an id that is no option gives -1 and keeps the
			// plain label.
			int state = parent.midlet.option(definition.ids[i], false);
			if (state >= 0)
				label = label + (state == 1 ? " on" : " off");
			g.setColor(0x000000);
			if (i == selected) {
				g.fillRect(x - 2, y, font.stringWidth(label) + 4, rowHeight);
				g.setColor(0xFFFFFF);
			}
			g.drawString(label, x, y + 1, Graphics.TOP | Graphics.LEFT);
		}
	}
}
