/*
 * A clickable card with an icon on the left and a title over a subtitle on the right. ACCENT gives
 * a bright gold title and a gold outline; STANDARD gives plain text and the faint theme border.
 * Both styles share the dark glass fill.
 */
package com.weltania.launcher.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class NavCard extends JButton {
    public enum Style { STANDARD, ACCENT }

    private final Style style;

    public NavCard(String title, String subtitle, NavIcon icon, Style style) {
        this.style = style;
        setLayout(new BorderLayout(14, 0));
        setBorder(new EmptyBorder(16, 18, 16, 18));
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JLabel titleLabel = new JLabel(title);
        titleLabel.setFont(UiTheme.sectionFont());
        titleLabel.setForeground(style == Style.ACCENT ? UiTheme.GOLD_BRIGHT : UiTheme.TEXT);
        JLabel subtitleLabel = new JLabel(subtitle);
        subtitleLabel.setFont(UiTheme.smallFont());
        subtitleLabel.setForeground(UiTheme.TEXT_MUTED);

        // Two equal rows, 2 pixels apart, stack the title over the subtitle.
        JPanel text = new JPanel(new GridLayout(2, 1, 0, 2));
        // Transparent, so the card's painted fill shows through the text area.
        text.setOpaque(false);
        text.add(titleLabel);
        text.add(subtitleLabel);
        add(new JLabel(icon), BorderLayout.WEST);
        add(text, BorderLayout.CENTER);
    }

    // A disabled JButton fires no action, so clicks during a launch are ignored.
    public void setAction(Runnable action) {
        // Each call adds another listener rather than replacing the previous one.
        addActionListener(e -> action.run());
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The fill is painted before super so that the icon and labels land on top of it.
        UiTheme.paintRounded(g, this, 16, UiTheme.GLASS,
                style == Style.ACCENT ? UiTheme.GOLD : UiTheme.BORDER);
        super.paintComponent(g);
    }
}
