/*
 * Shared colours, fonts and the rounded painting routine for the launcher UI. The alpha values in
 * GLASS (190), GLASS_LIGHT (150) and BORDER (90) make them translucent over the background. Each
 * font method builds a new Font on every call, and paintRounded is package-private.
 */
package com.weltania.launcher.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public final class UiTheme {
    public static final Color GOLD_BRIGHT = new Color(255, 214, 110);
    public static final Color GOLD = new Color(212, 175, 55);
    public static final Color TEXT = new Color(236, 236, 236);
    public static final Color TEXT_MUTED = new Color(170, 170, 170);
    public static final Color GLASS = new Color(10, 10, 10, 190);
    public static final Color GLASS_LIGHT = new Color(20, 20, 20, 150);
    public static final Color BORDER = new Color(212, 175, 55, 90);

    private UiTheme() {
    }

    public static Font titleFont() {
        return new Font("Segoe UI", Font.BOLD, 40);
    }

    public static Font subtitleFont() {
        return new Font("Segoe UI", Font.PLAIN, 13);
    }

    public static Font sectionFont() {
        return new Font("Segoe UI", Font.BOLD, 18);
    }

    public static Font bodyFont() {
        return new Font("Segoe UI", Font.PLAIN, 14);
    }

    public static Font smallFont() {
        return new Font("Segoe UI", Font.PLAIN, 12);
    }

    /** Fills the component's bounds as a rounded rectangle; a null outline draws none. */
    static void paintRounded(Graphics g, JComponent c, int arc, Color fill, Color outline) {
        // The hint and colours are set on a copy, and dispose releases it, so the caller's
        // Graphics state is untouched.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(fill);
        // Subtracting 1 keeps the outline inside the component; on a 100 by 40 card the outline
        // spans x 0 to 99 and y 0 to 39.
        g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, arc, arc);
        if (outline != null) {
            g2.setColor(outline);
            g2.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, arc, arc);
        }
        g2.dispose();
    }
}
