/*
 * Loads an image cut into a grid of equal frames and draws either the whole image or one frame
 * after shifting the point by an anchor. The constructor calls load, whose frame and half sizes
 * both draw methods read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    public Image image;
    public String path;
    public int columns = 1;
    public int rows = 1;

    public int frameWidth;
    public int frameHeight;
    public int halfWidth;
    public int halfHeight;

    public SpriteSheet(String path, int columns, int rows) {
        this.path = path;
        this.columns = columns;
        this.rows = rows;
        load();
    }

    public final void load() {
        try {
            image = Image.createImage(path);
            // A 96 by 64 image with 4 columns and 2 rows gives 24 by 32 frames and halves of 12
            // and 16.
            frameWidth = image.getWidth() / columns;
            frameHeight = image.getHeight() / rows;
            halfWidth = frameWidth / 2;
            halfHeight = frameHeight / 2;
        } catch (Exception e) {
        }
    }

    // anchor bit 1 centers vertically, bit 2 centers horizontally
    public final void draw(Graphics g, int x, int y, int anchor) {
        // BOTTOM and RIGHT take priority over the centering bits here.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameHeight;
        } else if ((anchor & 1) != 0) {
            y -= halfHeight;
        }

        if ((anchor & Graphics.RIGHT) != 0) {
            x -= frameWidth;
        } else if ((anchor & 2) != 0) {
            x -= halfWidth;
        }

        g.setClip(0, 0, 176, 208);
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public final void drawFrame(Graphics g, int x, int y, int frame, int anchor) {
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= frameHeight;
        } else if ((anchor & 1) != 0) {
            y -= halfHeight;
        }

        if ((anchor & Graphics.RIGHT) != 0) {
            x -= frameWidth;
        } else if ((anchor & 2) != 0) {
            x -= halfWidth;
        }

        // The clip shows only the frame rectangle while the image is shifted back by the frame's
        // column and row: frame 6 of 4 columns is column 2, row 1, so 24 by 32 frames draw at x -
        // 48, y - 32.
        g.setClip(x, y, frameWidth, frameHeight);

        int col = frame % columns;
        if (col < 0) {
            col = -col;
        }

        int srcX = x - col * frameWidth;
        int srcY = y - (frame / columns) * frameHeight;

        g.drawImage(image, srcX, srcY, 0);
    }
}
