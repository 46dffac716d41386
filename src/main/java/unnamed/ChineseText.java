/*
 * Loads the lines of the "ch" section of /level/trad.txt, measures each once, and draws lines,
 * strings and numbers in white. Widths come from a fixed per-glyph advance rather than from font
 * measurement, and the aligned methods combine them with boxWidth and boxHeight to offset text
 * within a box. The constructor sets the font, advance and lineWidths those methods read, so it
 * completes before any drawing.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChineseText {

    public int[] lineWidths;
    public String[] lines;

    public int lineHeight;
    public int lineCount = 0;
    public int glyphWidth;
    public int advance;
    public int spaceWidth = 0;
    public int boxHeight;
    public int boxWidth;
    public static String languageCode = "ch";

    public Font font;
    public int spacing = 0;
    public int gap = 0;

    public ChineseText(int boxWidth, int boxHeight, int height, int spacing, int gap) {
        this.boxWidth = boxWidth;
        this.boxHeight = boxHeight;
        this.spacing = spacing;
        lines = new String[199];
        lineWidths = new int[199];
        languageCode = "ch";
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Every non-space character counts as this glyph's width; glyphWidth 16 with spacing 2
        // gives advance 18 and spaceWidth 10.
        glyphWidth = font.stringWidth("\u554a");
        lineHeight = font.getHeight();
        advance = glyphWidth + this.spacing;
        spaceWidth = (advance / 2) + 1;
        loadLines();

        // counted is reset per character, so only a non-space last character removes the trailing
        // spacing: with the numbers above, "ab c" measures 18+18+10+18-2 = 62.
        boolean counted = false;
        for (int i = 0; i < lineCount; i++) {
            lineWidths[i] = 0;
            for (int chIdx = 0; chIdx < lines[i].length(); chIdx++) {
                counted = false;
                if (lines[i].charAt(chIdx) == ' ') {
                    lineWidths[i] += spaceWidth;
                } else {
                    counted = true;
                    lineWidths[i] += advance;
                }
            }
            if (counted) {
                lineWidths[i] -= this.spacing;
            }
        }
        System.gc();
    }

    public final void drawText(Graphics g, int x, int y, String text) {
        drawPlain(g, x, y, text);
    }

    /**
     * Returns true after reading the section and false if the file ends before a matching header;
     * lines fill from index 0 and lineCount ends as the number stored.
     */
    public final boolean loadLines() {
        int langLen = languageCode.length();
        byte[] buf = new byte[1];
        byte[] langBytes = languageCode.getBytes();
        lineCount = 0;

        InputStream is = getClass().getResourceAsStream("/level/trad.txt");
        boolean found = false;

        try {
            // Find language section
            while (!found) {
                // The file ended without the section
                if (is.read(buf) < 0) {
                    throw new IOException();
                }
                if (buf[0] == '[') {
                    found = true;
                    // Only the first langLen bytes after '[' are compared; a mismatch ends the
                    // loop early and the rest of the header is skipped up to ']'.
                    for (int i = 0; i < langLen; i++) {
                        is.read(buf);
                        if (buf[0] != langBytes[i]) {
                            i = langLen;
                            found = false;
                        }
                    }
                    while (buf[0] != ']') {
                        is.read(buf);
                    }
                }
            }

            // Read lines until next section
            String line = "";
            // These reads consume the CR LF after ']', so the loop's first read yields the line's
            // first byte.
            is.read(buf);
            is.read(buf);
            while (buf[0] != '[') {
                // The end of the file ends the last section as the next "[" would.
                if (is.read(buf) < 0) {
                    buf[0] = '[';
                }
                // After CR the two reads take LF and the next line's first byte, which is appended
                // below; so lines need CR LF endings, and a last line without CR is dropped.
                if (buf[0] == '\r') {
                    is.read(buf);
                    is.read(buf);
                    lines[lineCount] = decodeUtf8(line);
                    line = "";
                    lineCount++;
                }
                if (buf[0] != '[') {
                    // Widening a byte to char and narrowing it back in decodeUtf8 keeps its low
                    // eight bits, so UTF-8 sequences reach the decoder intact.
                    line += (char) buf[0];
                }
            }
            return true;
        } catch (IOException e) {
            System.out.println("ERROR: chargement trad.txt");
            return false;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    public static final String decodeUtf8(String text) {
        char[] chars = text.toCharArray();
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) chars[i];
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    // anchor bit 2 centers horizontally, bit 1 centers vertically
    public final void drawLineAligned(Graphics g, int x, int y, int lineIdx, int anchor) {
        int dx = 0;
        int dy = 0;
        if ((anchor & Graphics.RIGHT) != 0) {
            // For example, box 176 and line 100 give dx 76 here, and 38 when centred below.
            dx = boxWidth - lineWidths[lineIdx];
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            dy = boxHeight - lineHeight;
        }
        // Centering runs after RIGHT and BOTTOM, so it wins when both are set; boxHeight 40 and
        // lineHeight 20 give dy 20 for BOTTOM and 10 centred.
        if ((anchor & 2) != 0) {
            dx = (boxWidth - lineWidths[lineIdx]) >> 1;
        }
        if ((anchor & 1) != 0) {
            dy = (boxHeight - lineHeight) >> 1;
        }
        drawLine(g, dx + x, dy + y, lineIdx);
    }

    public final void drawLine(Graphics g, int x, int y, int lineIdx) {
        drawPlain(g, x, y, lines[lineIdx]);
    }

    public final void drawPlain(Graphics g, int x, int y, String text) {
        drawString(g, text, x, y);
    }

    public final void drawLineWith(Graphics g, int x, int y, int lineIdx, int anchor) {
        drawStringWhite(g, x, y, lines[lineIdx], anchor);
    }

    public final void drawString(Graphics g, String text, int x, int y) {
        g.setFont(font);
        // MIDP treats anchor 0 as TOP | LEFT, so (x, y) is the text's top-left corner, clipped to
        // the full 176 by 208 screen.
        g.setClip(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.drawString(text, x, y, 0);
    }

    /**
     * Sets no font or clip and ignores anchor, drawing top-left at (x, y) with whatever font and
     * clip g already has.
     */
    public final void drawStringWhite(Graphics g, int x, int y, String text, int anchor) {
        g.setColor(0xffffff);
        g.drawString(text, x, y, 0);
    }

    public final void drawNumberAligned(Graphics g, int x, int y, int num, int anchor) {
        int dx = 0;
        int dy = 0;
        int remaining = num;
        int numWidth = glyphWidth;

        // One glyph plus one advance per extra digit: 345 loops twice, giving 16 + 2 * 18 = 52
        // with the numbers above; negative values skip the loop and measure as one glyph.
        while (remaining > 9) {
            remaining /= 10;
            numWidth += advance;
        }

        if ((anchor & Graphics.RIGHT) != 0) {
            dx = boxWidth - numWidth;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            dy = boxHeight - lineHeight;
        }
        if ((anchor & 2) != 0) {
            dx = (boxWidth - numWidth) >> 1;
        }
        if ((anchor & 1) != 0) {
            dy = (boxHeight - lineHeight) >> 1;
        }
        drawText(g, x + dx, y + dy, num + "");
    }

    public final void drawNumber(Graphics g, int x, int y, int num) {
        drawPlain(g, x, y, num + "");
    }
}
