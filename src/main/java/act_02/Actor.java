/*
 * Drives one scripted NPC. The constructor loads a table row and the first script entry. update
 * advances the animation, checks bullet hits and turns the interact key into talk pages, and paint
 * draws the actor. runDemoStep loads each script entry and applies its velocity, visibility, wait
 * or talk page, and isDone reports whether the current entry has finished. update computes
 * nextX/nextY from velocity every tick but commits them only while currentState is 9, and isDone
 * judges arrival from the prevX/prevY that step recorded. health, engaged and waitCount are the
 * per-actor state that the damage and interaction paths share with the stage and game state.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An NPC built from one row of ResourceLoader.npcTable. It runs a per-type script from
 * ResourceLoader.actorScripts, one entry at a time, and reacts to bullets and to the interact
 * input.
 */
public final class Actor extends Sprite {
    /**
     * Must be true, together with key code 16, for actions 6, 7, 9, 10 and 11 to open a talk page;
     * action 6 clears it as soon as it fires.
     */
    public boolean engaged = false;

    /**
     * Read through a byte cast from the table row, so values above 127 wrap negative. Bullets are
     * tested only while it is 0 or more.
     */
    private short health;
    /**
     * Y at which a command-5 drop ends; set when that entry is loaded.
     */
    private int groundLevel;
    /**
     * Counts action-6 presses made in scene 0 on an already active stage; a follow-up talk page
     * opens only once it is above 0, and then it resets.
     */
    private int waitCount = 0;
    /**
     * Kept as a field so that paint's error log can print the last image looked up.
     */
    private int imageIndex;
    /**
     * Transform and clip origin of the last mirrored part, printed only by paint's error log.
     */
    private int loggedTransform;
    private int loggedClipX;
    private int loggedClipY;

    /**
     * Row layout is x, y, mode, picture, script, facing, action, sprite and health. scriptIndex
     * starts at -1 so that runDemoStep's increment loads entry 0 at once. setAction(0) runs before
     * it, so the actor starts still and a first entry that sets an action overrides that.
     */
    Actor(int typeIndex) {
        short[] row = ResourceLoader.npcTable[typeIndex];
        posX = row[0];
        posY = row[1];
        mode = (byte) row[2];
        picture = row[3];
        scriptId = (byte) row[4];
        facing = (byte) row[5];
        action = (byte) row[6];
        spriteId = (byte) row[7];
        health = (byte) row[8];
        scriptIndex = -1;
        if (GameState.gameMode == 13) {
            visible = false;
        }
        alive = true;
        ready = true;
        setAction((byte) 0);
        runDemoStep();
    }

    /**
     * update passes action - 3, so actions 3, 4 and 5 give types 0 to 2, and higher actions give
     * null.
     */
    private int[] getAttackBorder(int type) {
        if (type > 2) {
            return null;
        }
        return attackBox(type, 8);
    }

