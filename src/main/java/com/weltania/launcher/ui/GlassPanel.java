/*
 * A transparent container that paints a rounded translucent fill beneath its children, with the
 * theme's border outline when outlined is true.
 */
package com.weltania.launcher.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public final class GlassPanel extends JPanel {
    private final int arc;
    private final Color fill;
    private final boolean outlined;

    public GlassPanel(LayoutManager layout, int arc, Color fill, boolean outlined) {
        super(layout);
        this.arc = arc;
        this.fill = fill;
        this.outlined = outlined;
        // Being non-opaque lets Swing paint what lies behind the rounded corners and the
        // translucent fill.
        setOpaque(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        UiTheme.paintRounded(g, this, arc, fill, outlined ? UiTheme.BORDER : null);
        super.paintComponent(g);
    }
}
