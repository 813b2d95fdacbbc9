package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Trap;

public final class GameState extends Canvas implements Runnable {
    private static final short[] bonusLimits = new short[]{160, 130, 130, 130, 130, 140};
    public static int bonusCount;
    public static int difficulty;
    private int[] hitBox = new int[4];
    private int scrollBase;
    private int activeLayerCount;
    private int hintTimer;
    private int health;
    private int ammo;
    private int actionTimer;
    private int blinkTimer;
    private int frameCount;
    public int cameraX2;
    public int cameraY2;
    public int cursor2;
    private short lastIndexA = -1;
    private short lastIndexB = -1;
    private short dialogIndex;
    static short limitLeft = -1;
    static short limitRight = -1;
    short[] animThresholds;
    short[] enemyX;
    short[] animOffsets;
    byte[] animEnabled;
    private short bossPhase;
    short mapRows;
    short mapCols;
    private byte scrollTableA;
    private byte scrollTableB;
    private byte pendingState = -1;
    private byte pendingX = -1;
    private byte menuDepth;
    private byte pendingZ;
    static byte flagT;
    static byte flagU;
    static byte activeSlot;
    byte[] tileData;
    byte pendingAction = -1;
    byte currentDirection = -1;
    public static byte gameMode = -1;
    byte flagByte;
    byte dropType;
    byte bonusState;
    private boolean paused = false;
    static boolean inTransition = false;
    static boolean cameraActive = false;
    static boolean fastLoad = false;
    static boolean dialogOpen;
    boolean hasSwitched = false;
    boolean isMuted = false;
    boolean soundOn = false;
    public Actor hero;
    Actor focus;
    public Config config;
    Cursor cursor = new Cursor();
    private Monster2[] buttons;
    Button[] actorGroupA;
    Button[] triggers;
    public Trap[] exits;
    Image backBuffer = null;
    Graphics gfx;
    Image[] tileImages = new Image[81];
    Image[] animImages;
    static byte fallSpeed;
    static boolean isKeyPressed;
    private static short[] keyTimers;
    private int animTime;
    private int animFrame4;
    private int animSpeed;
    static boolean isMessageShown;
    private static int messageTimer;
    static boolean bonusShown;
    private static int saveCount;

    /**
     * Returns false on a call that applied a vertical scroll step, and true once none remain.
     * cameraY2 is rebuilt from focus first, so each step offsets the clamped follow position.
     */
    public final boolean tickScroll() {
        cameraY2 = focus.y - 120;
        if (cameraY2 < 0)
            cameraY2 = 0;
        // The lower clamp runs first and the upper second. On a map shorter than 320 px the upper
        // bound wins: mapRows 10 gives cameraY2 = -160.
        if (cameraY2 > (mapRows << 4) - 320)
            cameraY2 = (mapRows << 4) - 320;

        if (lastIndexB >= 0) {
            cameraY2 -= GameStatus.scrollStepsY[scrollTableB][lastIndexB];
            hero.offsetY -= GameStatus.scrollStepsY[scrollTableB][lastIndexB];
            lastIndexB--;
            return false;
        }
        return true;
    }

    private void applyState(int code) {
        // pendingState keeps code - 1. Code 100 sets scene 8 at once, and code 101 leaves the
        // scene unchanged. Any other value indexes demoScripts and must fit in a byte.
        pendingState = (byte) (code - 1);
        if (pendingState == 100) {
            return;
        }
        if (pendingState == 99) {
            setScene((byte) 8);
            return;
        }
        if (GameData.demoScripts[pendingState][0] == code) {
            setScene((byte) 8);
        }
    }

