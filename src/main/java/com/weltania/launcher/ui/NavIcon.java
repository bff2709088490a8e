/*
 * Every constant paints the same 32-pixel gold circle outline; the constants differ only in name.
 */
package com.weltania.launcher.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/** The icons' artwork is missing; each paints the same outlined circle as a placeholder. */
public enum NavIcon implements Icon {
    WEBSITE, STORE, VOTE, DISCORD;

    private static final int SIZE = 32;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Drawing on a copy keeps the antialias hint and colour from leaking to the caller.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(UiTheme.GOLD);
        // The 1-pixel inset and 30-pixel diameter keep the stroke inside the 32-pixel square.
        g2.drawOval(x + 1, y + 1, SIZE - 2, SIZE - 2);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return SIZE;
    }

    @Override
    public int getIconHeight() {
        return SIZE;
    }
}
