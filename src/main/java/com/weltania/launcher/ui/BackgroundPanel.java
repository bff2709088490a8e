/*
 * Paints a classpath image stretched to the panel's size, then darkens it with a black fill whose
 * alpha is overlayAlpha; without an image, only the black background shows.
 */
package com.weltania.launcher.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public final class BackgroundPanel extends JPanel {
    private final Image image;
    private final int overlayAlpha;

    public BackgroundPanel(String resource, int overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
        setBackground(Color.BLACK);
        Image loaded = null;
        // A resource name without a leading slash is looked up relative to this class's package; a
        // missing resource gives null.
        URL url = BackgroundPanel.class.getResource(resource);
        try {
            loaded = url == null ? null : ImageIO.read(url);
        } catch (IOException ignored) {
            // Without its image the panel still paints its plain background.
        }
        image = loaded;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (image != null) {
            g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
        }
        if (overlayAlpha > 0) {
            // Color rejects an alpha above 255, so such a value fails here at paint time.
            g.setColor(new Color(0, 0, 0, overlayAlpha));
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
