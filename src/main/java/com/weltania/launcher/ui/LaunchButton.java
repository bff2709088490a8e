/*
 * The "PLAY NOW" button, painted as a rounded gold shape that turns muted grey while the button is
 * disabled.
 */
package com.weltania.launcher.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JButton;

public final class LaunchButton extends JButton {
    public LaunchButton() {
        super("PLAY NOW");
        setFont(new Font("Segoe UI", Font.BOLD, 20));
        setForeground(new Color(24, 18, 6));
        setPreferredSize(new Dimension(260, 56));
        // With the stock fill and border turned off, only the rounded shape from paintComponent
        // shows behind the text.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    // A disabled JButton fires no action, so clicks during a launch are ignored.
    public void setAction(Runnable action) {
        // Each call adds another listener, so calling it twice runs both actions on one click.
        addActionListener(e -> action.run());
    }

    @Override
    protected void paintComponent(Graphics g) {
        UiTheme.paintRounded(g, this, 18, isEnabled() ? UiTheme.GOLD : UiTheme.TEXT_MUTED, null);
        super.paintComponent(g);
    }
}
