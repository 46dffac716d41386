/*
 * Runs a three-racer road game on a MIDP canvas. A thread started when the canvas is shown ticks
 * about every 50 ms: it advances a round through step only while state is 1, and it repaints in
 * every state. Key presses set flags such as accelerating and playerDirection, which the next step
 * reads. startRace resets the round, draws a new road bend through startSection and resets each
 * Player. In each step the Player objects update after speed, distance, section and tilt have
 * moved on, and the round ends once racerFinished is seen true.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import game.GameMidlet;

public final class GameCanvas extends Canvas implements Runnable {

    public ChineseText text;
    public SpriteSheet background;
    public SpriteSheet racerSheet;
    public SpriteSheet playerSheet;
    public Player[] racers;
    public Random random = new Random();

    // 0 the title screen, 1 a round, 2 its result
    public int state = 0;
    /**
     * Set by showNotify, which also starts a fresh thread each time the canvas is shown, and
     * cleared by hideNotify to end the loop in run.
     */
    public boolean running;

    // 0 the race mode, 1 the stage mode; stage is 0..6, as in Player's tables
    public int gameMode;
    public int stage;

    public int frameCount;
    public int speed;
    public int distance;
    public boolean accelerating;
    public int tilt;
    public int sectionType;
    public int eventPhase;
    public int eventTimer;
    /**
     * One bend offset for each of the 126 track positions, rewritten on every section change.
     */
    public int[] roadCurve = new int[126];
    public int trackLength;
    public int finishOffset;
    /**
     * Cleared by startRace and checked at the end of each step, which moves to the result state
     * once it is true.
     */
    public boolean racerFinished;

    // The player's own place on the track and its steering
    public int playerPosition = 90;
    public int playerDirection;
    /**
     * True from a LEFT or RIGHT press until the end of the next step, which clears it; leanHeld
     * instead lasts until the key is released.
     */
    public boolean leanActive;
    public boolean leanHeld;

    public GameCanvas(GameMidlet midlet) {
        setFullScreenMode(true);
        text = new ChineseText(176, 208, 208, 2, 0);
        background = new SpriteSheet("/img/back.png", 1, 1);
        racerSheet = new SpriteSheet("/img/racer.png", 9, 7);
        playerSheet = new SpriteSheet("/img/player.png", 3, 1);
        racers = new Player[3];
        for (int kind = 0; kind < racers.length; kind++) {
            // Each racer is built with its index 0..2 as its kind.
            racers[kind] = new Player(this, (byte) kind);
        }
    }

    public final int abs(int value) {
        return value < 0 ? -value : value;
    }

    public final void showNotify() {
        running = true;
        new Thread(this).start();
    }

    public final void hideNotify() {
        running = false;
    }

    public final void run() {
        while (running) {
            if (state == 1) {
                step();
            }
            repaint();
            // serviceRepaints waits for the paint to finish, so each frame is drawn before the
            // thread sleeps and the next step begins.
            serviceRepaints();
            try {
                // About 20 frames a second; at the top speed of 720 a frame adds 18 to distance.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    public final void startRace() {
        frameCount = 0;
        speed = 0;
        distance = 0;
        tilt = 0;
        racerFinished = false;
        trackLength = roadCurve.length;
        // How far past the track's near end a racer drops before it has finished
        finishOffset = 1000;
        for (int kind = 0; kind < racers.length; kind++) {
            racers[kind].reset();
        }
        sectionType = 0;
        startSection();
        state = 1;
    }

    public final void startSection() {
        eventPhase = 0;
        eventTimer = 0;
        // A bend of -1, 0 or 1, sharpest at the far end of the track
        int bend = random.nextInt() % 2;
        for (int p = 0; p < roadCurve.length; p++) {
            roadCurve[p] = bend * (125 - p) * (125 - p) / 250;
        }
    }

    // One frame of a round
    public final void step() {
        frameCount++;
        if (accelerating) {
            // Holding UP adds 10 a frame and reaches 720 after 72 frames from rest; releasing it
            // takes off 5 a frame, never going below 0.
            speed = Math.min(speed + 10, 720);
        } else {
            speed = Math.max(speed - 5, 0);
        }
        distance += speed / 40;

        // Sections cycle 0, 1, 2, 3 every 1000 units; for example, distance 3008 gives 3, and 4008
        // wraps back to 0.
        int type = distance / 1000 % 4;
        if (type != sectionType) {
            sectionType = type;
            startSection();
        }

        // Tilt moves by the held direction each frame and stays within -5..5, so holding right for
        // seven frames from 0 stops at 5.
        tilt = Math.max(-5, Math.min(5, tilt + playerDirection));

        for (int i = 0; i < racers.length; i++) {
            Player racer = racers[i];
            racer.update();
            // A racer in the player's way is hit
            if (racer.inBounds && !racer.stunned && !racer.recovering
                    && abs(racer.position - playerPosition) <= 8 && abs(racer.drawX - 88) <= 16) {
                // A hit needs the racer within 8 of the player's position 90 and within 16 of the
                // player's x of 88; a racer at position 85 with drawX 100 is hit. Stunned or
                // recovering racers are skipped, so a racer is not hit again while it is down.
                racer.stunned = true;
                racer.stunTimer = 0;
            }
        }
        // Clearing this after the racers update means a press's lean is seen by exactly one step.
        leanActive = false;
        if (racerFinished) {
            state = 2;
        }
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (state == 0) {
            if (action == UP || action == DOWN) {
                // UP and DOWN both toggle between the two modes.
                gameMode = 1 - gameMode;
            } else if (action == LEFT && stage > 0) {
                stage--;
            } else if (action == RIGHT && stage < 6) {
                stage++;
            } else if (action == FIRE) {
                startRace();
            }
        } else if (state == 1) {
            if (action == UP) {
                accelerating = true;
            } else if (action == LEFT || action == RIGHT) {
                // LEFT gives -1 and RIGHT gives 1, the same values that step adds to tilt and that
                // paint turns into player frames 0 and 2.
                playerDirection = action == LEFT ? -1 : 1;
                leanActive = true;
                leanHeld = true;
            }
        } else if (action == FIRE) {
            // In the result state only FIRE does anything; it returns to the title and leaves the
            // round's values for the next startRace to reset.
            state = 0;
        }
    }

    /**
     * Releases act in every state, so letting go of a key pressed during a round still clears its
     * flag after the round ends.
     */
    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (action == UP) {
            accelerating = false;
        } else if (action == LEFT || action == RIGHT) {
            playerDirection = 0;
            leanHeld = false;
        }
    }

    public final void paint(Graphics g) {
        background.draw(g, 0, 0, 0);
        if (state == 0) {
            // The mode's name and the chosen stage, centred across the screen
            text.drawLineAligned(g, 0, 80, gameMode, 2);
            text.drawNumberAligned(g, 0, 110, stage + 1, 2);
            return;
        }
        for (int i = 0; i < racers.length; i++) {
            Player racer = racers[i];
            // Only racers at positions 1..125 are drawn, each 60 pixels below its position on
            // screen.
            if (racer.position >= 1 && racer.position <= 125) {
                // The frame index is level * 9 + variant * 3 + pose on the 9-wide sheet; for
                // example, level 1, variant 2 and pose 0 pick frame 15.
                racerSheet.drawFrame(g, racer.drawX, 60 + racer.position,
                        racer.level * 9 + racer.variant * 3 + racer.pose, Graphics.BOTTOM | 2);
            }
        }
        // The player is always drawn at x 88, the value the hit test in step compares with drawX,
        // using frame 0, 1 or 2 for direction -1, 0 or 1.
        playerSheet.drawFrame(g, 88, 60 + playerPosition, playerDirection + 1, Graphics.BOTTOM | 2);
        text.drawNumber(g, 2, 2, speed);
        if (state == 2) {
            text.drawLineAligned(g, 0, 0, 2, 3);
        }
    }
}