    /**
     * Runs once per tick. When the animation wraps, mode decides the outcome: modes 2 and 3 return
     * to standing and mode 4 removes the actor. The wrapping tick assigns no new frame, and the
     * increment at the end leaves the counter at 1.
     */
    public final void update() {
        if (!alive) {
            return;
        }
        if (frameCounter >= frames.length) {
            frameCounter = 0;
            switch (mode) {
                case 2:
                    setAction((byte) 0);
                    break;
                case 3:
                    setAction((byte) 0);
                    break;
                case 4:
                    alive = false;
                    break;
            }
        } else {
            frame = frames[frameCounter];
            switch (mode) {
                case 2:
                    // Mode 2 applies its attack area on every frame it shows, not just once.
                    int[] border = getAttackBorder(action - 3);
                    Engine.gameState.useItemOnArea(border);
                    break;
            }
        }
        // Script stepping runs only in scenes 4 and 16.
        if (Engine.gameState.currentScene == 4 || Engine.gameState.currentScene == 16) {
            stepScript();
        }
        // debugStep marks how far the block got (0 before the position step, 4 after) for the
        // error log.
        int debugStep = 0;
        try {
            // The step is computed every tick, so hit tests and isDone see the coming position,
            // but it is written back only at the end.
            nextX = posX + velX;
            nextY = posY + velY;
            prevX = posX;
            prevY = posY;
            debugStep = 4;
            // An actor at negative health takes no more bullet hits. A hit costs 5 and marks the
            // bullet dead, so this actor and others skip it afterwards.
            if (health >= 0) {
                Bullet npcbullet;
                npcbullet = (Bullet) GameState.findArea(getHitBox(true), Engine.gameState.bullets);
                if (npcbullet != null && npcbullet.alive) {
                    takeDamage(5);
                    npcbullet.alive = false;
                }
            }
            // Interaction is checked only while the player's mode is 0 or 8. Each case opens a
            // talk page, switches to scene 3 and resets the player's action to 0.
            if (Engine.gameState.player.mode == 0 || Engine.gameState.player.mode == 8) {
                switch (action) {
                    case 6:
                        if (engaged && GameState.pressedKey == 16) {
                            // engaged is cleared before anything else, so this branch cannot fire
                            // again until something sets it true again.
                            engaged = false;
                            // Stage.table columns hold 1-based talk page numbers: column 0 for a
                            // stage not yet active, column 2 while it is active but not done, and
                            // column 4 once it is done. For example, a value of 12 opens page 11.
                            // Only the first branch sets hint 0 and resets the stage state to 0.
                            if (!Engine.gameState.stage.isActive(Stage.getIndex())) {
                                int script = Stage.table[Stage.getIndex()][0] - 1;
                                Engine.gameState.setScene((byte) 3);
                                Engine.gameState.player.setAction((byte) 0);
                                GameState.hubHints[0] = 1;
                                Engine.gameState.openTalkPage(script);
                                Engine.gameState.stage.resetState(Stage.getIndex(), (byte) 0);
                            } else {
                                // waitCount rises only for presses made in scene 0, so a press in
                                // any other scene opens nothing here.
                                if (Engine.gameState.currentScene == 0) {
                                    waitCount++;
                                }
                                if (!Engine.gameState.stage.isDone(Stage.getIndex())) {
                                    if (waitCount > 0) {
                                        int script = Stage.table[Stage.getIndex()][2] - 1;
                                        Engine.gameState.setScene((byte) 3);
                                        Engine.gameState.player.setAction((byte) 0);
                                        Engine.gameState.openTalkPage(script);
                                        waitCount = 0;
                                    }
                                } else {
                                    if (waitCount > 0) {
                                        int script = Stage.table[Stage.getIndex()][4] - 1;
                                        Engine.gameState.setScene((byte) 3);
                                        Engine.gameState.player.setAction((byte) 0);
                                        Engine.gameState.openTalkPage(script);
                                        waitCount = 0;
                                    }
                                }
                            }
                        }
                        break;
                    case 7:
                        if (engaged && GameState.pressedKey == 16) {
                            // Actions 7, 9, 10 and 11 open fixed pages counted from the end of
                            // talkPages: the last, fourth from last, third from last and second
                            // from last. Actions 9 to 11 also need stage 0 to be active.
                            int script = GameState.talkPages.length - 1;
                            Engine.gameState.setScene((byte) 3);
                            Engine.gameState.openTalkPage(script);
                            Engine.gameState.player.setAction((byte) 0);
                        }
                        break;
                    case 9:
                        if (engaged && Engine.gameState.stage.isActive(0) && GameState.pressedKey == 16) {
                            int script = GameState.talkPages.length - 4;
                            Engine.gameState.setScene((byte) 3);
                            Engine.gameState.openTalkPage(script);
                            Engine.gameState.player.setAction((byte) 0);
                        }
                        break;
                    case 10:
                        if (engaged && Engine.gameState.stage.isActive(0) && GameState.pressedKey == 16) {
                            int script = GameState.talkPages.length - 3;
                            Engine.gameState.setScene((byte) 3);
                            Engine.gameState.openTalkPage(script);
                            Engine.gameState.player.setAction((byte) 0);
                        }
                        break;
                    case 11:
                        if (engaged && Engine.gameState.stage.isActive(0) && GameState.pressedKey == 16) {
                            int script = GameState.talkPages.length - 2;
                            Engine.gameState.setScene((byte) 3);
                            Engine.gameState.openTalkPage(script);
                            // Hint 1 is only ever raised here, never cleared.
                            if (GameState.hubHints[1] == 0) {
                                GameState.hubHints[1] = 1;
                            }
                            Engine.gameState.player.setAction((byte) 0);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer("checkOthers ERROR=  ").append(ex).append("debug=  ").append(debugStep).toString());
        }
        // Position is committed only while currentState is 9; otherwise nextX/nextY are dropped
        // and the actor stays where it is.
        if (Engine.gameState.currentState == 9) {
            posX = nextX;
            posY = nextY;
        }
        frameCounter++;
    }

    /**
     * Sets velocity for the given state, then passes the state to Sprite along with the frame
     * table of the current action field, not of the argument. Unlisted states keep their old
     * velocity. State 1 sets velX to 8, which isDone later signs by facing. State 4 sets velX to
     * the negated facingValue(4) and velY from jumpArc(2, 40). State 5 falls at 8 per tick.
     */
    final void setAction(byte state) {
        switch (state) {
            case 0:
            case 8:
                velY = 0;
                velX = 0;
                break;
            case 1:
                velX = 8;
                velY = 0;
                break;
            case 2:
                velY = 0;
                velX = 0;
                break;
            case 3:
                velY = 0;
                velX = 0;
                break;
            case 4: {
                jumpSpeed = 2;
                velX = -facingValue(4);
                velY = jumpArc(jumpSpeed, 40);
                break;
            }
            case 5: {
                velX = 0;
                velY = 8;
                break;
            }
        }
        setAction(state, ResourceLoader.actionTables[action]);
    }

    /**
     * Actions 3-5 are drawn part by part from pictureFrames and return early. They are drawn even
     * when visible is false.
     */
    public final void paint(Graphics g) {
        if (action >= 3 && action <= 5) {
            int debugStep = 0;
            try {
                debugStep = 1;
                // An out-of-range picture or frame throws here; the catch below logs it with
                // debugStep 1.
                short[] shape = ResourceLoader.pictureFrames[picture][frame];
                debugStep = 2;
                short[] clip = new short[4];
                int camx = Engine.gameState.viewX;
                int camy = Engine.gameState.viewY;
                debugStep = 3;
                // Each part is four shorts: image id (sign ignored via abs), 1-based clip index
                // (sign ignored), x offset and y offset. Both signed values are passed to
                // getFlipFlags.
                for (int part = 0; part < shape.length / 4; part++) {
                    int base = part << 2;
                    // Each clip has four entries in clipRects[0]. A clip value of 3 or -3 reads
                    // entries 8..11. clip[2] is the width used for mirroring.
                    int clipIndex = Math.abs(shape[base + 1]) - 1;
                    clipIndex = clipIndex << 2;
                    for (int k = 0; k < 4; k++) {
                        clip[k] = ResourceLoader.clipRects[0][clipIndex + k];
                    }
                    // With facing bit 1, the part sits offset pixels right of posX; otherwise it
                    // is mirrored, so its right edge lands offset pixels left of posX. Example:
                    // posX 100, offset 6, width 20 and camera 0 give 106 or 74.
                    if ((byte) (facing & 1) == 1) {
                        drawX = posX + shape[base + 2] - camx;
                    } else {
                        drawX = posX - shape[base + 2] - clip[2] - camx;
                    }
                    drawY = posY + shape[base + 3] - camy;
                    byte transform = Engine.getFlipFlags(shape[base], shape[base + 1]);
                    debugStep = 4;
                    // getFlipFlags has already read the sign; only the magnitude indexes the image
                    // arrays.
                    imageIndex = Math.abs(shape[base]);
                    debugStep = 5;
                    Image npcImg;
                    // screen 60 swaps a few images for alternates
                    if (GameState.gameMode == 60 && (imageIndex == 0 || imageIndex == 2 || imageIndex == 26 || imageIndex == 29 || imageIndex == 32)) {
                        switch (imageIndex) {
                            case 0:
                                npcImg = Engine.gameState.effectImages[5];
                                break;
                            case 2:
                                npcImg = Engine.gameState.effectImages[6];
                                break;
                            case 26:
                                npcImg = Engine.gameState.effectImages[7];
                                break;
                            case 29:
                                npcImg = Engine.gameState.effectImages[8];
                                break;
                            case 32:
                                npcImg = Engine.gameState.effectImages[9];
                                break;
                            default:
                                npcImg = null;
                                break;
                        }
                    } else {
                        npcImg = Engine.gameState.actImages[imageIndex];
                    }
                    debugStep = 6;
                    // updateFrame runs once per part, so a frame made of several parts calls it
                    // several times in one paint.
                    updateFrame();

                    debugStep = 7;
                    if ((byte) (facing & 1) == 1) {
                        debugStep = 9;
                        StageRenderer.drawSprite(g, clip, drawX, drawY, transform, npcImg);
                    } else {
                        debugStep = 8;
                        // Only the mirrored branch records these values for the error log.
                        loggedTransform = transform;
                        loggedClipX = clip[0];
                        loggedClipY = clip[1];
                        StageRenderer.drawSpriteMirrorH(g, clip, drawX, drawY, transform, npcImg);
                    }
                }
                return;
            } catch (Exception e) {
                System.out.println(new StringBuffer(" npc pic = ").append(picture).append(" e = ").append(e).append(" imgIndex = ").append(imageIndex).append(" bug = ").append(debugStep).append("frameIndex=  ").append(frame).append("frameCOUNT= ").append(frameCounter).append(",data1 ").append(loggedTransform).append(",data2 ").append(loggedClipX).append(", data3").append(loggedClipY).toString());
                return;
            }
        }
        if (visible) {
            switch (action) {
                case 6:
                    // The bob value is added to posY itself rather than to a draw offset, so it
                    // carries into later updates and hit tests.
                    posY += StageRenderer.nextCycleValue(5, 5);
                    break;
            }
            super.paint(g);
            // Markers are drawn only in gameMode 0, after the clip is reset to the full screen.
            if (GameState.gameMode == 0) {
                StageRenderer.setFullClip(g);
                // Hit box at the current position. Its width and height place the marker half a
                // box width left of posX and 30 px above the box top.
                int[] box = getHitBox(false);
                // && binds tighter than ||, so the marker shows when the stage state is 1 and the
                // stage index is not 6, or when the state is -1. Frames are 29 px cells of
                // tileImages 66 (engaged) or 67, chosen by the 7-step cycle. Anchor 20 is
                // TOP|LEFT.
                if (action == 6 && (Engine.gameState.stage.getState(Stage.getIndex()) == 1 && Engine.gameState.stage.getIndex() != 6 || Engine.gameState.stage.getState(Stage.getIndex()) == -1)) {
                    if (engaged) {
                        g.drawRegion(Engine.gameState.tileImages[66], StageRenderer.nextCycleValue(7, 7) * 29, 0, 29, 29, 0, posX - Engine.gameState.viewX - box[2] / 2 + 4, posY - Engine.gameState.viewY - box[3] - 30 + StageRenderer.nextCycleValue(6, 6), 20);
                    } else {
                        g.drawRegion(Engine.gameState.tileImages[67], StageRenderer.nextCycleValue(7, 7) * 29, 0, 29, 29, 0, posX - Engine.gameState.viewX - box[2] / 2 + 3, posY - Engine.gameState.viewY - box[3] - 30 + StageRenderer.nextCycleValue(6, 6), 20);
                    }
                }
                // Once stage 0 is active, a second marker from tileImages 66 shows over any
                // engaged actor except action 8, shifted per action by offset. For action 6 it can
                // land on top of the marker above.
                if (Engine.gameState.stage.isActive(0) && action != 8 && engaged) {
                    int offset = 0;
                    if (action == 7) {
                        offset = 2;
                    } else {
                        if (action == 11) {
                            offset = 17;
                        } else {
                            if (action == 10) {
                                offset = -1;
                            } else {
                                if (action == 6) {
                                    offset = 3;
                                }
                            }
                        }
                    }
                    g.drawRegion(Engine.gameState.tileImages[66], StageRenderer.nextCycleValue(7, 7) * 29, 0, 29, 29, 0, posX - Engine.gameState.viewX - box[2] / 2 + 1 + offset, posY - Engine.gameState.viewY - box[3] - 30 + StageRenderer.nextCycleValue(6, 6), 20);
                }
            }
        }
    }

    final void takeDamage(int amount) {
        // The hit state 3 is set first, then state 4 once health reaches 0 or less. Example:
        // health 12 goes to 7, 2 and then -3, and the third hit sets state 4. At exactly 0, update
        // still tests bullets, so one more hit lands.
        setAction((byte) 3);
        health -= amount;
        if (health <= 0) {
            setAction((byte) 4);
        }
    }

    /**
     * Reports whether the current script entry has finished, and steers the actor as a side
     * effect.
     */
    final boolean isDone() {
        switch (scriptEntry[0]) {
            case 1: {
                short target = scriptEntry[1];
                if (posX == target) {
                    setAction((byte) 0);
                    return true;
                }
                // Turns toward the target only when the facing bit points away from it.
                if ((prevX < target) && ((byte) (facing & 1) != 1)) {
                    setProperty((byte) 0, (byte) 1);
                } else if ((prevX > target) && ((byte) (facing & 1) != 0)) {
                    setProperty((byte) 0, (byte) 0);
                }
                velX = facingValue(velX);
                // setAction(1) assigns velX 8 again, replacing the value just computed.
                if (mode == 0) {
                    setAction((byte) 1);
                }
                // passed the target during this step
                if ((prevX - target) * (posX - target) < 0) {
                    // The two distances differ in sign only when the target lies strictly between
                    // prevX and posX. Example: prevX 96, posX 104 and target 100 give -4 * 4 =
                    // -16, so the actor snaps to 100.
                    posX = scriptEntry[1];
                    setAction((byte) 0);
                    return true;
                }
                break;
            }
            case 5: {
                // groundLevel was set from this same entry in runDemoStep, so finishing snaps posY
                // to it. Until then the actor drops from y 63 by 8 px per tick of the step timer,
                // which the entry restarts at 1.
                if (prevY >= groundLevel) {
                    posY = nextY = scriptEntry[1];
                    setAction((byte) 0);
                    return true;
                }
                int floor;
                // Example: timer 3 gives y 63 + 24 = 87.
                floor = 63 + (timer << 3);
                prevY = floor;
                nextY = floor;
                posY = floor;
                break;
            }
            case 7: {
                int targetX = scriptEntry[1];
                int targetY = scriptEntry[2];
                // A -1 in either field means that axis is unused, and both -1 finishes at once.
                // The 5 px window is 11 px wide, so a 5 px horizontal step toward the target
                // cannot skip over it.
                if ((targetX == -1) && (targetY == -1)) {
                    setAction((byte) 8);
                    return true;
                }
                if (targetX == -1) {
                    // The vertical direction follows activeActor's y, not targetY; the entry still
                    // finishes only within 5 px of targetY.
                    velY = prevY > Engine.gameState.activeActor.prevY ? -5 : 5;
                    if (Math.abs(prevY - targetY) <= 5) {
                        setAction((byte) 8);
                        return true;
                    }
                    break;
                }
                if (targetY == -1) {
                    if ((prevX < targetX) && ((byte) (facing & 1) != 1)) {
                        setProperty((byte) 0, (byte) 1);
                    } else if ((prevX > targetX) && ((byte) (facing & 1) != 0)) {
                        setProperty((byte) 0, (byte) 0);
                    }

                    int speed = 5;
                    velX = facingValue(speed);
                    if (Math.abs(prevX - targetX) <= 5) {
                        setAction((byte) 8);
                        return true;
                    }
                    break;
                } else {
                    velY = prevY > Engine.gameState.activeActor.prevY ? -5 : 5;
                    if (prevX > targetX) {
                        // Facing is written directly here instead of through setProperty.
                        facing = 0;
                        velX = -5;
                    } else {
                        facing = 1;
                        velX = 5;
                    }
                    boolean reachedY = false;
                    boolean reachedX = false;

                    if (Math.abs(prevY - targetY) <= 5) {
                        velY = 0;
                        reachedY = true;
                    }
                    if (Math.abs(prevX - targetX) <= 5) {
                        velX = 0;
                        reachedX = true;
                    }
                    if (reachedY && reachedX) {
                        setAction((byte) 8);
                        return true;
                    }
                    break;
                }
            }
            case 100: {
                // Example: with timeLimit 20, the entry finishes once timer reaches 21;
                // runDemoStep started the timer at 1.
                if (timer > timeLimit) {
                    return true;
                }
                break;
            }
            default: {
                // Negative entries opened their talk page when they were loaded, so they finish at
                // once. Other entries, including 6 and 101, which set no action, wait until the
                // animation reaches its last frame.
                if (scriptEntry[0] < 0) {
                    return true;
                }
                if (frameCounter >= frames.length - 1) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Loads the next entry of this actor's script and applies it. Past the end, the index goes
     * back to -1, so the next call restarts at entry 0. The exception is gameModes 0, 10 and 13,
     * where scripts 7, 14 and 17 set scriptId to -1; any later call then fails on the lookup, is
     * only logged, and loads nothing. All errors here are printed, not thrown.
     */
    final void runDemoStep() {
        try {
            scriptIndex++;

            if (scriptIndex >= ResourceLoader.actorScripts[scriptId].length) {
                scriptIndex = -1;

                switch (GameState.gameMode) {
                    case 0:
                    case 10:
                    case 13:
                        switch (scriptId) {
                            case 7:
                            case 14:
                            case 17:
                                scriptId = -1;
                                break;
                        }
                        break;
                }
                return;
            }
            scriptEntry = ResourceLoader.actorScripts[scriptId][scriptIndex];

            // Commands 5, 6, 100 and 101 only set state and return. Any other value of 0 or more
            // is an action state, and negative values open a talk page.
            int command = scriptEntry[0];
            switch (command) {
                case 5:
                    groundLevel = scriptEntry[1];
                    timer = 1;
                    return;
                case 6: {
                    visible = (scriptEntry[1] != 0);
                    return;
                }
                case 100:
                    timer = 1;
                    timeLimit = scriptEntry[1];
                    return;
                case 101:
                    // Sets property 0, the same one isDone uses when turning the actor, to the
                    // entry's value.
                    setProperty((byte) 0, (byte) scriptEntry[1]);
                    return;
            }
            if (scriptEntry[0] >= 0) {
                setAction((byte) scriptEntry[0]);
                return;
            }
            // negative commands start a script
            int scriptNumber = Math.abs(scriptEntry[0]) - 1;
            Engine.gameState.pendingAction = (byte) scriptEntry[1];
            Engine.gameState.setScene((byte) 5);
            Engine.gameState.openTalkPage(scriptNumber);
        } catch (Exception ex) {
            System.out.println(new StringBuffer("nextDemoAction error = ").append(ex).toString());
        }
    }

    final void onScriptStep(int stepIndex) {
        // For scripts 1 and 2 in scene 4, removes this actor once sprite 0's hit box at its next
        // position leaves the viewport.
        if (((scriptId == 1) || (scriptId == 2)) && (Engine.gameState.currentScene == 4) && !GameState.rectsOverlap(Engine.gameState.sprites[0].getHitBox(true), Engine.gameState.getViewport())) {
            alive = false;
        }
    }
}
