/*
 * Drives GameCanvas through MicroEmulator without a screen. The MIDlet is started once per JVM,
 * and each test builds its own canvas and presses keys through game actions. The tests then call
 * step and paint by hand to check mode and stage selection, a full round with a hit and recovery,
 * stage starting places, section changes and lean poses. Only the first test looks at the canvas
 * that the MIDlet itself shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.GameMidlet;

public class GameCanvasTest {

    GameCanvas canvas;

    // Starts the MIDlet in MicroEmulator once per test JVM, as the phone does.
    static GameMidlet startPhone() {
        // Later calls reuse the running MIDlet, which lets DrawingTest call this too.
        if (MIDletBridge.getCurrentMIDlet() == null) {
            Headless.main(new String[] {"--appclassloader", "system", "game.GameMidlet"});
        }
        return (GameMidlet) MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void setUp() {
        // Never shown, so it runs no thread and the test drives it frame by frame.
        canvas = new GameCanvas(startPhone());
    }

    void press(int action) {
        // getKeyCode turns a game action back into a key code, so keyPressed's getGameAction sees
        // the same action.
        canvas.keyPressed(canvas.getKeyCode(action));
    }

    @Test
    public void midletShowsTitleWithChineseLines() throws Exception {
        GameMidlet midlet = startPhone();
        // Waits up to 50 × 100 ms for the MIDlet to put its canvas on the display.
        for (int i = 0; i < 50 && midlet.display.getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        assertSame(midlet.canvas, midlet.display.getCurrent());
        assertEquals(0, midlet.canvas.state);
        ChineseText text = midlet.canvas.text;
        assertEquals(3, text.lineCount);
        // The default text holds the two mode names and then the finish line, in that order.
        assertEquals("竞速", text.lines[0]);
        assertEquals("关卡", text.lines[1]);
        assertEquals("终点", text.lines[2]);
    }

    @Test
    public void titleKeysSwitchModeAndKeepStageInRange() {
        press(Canvas.UP);
        assertEquals(1, canvas.gameMode);
        press(Canvas.DOWN);
        assertEquals(0, canvas.gameMode);
        // LEFT at stage 0 stays at 0, and eight RIGHTs stop at 6.
        press(Canvas.LEFT);
        assertEquals(0, canvas.stage);
        for (int i = 0; i < 8; i++) {
            press(Canvas.RIGHT);
        }
        assertEquals(6, canvas.stage);
        press(Canvas.LEFT);
        assertEquals(5, canvas.stage);
    }

    @Test
    public void raceModeRoundRunsFromFireToResult() {
        press(Canvas.FIRE);
        assertEquals(1, canvas.state);
        for (int kind = 0; kind < 3; kind++) {
            // Racers start at negative positions, outside the drawn range, each a further
            // spacingTable[0] back.
            assertEquals(-10 - kind * Player.spacingTable[0], canvas.racers[kind].position);
            int spreadFactor = canvas.racers[kind].spreadFactor;
            assertTrue(spreadFactor >= 1 && spreadFactor <= 3);
            // Every racer in the player's lane, so that it can be hit
            canvas.racers[kind].spreadFactor = 2;
        }
        press(Canvas.UP);
        Player first = canvas.racers[0];
        Image screen = Image.createImage(176, 208);
        boolean near = false, stunned = false, recovering = false, racingAgain = false;
        // The 1000-frame limit ends a round that never finishes, and the assertion on state then
        // fails.
        for (int frame = 0; frame < 1000 && canvas.state == 1; frame++) {
            canvas.step();
            // This is the same 1..125 range that paint uses, so the single paint call draws the
            // first racer.
            if (first.position > 0 && first.position < 126 && !near) {
                near = true;
                canvas.paint(screen.getGraphics());
            }
            stunned |= first.stunned;
            // Each flag can only turn on after the one before it, so the test proves the order:
            // hit, recovery, then racing again.
            recovering |= stunned && first.recovering;
            racingAgain |= recovering && !first.recovering;
        }
        assertTrue(near && stunned && recovering && racingAgain);
        assertEquals(2, canvas.state);
        canvas.paint(screen.getGraphics());
        press(Canvas.FIRE);
        assertEquals(0, canvas.state);
    }

    @Test
    public void stageModeStartsRacersAtTheStagesPlaces() {
        press(Canvas.UP);
        for (int i = 0; i < 4; i++) {
            press(Canvas.RIGHT);
        }
        press(Canvas.FIRE);
        for (int kind = 0; kind < 3; kind++) {
            // In stage 4 of the stage mode, racers start 800 apart from -120, each with a step of
            // 30.
            assertEquals(-120 - kind * 800, canvas.racers[kind].position);
            assertEquals(30, canvas.racers[kind].step);
        }
        // A frame moves them on; stage 5 starts them at stage 4's places again
        canvas.speed = 400;
        canvas.step();
        // Setting state to 0 by hand returns to the title, so RIGHT picks stage 5.
        canvas.state = 0;
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        for (int kind = 0; kind < 3; kind++) {
            assertEquals(-120 - kind * 800, canvas.racers[kind].position);
        }
    }

    @Test
    public void sectionChangeResetsEventAndSectionThreeMovesItOn() {
        press(Canvas.FIRE);
        press(Canvas.UP);
        canvas.racers[0].position = 200;
        canvas.speed = 720;
        canvas.distance = 990;
        canvas.eventPhase = 3;
        // At 720 one step adds 18, taking 990 to 1008 and into section 1, and the section change
        // resets the phase from 3 to 0.
        canvas.step();
        assertEquals(1, canvas.sectionType);
        assertEquals(0, canvas.eventPhase);
        // Section 3: a racer past 50 starts the event, and each phase ends when its timer passes 100
        canvas.distance = 2990;
        // 2990 plus 18 reaches 3008, section 3. startSection zeroes the phase before the racers
        // update, so the 1 seen here comes from that same step's racer update, with racer 0 at
        // 200.
        canvas.step();
        assertEquals(3, canvas.sectionType);
        assertEquals(1, canvas.eventPhase);
        for (int frame = 0; frame < 50 && canvas.eventPhase < 3; frame++) {
            canvas.step();
        }
        assertEquals(3, canvas.eventPhase);
    }

    @Test
    public void leftTurnsARacerWithinReachToPoseZero() {
        press(Canvas.FIRE);
        // 105 is 15 from the player's position of 90.
        canvas.racers[0].position = 105;
        press(Canvas.LEFT);
        // Only the first of these two steps sees the press's lean, because step clears leanActive.
        canvas.step();
        canvas.step();
        assertEquals(0, canvas.racers[0].pose);
        // Far away, the racer keeps its upright pose
        assertEquals(1, canvas.racers[1].pose);
    }
}
