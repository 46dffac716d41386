/*
 * Checks two drawing helpers inside the emulator that GameCanvasTest starts. It confirms that
 * ChineseText's stored line widths match its lines and that its language-dependent loading picks
 * or rejects a section. It also checks that SpriteSheet.drawFrame paints exactly one frame's
 * pixels at the anchored place on an otherwise black image.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawingTest {

    @BeforeClass
    public static void startPhone() {
        GameCanvasTest.startPhone();
    }

    @Test
    public void lineWidthsCountAnAdvanceAPerCharacterLessTheLastSpacing() {
        ChineseText text = new ChineseText(176, 208, 208, 2, 0);
        for (int i = 0; i < text.lineCount; i++) {
            // Example: a three-character line with an advance of 12 must be 34 wide, since the
            // spacing after its last character is not counted.
            assertEquals(text.lines[i].length() * text.advance - 2, text.lineWidths[i]);
        }
    }

    @Test(timeout = 10000)
    public void loadLinesReadsTheLastSectionAndStopsWhenNoneMatches() {
        ChineseText text = new ChineseText(176, 208, 208, 2, 0);
        // languageCode is static, so setting it here affects every ChineseText; the timeout fails
        // the test if loading never stops.
        ChineseText.languageCode = "en";
        assertTrue(text.loadLines());
        assertEquals(3, text.lineCount);
        assertEquals("finish", text.lines[2]);
        ChineseText.languageCode = "xx";
        assertFalse(text.loadLines());
        assertEquals(0, text.lineCount);
    }

    @Test
    public void drawFramePaintsOnlyTheChosenFrameAtTheAnchoredPlace() {
        // The test sheet holds 2x2 frames of 4x4 pixels: red, green, blue and yellow.
        SpriteSheet sheet = new SpriteSheet("/img/sheet.png", 2, 2);
        Image target = Image.createImage(16, 16);
        Graphics g = target.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 16, 16);
        // Bottom and centred across: the cell spans x 6..9 and y 8..11.
        sheet.drawFrame(g, 8, 12, 3, Graphics.BOTTOM | 2);
        int[] rgb = new int[256];
        target.getRGB(rgb, 0, 16, 0, 0, 16, 16);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                boolean inCell = x >= 6 && x < 10 && y >= 8 && y < 12;
                // The mask drops alpha, so only the colour is compared.
                assertEquals("pixel " + x + "," + y, inCell ? 0xffff00 : 0, rgb[y * 16 + x] & 0xffffff);
            }
        }
    }
}