    private void updateDemo() {
        try {
            updateGame();
            if (pendingState == 99) {
                // Pan the camera toward the target point until the view leaves the region or the map
                if (flagByte == 8 && blinkTimer++ > 20) {
                    int angle = GameStatus.angleIndex(health - hero.x, ammo - hero.y);
                    // The step is 6 * entry / 64, rounded down. An entry of 64 gives 6 px and 32
                    // gives 3. An entry of -1 gives -1, because >> rounds toward negative
                    // infinity.
                    int stepX = 6 * GameData.sinTable[angle] >> 6;
                    // Moving the angle on by 10 of the 40 table steps reads the sine a quarter
                    // turn later, which gives the vertical component. The % 40 wraps the index.
                    int stepY = 6 * GameData.sinTable[(angle + 10) % 40] >> 6;
                    cameraX2 += stepX;
                    cameraY2 += stepY;
                    int[] view;
                    // This picks the half of the screen the pan is moving away from. Moving up
                    // tests the bottom 240x160, and moving right tests the left 120x320. A nonzero
                    // vertical step takes priority over a horizontal one.
                    if (stepY < 0) {
                        view = new int[]{cameraX2, cameraY2 + 160, 240, 160};
                    } else if (stepY > 0) {
                        view = new int[]{cameraX2, cameraY2, 240, 160};
                    } else if (stepX > 0) {
                        view = new int[]{cameraX2, cameraY2, 120, 320};
                    } else if (stepX < 0) {
                        view = new int[]{cameraX2 + 120, cameraY2, 120, 320};
                    } else {
                        view = new int[]{cameraX2, cameraY2, 240, 320};
                    }

                    // Panning goes on only while that half misses hitBox and the whole view still
                    // lies inside the map. Touching hitBox or crossing a map edge sets scene 9.
                    if (!Player.intersects(view, hitBox)) {
                        int outside = cameraX2 >= 0 && cameraY2 >= 0
                                && cameraX2 + 240 <= mapCols << 4
                                && cameraY2 + 320 <= mapRows << 4 ? 0 : 1;
                        if (outside == 0) {
                            return;
                        }
                    }

                    setScene((byte) 9);
                }

                return;
            }

            if (flagByte != 8) {
                return;
            }

            // The script row holds [0] code, [1] x step, [2] y step, [3] first moving frame and
            // [4] last moving frame. With [3]=10, [4]=40 and an x step of 2, the camera moves on
            // 31 frames, 62 px in total, and scene 9 is set on frame 40.
            byte moveX = GameData.demoScripts[pendingState][1];
            byte moveY = GameData.demoScripts[pendingState][2];
            byte endTime = GameData.demoScripts[pendingState][4];
            ++blinkTimer;
            if (blinkTimer >= GameData.demoScripts[pendingState][3]) {
                if (blinkTimer <= endTime) {
                    cameraX2 += moveX;
                    cameraY2 += moveY;
                }
            }

            if (blinkTimer >= endTime) {
                setScene((byte) 9);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("update demo error =  ").append(e).toString());
        }
    }

    private void updatePanel() {
        if (cursor != null && cursor.active) {
            cursor.update();
        }
    }

    private void flushPending() {
        if (currentDirection != -1) {
            setMenuState((byte) 0, (byte) 15);
        }
    }

    private static void updateSprites(Player[] sprites) {
        if (sprites != null) {
            for (int index = 0; index < sprites.length; ++index) {
                if (sprites[index] != null && sprites[index].active) {
                    sprites[index].update();
                }
            }
        }
    }

    private void updateTraps() {
        if (exits != null) {
            for (int index = 0; index < exits.length; ++index) {
                if (exits[index].isActive()) {
                    exits[index].update();
                }
            }
        }
    }

    /**
     * Mirrors the look-ahead across the 240-px screen width, so 160 becomes 80 and the focus moves
     * to the other side of the view.
     */
    final void flipScrollDistance() {
        dialogIndex = (short) (240 - dialogIndex);
    }

