/*
 * Moves one computer racer along the track each frame relative to the shared canvas speed and
 * derives its screen column, depth level and lean pose. reset places the racer behind the start by
 * kind, stage and game mode and picks its speed ramp; the constructor leaves limit and step at
 * zero, so reset must run before update for the racer to gain speed. update reads canvas speed,
 * stage, section type and player position, and writes the shared eventPhase, eventTimer and
 * racerFinished. Each update takes one of three branches: normal driving, stunned, or recovering.
 */
package unnamed;

public final class Player {

    public GameCanvas canvas;

    public int position;
    public byte level;
    public byte kind;
    public int step;
    public byte variant;

    public byte pose;
    public boolean stunned;
    public byte stunTimer;
    public byte recoverTimer;
    public int drift;
    public int spreadFactor;

    public int drawX;
    public int limit;
    public int speed;
    public boolean inBounds;

    public int direction;

    public boolean recovering;

    /**
     * Per-stage values indexed by canvas.stage 0 to 6: top speed, speed gain per frame, and start
     * gap between racers in game mode 0.
     */
    public static final int[] limitTable = { 460, 460, 460, 460, 460, 500, 500 };
    public static final int[] stepTable = { 10, 10, 20, 20, 30, 30, 40 };
    public static final int[] spacingTable = { 500, 350, 450, 450, 600, 600, 400 };

    public Player(GameCanvas canvas, byte kind) {
        this.canvas = canvas;
        this.kind = kind;
        variant = (byte) (kind % 3);
    }

    public final void reset() {
        if (canvas.gameMode == 0) {
            // Racers start behind the line in order of kind: stage 1, kind 2 gives -10 - 2 * 350 =
            // -710.
            position = -10 - kind * spacingTable[canvas.stage];
            limit = 460;
            step = 20;
        } else {
            limit = limitTable[canvas.stage];
            step = stepTable[canvas.stage];
            switch (canvas.stage) {
                case 0:
                    position = -10 - kind * 300;
                    break;
                case 1:
                    position = -100 - kind * 600;
                    break;
                case 2:
                    position = -10 - kind * 400;
                    break;
                case 3:
                    position = -10 - kind * 300;
                    break;
                case 4:
                case 5:
                    position = -120 - kind * 800;
                    break;
                // Here every kind starts together at -150.
                case 6:
                    position = -150;
                    break;
            }
        }
        // spreadFactor scales the lateral offset added to drawX in update.
        spreadFactor = canvas.abs(canvas.random.nextInt() % 3) + 1;
        drift = 0;
        speed = 0;
        direction = 0;
        level = 0;
        stunned = false;
        stunTimer = 0;
        recovering = false;
        recoverTimer = 0;
    }

    public final void update() {
        // This uses last frame's speed, before the ramp below. For example, canvas.speed 500 and
        // speed 460 give dt 40, which moves the racer 1 unit.
        int dt = canvas.speed - speed;

        // Speed climbs by step toward limit and snaps down at once if a section lowered limit.
        if (speed < limit) {
            speed += step;
        } else if (speed > limit) {
            speed = limit;
        }

        inBounds = true;
        if (position <= 5) {
            inBounds = false;
        } else if (position > 96) {
            inBounds = false;
        }

        if (!stunned && !recovering) {
            // Integer division drops any dt between -39 and 39, and a negative dt moves the racer
            // back.
            position += dt / 40;
            // Inside 1 to 125 position indexes roadCurve and drift steps one toward zero; outside
            // it drift and drawX keep their values.
            if (position > 0 && position < 126) {
                if (drift < 0) {
                    drift++;
                } else if (drift > 0) {
                    drift--;
                }
                // Example: position 50 with spreadFactor 2 gives (40 + 100) * 2 / 4 = 70.
                int lateral = (40 + position * 2) * spreadFactor / 4;
                // With position 50, lateral 70 and tilt, drift and curve at zero, drawX is 68 - 50
                // + 70 = 88.
                drawX = 68 - position + drift - canvas.tilt * position / 6
                        + canvas.roadCurve[position] + lateral;
            }

            // These limits replace the stage limit while the racer is inside a section's window,
            // and take effect through the ramp on the next update.
            switch (canvas.sectionType) {
                case 1:
                    if (position > 70 && position < 100) {
                        limit = 500;
                    } else {
                        limit = limitTable[canvas.stage];
                    }
                    break;
                case 2:
                    if (position <= 100 && position >= 80) {
                        limit = 540;
                    } else {
                        limit = limitTable[canvas.stage];
                    }
                    break;
                case 3:
                    // eventPhase runs 0 to 1 to 2 to 3 to 4. Each timed phase lasts until
                    // eventTimer passes 100. Every racer's update advances the shared timer, so
                    // more racers make it run faster.
                    if (position > 50 && canvas.eventPhase == 0) {
                        canvas.eventPhase = 1;
                        canvas.eventTimer = 1;
                    } else if (position > 50 && canvas.eventPhase == 2) {
                        canvas.eventPhase = 3;
                        canvas.eventTimer = 1;
                    }
                    if (canvas.eventTimer > 0) {
                        canvas.eventTimer++;
                        if (canvas.eventTimer > 100) {
                            canvas.eventTimer = 0;
                            canvas.eventPhase++;
                        }
                        limit = 680;
                    } else if (canvas.eventPhase == 0) {
                        limit = 560;
                    } else {
                        limit = 520;
                    }
                    break;
            }

            // direction was set at the end of the previous update, so the pose lags it by one
            // frame.
            if (direction < 0) {
                pose = 0;
            } else if (direction > 0) {
                pose = 2;
            } else {
                pose = 1;
            }
        } else if (stunned) {
            // Zeroing speed means dt is the full canvas.speed once stunned ends.
            speed = 0;
            // While stunned or recovering the racer is pushed forward by a fixed amount that grows
            // with canvas speed, and stands still at canvas speed 100 or less.
            if (canvas.speed > 350) {
                position += 6;
            } else if (canvas.speed > 200) {
                position += 4;
            } else if (canvas.speed > 100) {
                position += 2;
            }
            if (canvas.frameCount % 2 == 0) {
                stunTimer++;
            }
            // stunTimer counts only even frames, so about a dozen frames pass before recovery,
            // which then lasts 51 updates.
            if (stunTimer > 5) {
                inBounds = false;
                stunned = false;
                recovering = true;
                recoverTimer = 0;
            }
        } else if (recovering) {
            if (canvas.speed > 350) {
                position += 6;
            } else if (canvas.speed > 200) {
                position += 4;
            } else if (canvas.speed > 100) {
                position += 2;
            }
            recoverTimer++;
            if (recoverTimer > 50) {
                recovering = false;
            }
        }

        // Example: position 47 gives level 4, -30 gives 0, and 80 is capped at 6.
        level = (byte) (position / 10);
        if (level < 0) {
            level = 0;
        }
        if (level > 6) {
            level = 6;
        }

        // lean away when the player acts close by
        direction = 0;
        // The lean window runs from 20 behind to 10 ahead: at position 60 a player between 40 and
        // 70 sets direction to the sign of playerDirection.
        if ((canvas.leanActive || canvas.leanHeld) && canvas.playerPosition >= position - 20
                && canvas.playerPosition <= position + 10) {
            if (canvas.playerDirection < 0) {
                direction = -1;
            } else if (canvas.playerDirection > 0) {
                direction = 1;
            }
        }

        // This never clears racerFinished.
        if (position > canvas.trackLength + canvas.finishOffset) {
            canvas.racerFinished = true;
        }
    }
}