    private void followCamera() {
        if (gameMode == 3) {
            if (gameMode != 3) {
                return;
            }

            // Auto-scrolling stage: the camera speeds up the further it has travelled
            if (flagByte != 4) {
                // State 14 is also the state set below when the camera overtakes the hero, so
                // scrolling stops there.
                if (hero.state == 14 || hero.state == 22) {
                    return;
                }

                // keyTimers[0] and [1] are camera-x thresholds, so keyTimers must hold two entries
                // before mode 3 runs. Before the first, speed is fixed at 2. Before the second,
                // speed rises by 1 every 10 frames up to 6, and after it up to 10.
                if (cameraX2 < keyTimers[0]) {
                    fallSpeed = (byte) 2;
                    cameraX2 += fallSpeed;
                } else if (cameraX2 < keyTimers[1]) {
                    if (frameCount++ % 10 == 0 && fallSpeed < 6) {
                        ++fallSpeed;
                    }

                    cameraX2 += fallSpeed;
                } else {
                    if (frameCount++ % 10 == 0 && fallSpeed < 10) {
                        ++fallSpeed;
                    }

                    cameraX2 += fallSpeed;
                }

                // Near the left edge, config.x is held at cameraX2 + 16 unless isKeyPressed is
                // set. With it set, the hero is left behind and stopped in state 14 once the
                // camera passes hero.x + 16.
                if (hero.x - 16 <= cameraX2) {
                    if (!isKeyPressed) {
                        config.x = cameraX2 + 16;
                    } else if (cameraX2 >= hero.x + 16) {
                        hero.setVelocity(0, 0);
                        hero.setState((byte) 14);
                    }
                } else if (hero.x + 16 >= cameraX2 + 240) {
                    config.x = cameraX2 + 240 - 16;
                }
            }

            if (cameraX2 < 0) {
                cameraX2 = 0;
            }
            if (cameraX2 + 240 > mapCols << 4) {
                cameraX2 = (mapCols << 4) - 240;
            }
            // The camera follows vertically only while moveState is nonzero, and keeps the focus
            // 100 px from the top rather than 120.
            if (hero.moveState != 0) {
                cameraY2 = focus.y - 100;
            }

            if (cameraY2 < 0) {
                cameraY2 = 0;
            }
            if (cameraY2 + 320 > mapRows << 4) {
                cameraY2 = (mapRows << 4) - 320;
            }
            applyScrollSteps();
        } else if (gameMode == 60) {
            int target;
            if (inTransition) {
                return;
            }

            if (cameraActive) {
                // The look-ahead grows by 8 px per frame up to bonusLimits[0], so it takes 20
                // frames to go from 0 to 160.
                dialogIndex += 8;
                if (dialogIndex >= bonusLimits[0]) {
                    dialogIndex = bonusLimits[0];
                }

                if (!paused) {
                    // dialogIndex is the focus's distance from a screen edge. At the 160 cap,
                    // facing 1 puts the focus at screen x 80, and any other facing puts it at x
                    // 160.
                    target = focus.facing == 1 ? focus.x + dialogIndex - 240 : focus.x - dialogIndex;
                    cameraX2 = target;
                } else {
                    if (focus.facing == 1) {
                        target = focus.x + dialogIndex - 240 - scrollBase;
                    } else {
                        target = focus.x - dialogIndex - scrollBase;
                    }

                    if (target > 0) {
                        if (hintTimer < target) {
                            hintTimer += 4;
                        } else {
                            paused = false;
                            hintTimer = target;
                        }
                    } else if (hintTimer > target) {
                        hintTimer -= 4;
                    } else {
                        paused = false;
                        hintTimer = target;
                    }

                    cameraX2 = scrollBase + hintTimer;
                }
            }

            if (cameraX2 < 0) {
                cameraX2 = 0;
            }
            if (cameraX2 + 240 > mapCols << 4) {
                cameraX2 = (mapCols << 4) - 240;
            }
            cameraY2 = focus.y - 120;
            if (cameraY2 < 0) {
                cameraY2 = 0;
            }
            if (cameraY2 + 320 > mapRows << 4) {
                cameraY2 = (mapRows << 4) - 320;
            }
            applyScrollSteps();
        } else {
            int target;
            if (inTransition) {
                return;
            }

            dialogIndex += 8;
            if (dialogIndex >= bonusLimits[0]) {
                dialogIndex = bonusLimits[0];
            }

            if (!paused) {
                target = focus.facing == 1 ? focus.x + dialogIndex - 240 : focus.x - dialogIndex;
                cameraX2 = target;
            } else {
                if (focus.facing == 1) {
                    target = focus.x + dialogIndex - 240 - scrollBase;
                } else {
                    target = focus.x - dialogIndex - scrollBase;
                }

                // While paused, hintTimer moves toward the target, measured from scrollBase, in
                // 4-px steps and can overshoot by up to 3 px for one frame. Once it arrives,
                // paused clears and direct following resumes.
                if (target > 0) {
                    if (hintTimer < target) {
                        hintTimer += 4;
                    } else {
                        paused = false;
                        hintTimer = target;
                    }
                } else if (hintTimer > target) {
                    hintTimer -= 4;
                } else {
                    paused = false;
                    hintTimer = target;
                }

                cameraX2 = scrollBase + hintTimer;
            }

            // Keep the camera inside the locked horizontal range, if one is set
            if (limitLeft != -1 || limitRight != -1) {
                // The camera is held at least 16 px right of limitLeft, with its right edge at
                // most limitRight. scrollBase records the result, and the paused easing measures
                // from it.
                if (cameraX2 < limitLeft + 16) {
                    scrollBase = cameraX2 = limitLeft + 16;
                } else {
                    scrollBase = cameraX2;
                }

                if (cameraX2 + 240 >= limitRight) {
                    scrollBase = cameraX2 = limitRight - 240;
                } else {
                    scrollBase = cameraX2;
                }
            }

            if (cameraX2 < 0) {
                cameraX2 = 0;
            }
            if (cameraX2 + 240 > mapCols << 4) {
                cameraX2 = (mapCols << 4) - 240;
            }
            cameraY2 = focus.y - 120;
            if (cameraY2 < 0) {
                cameraY2 = 0;
            }
            if (cameraY2 + 320 > mapRows << 4) {
                cameraY2 = (mapRows << 4) - 320;
            }

            applyScrollSteps();
        }
    }

    final void resetScroll() {
        if (gameMode == 3) {
            cameraX2 = 0;
            fallSpeed = 2;
            isKeyPressed = false;
        }
    }

    private void updateAnimations() {
        // animEnabled, animOffsets, animThresholds and tileData must each be at least as long as
        // animImages.
        if (animImages != null) {
            for (int index = 0; index < animImages.length; ++index) {
                if (animEnabled[index] != 0) {
                    // Enabled layers advance by tileData[index] per frame and drop to 0 at the
                    // threshold, discarding any overshoot. With step 3 and threshold 16, the
                    // offset goes from 15 to 0.
                    animOffsets[index] = (short) (animOffsets[index] + tileData[index]);
                    if (animOffsets[index] >= animThresholds[index]) {
                        animOffsets[index] = 0;
                    }
                } else
                    animOffsets[index] = (short) (cameraX2 >> tileData[index]);
            }
        }
    }

    /**
     * The indexes name the last table entry used. Steps run from there down to 0, one per frame,
     * so index 3 gives 4 frames and -1 gives none.
     */
    public final void setScrollSteps(int tableX, int tableY, int indexX, int indexY) {
        scrollTableA = (byte) tableX;
        scrollTableB = (byte) tableY;
        lastIndexA = (short) indexX;
        lastIndexB = (short) indexY;
    }

    /**
     * The two axes step independently in the same frame, and the hero's offset moves by the same
     * amount as the camera.
     */
    private void applyScrollSteps() {
        if (lastIndexB >= 0) {
            cameraY2 -= GameStatus.scrollStepsY[scrollTableB][lastIndexB];
            hero.offsetY -= GameStatus.scrollStepsY[scrollTableB][lastIndexB];
            lastIndexB--;
        }

        if (lastIndexA >= 0) {
            cameraX2 -= GameStatus.scrollStepsX[scrollTableA][lastIndexA];
            hero.offsetX -= GameStatus.scrollStepsX[scrollTableA][lastIndexA];
            lastIndexA--;
        }
    }

    private void updateGame() {
        int debugStep = 0;

        try {
            debugStep = 1;
            int index;
            if (exits != null) {
                // Objects are switched on once their bounds overlap the view and are never
                // switched off here. Every element of exits, triggers and actorGroupA must be
                // non-null.
                for (index = 0; index < exits.length; ++index)
                    if (!exits[index].isActive() && rectsOverlap(exits[index].getBounds(), getViewport()))
                        exits[index].setActive(true);
            }

            if (triggers != null) {
                for (index = 0; index < triggers.length; ++index) {
                    if (!triggers[index].active && rectsOverlap(triggers[index].getBounds(), getViewport()))
                        triggers[index].active = true;
                }
            }

            int[] bounds;
            if (triggers != null) {
                for (index = 0; index < triggers.length; ++index) {
                    // An inactive type-11 trigger is rebuilt on its 36th inactive frame, with
                    // timer counting from 0. Activation runs first, so a trigger that has just
                    // come into view is not counted.
                    if (!triggers[index].active && triggers[index].type == 11 && triggers[index].timer++ >= 35)
                        triggers[index] = new Button(index, 0);
                }
            }

            if (actorGroupA != null) {
                for (index = 0; index < actorGroupA.length; ++index) {
                    if (!actorGroupA[index].active) {
                        bounds = actorGroupA[index].getBounds();
                        if (Player.rectsIntersect(bounds[0], bounds[1], bounds[2], bounds[3], cameraX2, cameraY2, 240, 320))
                            actorGroupA[index].active = true;
                    }
                }
            }

            debugStep = 2;
            int geneStep = 0;
            try {
                geneStep = 1;
                if (isMuted) {
                    short[][][] waves = GameData.enemyWaves;
                    geneStep = 2;
                    short[][] wave = waves[flagT];
                    geneStep = 20;

                    // buttons must be at least as long as the wave that flagT selects.
                    for (index = 0; index < wave.length; ++index) {
                        if (buttons[index] != null) {
                            geneStep = 3;
                            buttons[index].reset(wave, index);
                        }
                    }

                    isMuted = false;
                }

                geneStep = 4;
                if (GameData.enemyWaves == null) {
                    buttons = null;
                } else if (hasSwitched) {
                    short[][][] waves;
                    waves = GameData.enemyWaves;
                    short[][] wave = waves[flagT];

                    for (int slot = 0; slot < wave.length; ++slot) {
                        if (buttons[slot] != null) {
                            buttons[slot].spawn(wave, slot);
                            // Only this spawn path raises bossPhase; the reset path above leaves
                            // it unchanged.
                            bossPhase = (short) (bossPhase + 1);
                        }
                    }

                    hasSwitched = false;
                }

                geneStep = 5;
                activeLayerCount = 0;
                if (buttons != null) {
                    for (int slot = 0; slot < buttons.length; ++slot) {
                        if (buttons[slot] != null && buttons[slot].alive) {
                            activeLayerCount++;
                        }
                    }
                }

                geneStep = 6;
                updateGeneProgress();
            } catch (Exception e) {
                System.out.println(new StringBuffer("generror=   ").append(e).append("debug  ").append(geneStep).toString());
            }

            debugStep = 3;
            // The pending item waits until moveState is 0, then runs once and is cleared.
            if (pendingX != -1 && hero.moveState == 0) {
                applyState(pendingX);
                activateItem(menuDepth, pendingZ);
                pendingX = -1;
            }

            if (pendingAction != -1 && GameStatus.actionCounters[pendingAction] == 0) {
                setScene((byte) 4);
                pendingAction = -1;
            }

            if (flagByte == 0) {
                // With counters starting from 0, messageTimer passes on its sixth frame and
                // saveCount on its seventh. Nothing here resets them, so the scene is requested on
                // every frame after that. difficulty is the counter for scene 25.
                if (isMessageShown && messageTimer++ >= 5) {
                    setScene((byte) 23);
                }

                if (bonusShown && saveCount++ >= 6) {
                    setScene((byte) 24);
                }

                if (dialogOpen && difficulty++ >= 5) {
                    setScene((byte) 25);
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("gameControlUpdate error ex = ").append(e).append(" debug = ").append(debugStep).toString());
        }
    }

    public final void setPending(int state, int item, int option) {
        // Both fields get state, but updateGame later passes pendingX to applyState, which stores
        // it minus one. So setPending(5, ..) leaves pendingState at 4 once it is applied.
        pendingX = pendingState = (byte) state;
        menuDepth = (byte) item;
        pendingZ = (byte) option;
    }

    // Advances enemy waves once every enemy of the current wave is gone
    private void updateGeneProgress() {
        try {
            if (bossPhase > 0) {
                // Once all enemies are gone, the area finishes if actionTimer has reached
                // areaData[activeSlot][7]. Otherwise, on the 21st frame of waiting, the wave
                // counter rises and isMuted asks for the current wave to be reset on the next
                // frame.
                if (activeLayerCount <= 0) {
                    if (actionTimer >= GameData.areaData[activeSlot][7]) {
                        actionTimer = 0;
                        bossPhase = 0;
                        // Finishing marks the area as state 2 and lifts the horizontal lock. It
                        // also sets paused, so followCamera eases back from scrollBase instead of
                        // jumping.
                        GameStatus.areaStates[activeSlot] = 2;
                        limitRight = -1;
                        limitLeft = -1;
                        paused = true;
                        hintTimer = 0;
                        // A value of -1 in [8] means there is no follow-up. Otherwise [8], [9] and
                        // [10] become the pending state, item and option.
                        if (GameData.areaData[activeSlot][8] != -1) {
                            setPending(GameData.areaData[activeSlot][8], GameData.areaData[activeSlot][9], GameData.areaData[activeSlot][10]);
                        }

                    } else if (animTime++ >= 20) {
                        ++actionTimer;
                        animTime = 0;
                        isMuted = true;
                        bossPhase = 0;
                    }
                }
            } else {
                bossPhase = 0;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer("judgeGeneEnemy  errro =  ").append(e).toString());
        }
    }

    private void drawKey(Graphics graphics) {
        // keyInfo[1] must be at least 48 to index keyFrameSequences.
        if (animFrame4 > GameStatus.keyFrameSequences[Config.keyInfo[1] - 48].length - 1) {
            animFrame4 = 0;
        }

        animSpeed = GameStatus.keyFrameSequences[Config.keyInfo[1] - 48][animFrame4];
        int pic = 0;
        try {
            short[] parts = GameStatus.frameData[animSpeed];

            // Frame data comes in groups of four: [0] and [1] feed the transform, |[1]| - 1
            // selects the clip, and [2] and [3] are offsets. Leftover entries are ignored, and a
            // clip index of -3 draws clipData[2].
            for (int part = 0; part < parts.length / 4; ++part) {
                int offset = part << 2;
                short[] clip = GameStatus.clipData[Math.abs(parts[offset + 1]) - 1];
                byte transform = Player.transformFor(parts[offset], parts[offset + 1]);
                GameStatus.drawClip(graphics, clip, Config.keyInfo[2] - cameraX2 + parts[offset + 2], Config.keyInfo[3] + parts[offset + 3] - cameraY2, transform, tileImages[28]);
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer(" drawKey paint = ").append(e).append(" pic = ").append(pic).toString());
        }

        // The frame advances even when drawing threw an exception.
        ++animFrame4;
    }

}
