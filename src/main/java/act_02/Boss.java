/*
 * Runs one scripted opponent from spawn to defeat, either a boss (type 1) or a field enemy (type
 * 2). The constructor or spawnFromTable fills stats from the resource tables and calls
 * runDemoStep, which reads the next op of the current script and turns it into timers, state or an
 * action through setAction. On each tick update() handles animation ends, fires frame-timed
 * attacks, takes damage from effects, areas, gimmicks and bullets, applies gravity and tile
 * collision, commits the position in currentState 9 and calls think(), whose reactions can switch
 * script sets; isDone reports whether the current op is complete. When health runs out, takeDamage
 * moves the actor into action 14, and the type-1 end of that action drops items and, for the last
 * boss alive, closes the battle. activeCount, windUpEnd, dashChoice and boomerangOut are static
 * and shared by every instance.
 */
package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One class serves two kinds, chosen by type: 1 for bosses spawned from
 * ResourceLoader.bossTable and run by ResourceLoader.bossScripts, 2 for enemies spawned from
 * ResourceLoader.enemyTable or a spawn table and run by ResourceLoader.enemyScripts or a demo
 * script. Action 14 is the defeat action on both paths, since
 * takeDamage sets it when health reaches 0.
 */
public final class Boss extends Sprite {

    /**
     * Player x captured on the first tick of ops 55 and 56. Op 56 measures its distance bands
     * against it: under 60 px a charge, under 180 px a shot, and beyond 180 px a walk toward the
     * player.
     */
    private int targetX;
    /**
     * Starts as the spawn height, because initStats copies posY into it, and ops 55 and 56
     * overwrite it with the player's y. A type-2 enemy in set 1 or 3 whose posY grows past it
     * switches to set 5. The default branch of type-1 action 13 rises at 1 while posY is greater
     * and falls at 4 otherwise.
     */
    private int targetY;
    /**
     * Set and step that were running when contact started set 2. When set 2 runs out, runDemoStep
     * restores both and resumes there.
     */
    private int savedScript;
    private int savedStep;
    /**
     * Damage of the last counted hit, drawn above the actor by paint while it is nonzero. tick
     * clears it once hitTimer runs out, and takeDamage leaves it untouched for source 2, so
     * gimmick and damage-area hits show no number.
     */
    private int hitDamage;
    /**
     * Horizontal speed handed to setAction for script ops 1, 2, 3, 8 and 9. moveSpeedY is the
     * matching vertical speed, or a random starting fall speed after op 7.
     */
    private short moveSpeedX;
    private short moveSpeedY;
    /**
     * Target of the current move op, loaded from scriptEntry[1] in runDemoStep. isDone compares it
     * with posX for ops 1, 2 and 9 and with posY for ops 3 and 8. Op 56 stores the player's y in
     * it as well.
     */
    private short anchor;
    /**
     * Gravity per tick in action 7. Stays 3 until a script op 7 supplies scriptEntry[3].
     */
    private short fallSpeed = 3;
    /**
     * Copied from scriptEntry[4] by op 7. Only moveY reads it, and only for enemyType 25: 0
     * selects the repeated bounce, and any other value advances the script on the first landing.
     */
    private short variant;
    /**
     * Counts down in tick from 5 to 0 while hitDamage is nonzero, then goes back to 5 as hitDamage
     * is cleared. paint adds hitTimer << 2 to the number's y, so a fresh hit draws it 50 px above
     * posY (-70 + 20) and it climbs to 70 px above as the timer reaches 0.
     */
    private byte hitTimer = 5;
    /**
     * Set to 3 by initStats and by tick once delayTimer has run out. A type-2 enemy other than
     * enemyType 2 or 6 loses one for each accepted group-3 bullet whose action is 0 or 5.
     */
    private byte comboCount;
    /**
     * Armed to 20 by every accepted player bullet. While it is positive, tick only counts it down.
     * On the first tick after it reaches 0, tick restores comboCount to 3 and parks it at -1, so
     * the combo refills on the 21st tick, counting the tick of the hit.
     */
    private byte delayTimer = -1;
    /**
     * For bosses this is the spawn index. It selects the dropTable row (level), one image
     * swap and several attack patterns.
     */
    private byte level;
    /**
     * statTable row taken from the spawn row's [4]. It also indexes StageRenderer.enemyActions for
     * animations and selects attack patterns, landing reactions and defeat events; the boss
     * branches in this class test the values 22 to 26.
     */
    private byte enemyType;
    /**
     * statTable column 3. Type-2 set 5 compares counter with it before starting set 2, and the end
     * of action 38 does the same. Rows 22 to 26 hold -1 there.
     */
    private byte maxCount;
    /**
     * Counter for the maxCount tests. Set 5 counts overlapping ticks with a triggered player, and
     * action 38 zeroes it when it starts and counts it again when its animation ends.
     */
    private byte counter;
    /**
     * 1 for constructor spawns and 2 for spawnFromTable. think() routes type-2 fallbacks by it:
     * spawnKind 1 goes to set 3 or 6, and spawnKind 2 always goes to set 5.
     */
    private byte spawnKind;
    private byte loopSet;
    boolean visible;
    /**
     * statTable column 5, the walking speed passed to facingValue in type-2 actions 1 and 36. In
     * action 36, enemyTypes 3 and 5 add 5, so their row value of 3 becomes 8.
     */
    private byte baseSpeed;
    /**
     * Raised when an attack finishes: the end of set 2, the end of type-2 actions 31 and 32 or
     * type-1 actions 20 and 21, or a landing in action 35. It is cleared when contact starts set
     * 2. think() reads it to leave set 2 when contact is lost, and to switch sets when the player
     * comes within 10 px.
     */
    private boolean chasing = false;
    /**
     * Raised when a falling type-2 enemy lands during action 39; isDone then reports op 39
     * complete. spawnFromTable clears it for the next use.
     */
    private boolean attackDone = false;
    static boolean boomerangOut = false;
    /**
     * X clamp for type 2 only, from enemyTable [5] and [6] or from a spawn entry's [6] and [7]. A
     * value of -1 turns that side off.
     */
    private int minX;
    private int maxX;
    private byte dropCount;
    /**
     * Row in hitboxes and first index into ResourceLoader.enemyScripts.
     */
    byte demoType;
    private byte shotIndex = 0;
    /**
     * Added to posY before each of the five action-15 shots of enemyType 24. shotIndex walks it
     * and is reset when the action ends, so the shots leave at 0, -30, -60, -90 and -120 from the
     * start height.
     */
    private byte[] shotRiseOffsets = {0, -30, -30, -30, -30};
    /**
     * Rows are indexed by demoType. Each row is {x offset, y offset, width, height} from posX and
     * posY for a right-facing actor, and getHitBox mirrors the x for left facing. For example, row
     * 0 at posX 100 spans 110 to 150 facing right and 50 to 90 facing left. The null row makes
     * getHitBox return null.
     */
    private static final short[][] hitboxes = {{10, -40, 40, 31}, {-130, -43, 260, 60}, {15, -36, 80, 30}, {-30, -20, 60, 150}, null, {10, -50, 20, 31}, {-2, -32, 50, 32}, {0, -30, 48, 31}, {-10, -30, 50, 30}, {10, -40, 90, 31}, {10, -40, 25, 31}};
    /**
     * Script used only while scriptId is 3. Each row is an op in [0] with its argument in [1].
     */
    private short[][] demoScript = null;
    /**
     * Set-3 script given to table spawns: action 36, then op 100 with timeLimit 10.
     */
    private static final short[][] fallTable = {{36}, {100, 10}};
    // per enemy type, from index 0: base stat, second stat, sprite, attack repeat count, body table, move speed, item drops
    private static final short[][] statTable = {{22, 0, 2, 8, 3, 2, 5}, {22, 0, 2, 20, 4, 3, 3}, {26, 0, 4, 8, 5, 2, 3}, {26, 0, 4, 5, 6, 3, 5}, {28, 0, 4, 5, 7, 2, 5}, {24, 0, 5, 5, 8, 3, 5}, {28, 0, 5, 1, 9, 2, 5}, {22, 0, 1, 8, 10, 5, 3}, {22, 0, 1, 8, 11, 2, 3}, {22, 0, 1, 8, 12, 2, 3}, {25, 0, 6, 8, 13, 2, 6}, {22, 0, 1, 8, 14, 2, 6}, {22, 0, 7, 8, 15, 2, 5}, {30, 0, 7, 8, 16, 2, 5}, {22, 0, 3, 8, 17, 2, 3}, {22, 0, 3, 8, 18, 2, 3}, {22, 0, 3, 8, 19, 2, 3}, {22, 0, 8, 8, 20, 2, 3}, {22, 0, 8, 8, 21, 2, 5}, {22, 0, 8, 8, 22, 2, 4}, {26, 0, 9, 8, 23, 2, 3}, {22, 0, 5, 8, 24, 2, 3}, {50, 0, 10, -1, 25, -1, 10}, {36, 0, 4, -1, 26, -1, 10}, {40, 0, 11, -1, 27, -1, 10}, {35, 0, 8, -1, 38, -1, 10}, {55, 0, 5, -1, 39, -1, 10}};
    /**
     * Raised by takeDamage on positive damage and cleared at the end of drawBody, so each hit
     * flashes the next drawn frame with the alternate images.
     */
    private boolean hitPending;
    /**
     * Number of type-1 bosses alive. It rises only in the constructor and falls when a boss
     * finishes action 14. Rewards, resetInfo and the enemyType 26 event wait for it to reach 0.
     */
    static byte activeCount;
    /**
     * Set once op 56 has chosen its attack, so the choice runs once per step. It is cleared when
     * the op times out or when enemyType 26 ends action 15.
     */
    private boolean turnPending = false;
    /**
     * Set when op 56 starts a walk, and at the end of a walk animation for enemyTypes other than
     * 22, 24, 25 and 26. While it is true, op 56 skips both walk branches; the attack choice
     * clears it.
     */
    private boolean turned = false;
    /**
     * Static, shared by all bosses. Holds timer at the end of action 10 or 11, and op 50
     * dashes on the next tick. At -1 the edge clamp in op 50 stays off.
     */
    private static short windUpEnd = -1;
    /**
     * Static, like windUpEnd. It is drawn on the first tick of op 50: 0 winds up with action 10
     * and then dashes with action 1, while 1 winds up with action 11 and then dashes with action
     * 9.
     */
    private static short dashChoice = 0;
    // item drops on defeat: x offset, y offset, item type
    private static byte[][] dropTable = {
        {-40, 0, 2, -29, -29, 2, 29, 29, 2, -29, 29, 2, 29, -29, 2, 40, 0, 2, 0, -40, 2, 0, 40, 2, -13, -14, 13, 13, 14, 13, -13, 14, 13, 13, -14, 13},
        {-40, -10, 2, 40, -10, 2, -40, 45, 2, 40, 45, 2, 0, -40, 2, -15, -10, 2, 15, -10, 2, 20, 15, 2, -20, 15, 2, 0, 30, 2},
        {0, -19, 2, -17, -32, 2, 17, -32, 2, -30, -19, 2, 30, -19, 2, -32, -3, 2, 32, -3, 2, -17, 9, 2, 17, 9, 2, 0, 24, 2},
        {0, -31, 2, -10, -18, 2, 10, -18, 2, -30, -18, 2, 30, -18, 2, -23, 0, 2, 23, 0, 2, -30, 18, 2, 30, 18, 2, -10, 18, 2, 10, 18, 2, 0, 31, 2},
        {0, -36, 2, -7, -21, 2, -11, -13, 2, -30, -6, 2, -45, 0, 2, -30, 6, 2, -11, 13, 2, -7, 21, 2, 0, 36, 2, 7, 21, 2, 11, 13, 2, 30, 6, 2, 45, 0, 2, 30, -6, 2, 11, -13, 2, 7, -21, 2},
        {-9, -37, 2, -9, -24, 2, -32, -24, 2, -32, -12, 2, -9, 12, 2, -9, 29, 2, -9, 49, 2, 9, 49, 2, 9, 29, 2, 9, 12, 2, 32, -12, 2, 32, -24, 2, 9, -24, 2, 9, -37, 2},
        {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2, 24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2},
        {0, -33, 2, -24, -24, 2, -24, -9, 2, -24, 9, 2, -24, -24, 2, -9, 24, 2, 0, 33, 2, 9, 24, 2, 24, 24, 2, 24, 9, 2, 24, -9, 2, 24, -24, 2, 9, -24, 2, -9, -24, 2, -33, 0, 2, 33, 0, 2}
    };
    private byte bounceCount;
    /**
     * Id of the image part being drawn. Only drawBody's error message reads it.
     */
    private int imageIndex;
    /**
     * Reused for every part drawn by drawBody; each part overwrites all four entries before the
     * draw call reads them.
     */
    private short[] clipRect = new short[4];

    public final byte getEnemyType() {
        return enemyType;
    }

    /**
     * Leaves alive false, so update() does nothing until spawnFromTable has run initStats.
     */
    public Boss() {
        this.alive = false;
    }

    // Quest of the current stage, or -1. The stages that end the regions after the hub
    // (GameState.expThresholds[1..7]) belong to quests 0 to 6.
    private static int findQuestIndex() {
        // A match at index 0 returns -1, the same as no match, so the first threshold stage has no
        // quest. A match at index 3 gives quest 2.
        for (int i = 0; i < GameState.expThresholds.length; i++) {
            if (GameState.expThresholds[i] == GameState.gameMode) {
                return i - 1;
            }
        }
        return -1;
    }

    // Index of the current stage in the stage order list (GameState.stageOrder), or -1.
    private static int findStageOrderIndex() {
        for (int i = 0; i < GameState.stageOrder.length; i++) {
            if (GameState.stageOrder[i] == GameState.gameMode) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Spawns from row stageIndex of ResourceLoader.bossTable (typeIndex 1) or
     * ResourceLoader.enemyTable (typeIndex 2). It places the actor at the row's [0] and [1], loads
     * stats through initStats, enters action 0 and runs the first script step. Any exception is
     * printed with debugStep and both indices instead of being thrown, so a failed spawn keeps
     * whatever state it had reached.
     */
    public Boss(int typeIndex, int stageIndex, int spawnType) {
        // Progress marker for the type-2 path. The catch prints it, so a failure can be traced to
        // the table lookup, the demo script lookup or initStats.
        int debugStep = 0;
        try {
            short[] stats = null;
            this.type = (byte) typeIndex;
            switch (typeIndex) {
                case 1:
                    this.level = (byte) stageIndex;
                    stats = ResourceLoader.bossTable[stageIndex];
                    // A boss whose stage belongs to a quest (findQuestIndex) whose saved state is 1
                    // runs the alternate script in stats[7]; otherwise it runs stats[3].
                    if (findQuestIndex() != -1) {
                        if (Stage.getState(findQuestIndex()) == 1) {
                            this.scriptId = stats[7];
                        } else {
                            this.scriptId = stats[3];
                        }
                    } else {
                        this.scriptId = stats[3];
                    }
                    // Script set restarted when the script ends, on the looping stages in
                    // runDemoStep.
                    this.loopSet = (byte) stats[6];
                    // A level-0 boss starts facing 0, which op 101 treats as left; every other
                    // spawn index faces 1.
                    this.facing = this.level == 0 ? (byte) 0 : (byte) 1;
                    activeCount++;
                    break;
                case 2:
                    debugStep = 1;
                    stats = ResourceLoader.enemyTable[stageIndex];
                    debugStep = 2;
                    // scriptId 3 makes runDemoStep read this demo script instead of
                    // ResourceLoader.enemyScripts.
                    this.demoScript = ResourceLoader.enemyDemoScripts[stageIndex];
                    debugStep = 3;
                    this.scriptId = 3;
                    // Enemy rows carry the x clamp in [5] and [6]. Boss rows have none, because
                    // update() clamps only type 2.
                    this.minX = stats[5];
                    this.maxX = stats[6];
                    break;
                default:
                    break;
            }
            // The chained assignment makes nextX and nextY equal to the spawn point, so the first
            // movement step starts there.
            this.nextX = this.posX = stats[0];
            this.nextY = this.posY = stats[1];
            debugStep = 4;
            initStats(stats);
            debugStep = 5;
            // Constructor spawns use spawnKind 1, so type-2 fallbacks in think() go to sets 3 and
            // 6.
            this.spawnKind = 1;
            this.hitPending = false;
            this.visible = true;
            // setAction needs the enemyType from initStats to pick the animation set. scriptIndex
            // -1 makes runDemoStep start at step 0.
            setAction((byte) 0);
            this.scriptIndex = -1;
            runDemoStep();
        } catch (Exception e) {
            System.out.println(new StringBuffer("boss init error = ").append(e).append(" type = ").append(typeIndex).append(" debug = ").append(debugStep).append("index = ").append(stageIndex).toString());
        }
    }

    /**
     * Loads a spawn row. [2] is health, copied into parts[0] value and maxValue, [3] is demoType
     * and [4] is enemyType; the rest comes from statTable[enemyType]. Callers must set posY first,
     * because it becomes targetY. The parts array is refilled with new BodyPart objects, so a
     * reused actor starts with fresh parts.
     */
    private void initStats(short[] stats) {
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = new BodyPart();
        }
        this.targetY = this.posY;
        this.parts[0].value = stats[2];
        this.parts[0].maxValue = stats[2];
        this.demoType = (byte) stats[3];
        // enemyType has to be stored before the stat() calls below, which index statTable with it.
        // statTable has 27 rows, so a value above 26 throws ArrayIndexOutOfBoundsException.
        this.enemyType = (byte) stats[4];
        this.parts[3].value = stat(0);
        this.parts[4].value = stat(1);
        // picture selects the frame tables in drawBody and the body offsets in landOnFloor.
        // spriteId selects the body offset and size rows used in handleCollision.
        this.picture = stat(2);
        this.maxCount = (byte) stat(3);
        this.spriteId = (byte) stat(4);
        this.baseSpeed = (byte) stat(5);
        this.dropCount = (byte) stat(6);
        // Sprite.paused is static, so any spawn clears it for all enemies.
        Sprite.paused = false;
        this.alive = true;
        this.comboCount = 3;
    }

    /**
     * Reads column index of this actor's statTable row, so it is only valid once initStats has set
     * enemyType.
     */
    private short stat(int index) {
        return statTable[this.enemyType][index];
    }

    /**
     * Reuses this object as a type-2 enemy from a spawn table row: [0] placement mode, [1] y (or x
     * in mode 3), [2] to [4] as in initStats, [6] and [7] the x clamp. Mode 1 puts it just left of
     * the camera, mode 2 at viewX + 245, mode 3 at x entry[1] on the camera's top row. Any other
     * value is taken as x itself, so an absolute x of 1, 2 or 3 cannot be expressed.
     */
    final void spawnFromTable(short[][] table, int index) {
        short[] entry;
        switch ((entry = table[index])[0]) {
            case 1:
                // Staggered by index. For index 2, mode 1 gives viewX - 15 and mode 2 gives
                // viewX + 265.
                posX = Engine.gameState.viewX - 5 - index * 5;
                posY = entry[1];
                break;
            case 2:
                posX = Engine.gameState.viewX + 240 + 5 + index * 10;
                posY = entry[1];
                break;
            case 3:
                posX = entry[1];
                posY = Engine.gameState.viewY;
                break;
            default:
                posX = entry[0];
                posY = entry[1];
                break;
        }
        // The fallTable script is read only once something switches the actor to set 3. The first
        // steps run from set 5 of ResourceLoader.enemyScripts, because runDemoStep reads
        // demoScript only while scriptId is 3.
        demoScript = fallTable;
        scriptId = 5;
        minX = entry[6];
        maxX = entry[7];
        // initStats runs after placement because it copies posY into targetY, the height below
        // which think() sends the enemy to set 5.
        initStats(entry);
        // type must be 2 before runDemoStep, which branches on it. Phase 2 routes think() fallbacks
        // to set 5.
        spawnKind = 2;
        type = 2;
        // A reused object keeps hitDamage and attackDone from its last life, so both are cleared
        // here. scriptIndex -1 makes runDemoStep start at step 0.
        scriptIndex = -1;
        hitDamage = 0;
        attackDone = false;
        setAction((byte) 0);
        runDemoStep();
    }

    /**
     * Places the actor as spawnFromTable does but runs no setup. It only adds the entry effect for
     * GameState.waveSet 17, 18 or 19.
     */
    final void appearFromTable(short[][] table, int index) {
        short[] entry;
        switch ((entry = table[index])[0]) {
            case 1:
                posX = Engine.gameState.viewX - 5 - index * 5;
                posY = entry[1];
                break;
            case 2:
                posX = Engine.gameState.viewX + 240 + 5 + index * 10;
                posY = entry[1];
                break;
            case 3:
                posX = entry[1];
                posY = Engine.gameState.viewY;
                break;
            default:
                posX = entry[0];
                posY = entry[1];
                break;
        }
        // Entry effects depend only on GameState.waveSet. Wave 17 shakes the screen and puts the
        // effect 32 px below posY. Waves 18 and 19 put it 20 px below posY with a different fifth
        // argument. Any other wave shows nothing.
        switch (GameState.waveSet) {
            case 17:
                Engine.gameState.startShake(1, 1, StageRenderer.scrollStepsX[1].length - 1, StageRenderer.scrollStepsY[1].length - 1);
                PopupEffect.spawnEffect(posX, posY + 32, 1, 13, 0, 0, 0, 17);
                return;
            case 18:
                PopupEffect.spawnEffect(posX, posY + 20, 1, 13, 1, 0, 0, 18);
                return;
            case 19:
                PopupEffect.spawnEffect(posX, posY + 20, 1, 13, 2, 0, 0, 19);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the velocity for the new action, then loads its animation from
     * StageRenderer.enemyActions[enemyType]. In the type-1 branch, "break setup" skips the
     * knockback block below. The plain break in cases 12 and 22 leaves only the inner switch, so
     * those two fall into it.
     */
    final void setAction(byte state) {
        setup:
        switch (type) {
            case 1:
                switch (state) {
                    case 1:
                    case 9:
                        // enemyType 24 keeps its current velocity in actions 1 and 9. This is how
                        // the 10 px dash speed set by op 50 survives for it.
                        if (enemyType != 24) {
                            velX = facingValue(moveSpeedX);
                            velY = moveSpeedY;
                        }
                        break setup;
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                        // moveSpeedX and moveSpeedY come from the last move or jump op read by
                        // runDemoStep, or from op 56's charge, which sets moveSpeedX to 5.
                        velX = facingValue(moveSpeedX);
                        velY = moveSpeedY;
                        break setup;
                    case 4:
                    case 18:
                        velX = 0;
                        velY = 2;
                        break setup;
                    case 12:
                        // Action 12 marks the boss as triggered and then, through the plain break,
                        // takes the knockback below.
                        triggered = true;
                        break;
                    case 13:
                        switch (enemyType) {
                            case 22:
                                // In action 13, enemyType 22 slides at 5 only at spawn indexes
                                // other than 0, 4 and 6. At those three indexes it stands still
                                // horizontally, and its vertical speed is left as it was.
                                if (level != 4 && level != 0 && level != 6) {
                                    velX = facingValue(5);
                                    break;
                                }
                                velX = 0;
                                break;
                            case 26:
                                velX = 0;
                                break;
                            default:
                                velX = facingValue(3);
                                // Steers toward targetY, which op 55 sets to the player's y. With
                                // targetY 250, a boss at posY 300 rises at 1 and one at 200 falls
                                // at 4. think() ends op 55 once the boss is within 25 px.
                                if (posY > targetY) {
                                    velY = -1;
                                    break;
                                }
                                velY = 4;
                                break;
                        }
                        break setup;
                    case 19:
                        velY = 0;
                        velX = 0;
                        break setup;
                    case 22:
                        break;
                    case 23:
                        // Action 23 pushes away from the player at 4 and downward at 2. moveY
                        // turns its landing into action 24, and the end of action 24 checks
                        // health.
                        velX = Engine.gameState.player.posX < posX ? 4 : -4;
                        velY = 2;
                        break setup;
                    default:
                        velY = 0;
                        velX = 0;
                        break setup;
                }
                // knocked back away from the player
                velX = Engine.gameState.player.posX < posX ? 3 : -3;
                // landOnFloor snaps nextY to the floor and returns true when a standable tile is
                // under the body, so a grounded knockback stays on the floor; in the air the boss
                // pops up at -10.
                velY = landOnFloor() ? 0 : -10;
                // The spark's fifth argument follows the player's facing. A facing other than 0 or
                // 1 spawns no spark.
                switch (Engine.gameState.player.facing) {
                    case 0:
                        PopupEffect.spawnEffect(posX - Engine.gameState.player.facingValue(10), posY - 10, 1, 13, 13, 0, 0, 11);
                        break;
                    case 1:
                        PopupEffect.spawnEffect(posX - Engine.gameState.player.facingValue(10), posY - 10, 1, 13, 12, 0, 0, 11);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (state) {
                    case 0:
                        velX = 0;
                        velY = 0;
                        break;
                    case 1:
                        velX = facingValue(baseSpeed);
                        velY = 0;
                        break;
                    case 3:
                        velX = 0;
                        velY = 1;
                        break;
                    case 4:
                        // Type-2 action 4 is a jump. It moves at 3 along the facing, and its
                        // starting vertical speed comes from jumpArc with jump speed 3 and 60.
                        // update() adds 4 per tick of gravity up to 20, and moveY advances the
                        // script on landing.
                        setJumpSpeed(3);
                        velX = facingValue(3);
                        velY = (short) jumpArc(getJumpSpeed(), 60);
                        mode = 4;
                        break;
                    case 11:
                        if (Engine.gameState.currentScene != 16) {
                            // This is the same turn as in onAttacked. When the enemy faces the
                            // same way as the player, it was struck from behind, so it flips to
                            // the other facing. Scene 16 skips the turn.
                            if ((byte) (facing & 1) == Engine.gameState.player.facing) {
                                if ((byte) (facing & 1) == 1) {
                                    setProperty((byte) 0, (byte) 0);
                                } else {
                                    setProperty((byte) 0, (byte) 1);
                                }
                            }
                        }
                        velX = 0;
                        break;
                    case 14: {
                        velY = 0;
                        velX = 0;
                        // alive false stops further updates at once, so a type-2 actor never
                        // reaches the end-of-animation handling for action 14.
                        alive = false;
                        PopupEffect.spawnEffect(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                        // The first four drops (n 0 to 3) are item 2; later ones are a random
                        // StageRenderer.dropItemTypes entry. Spread grows with n: n = 2 with
                        // spreadX 15 and spreadY 20 lands at posX - 30, posY + 40. dropCount comes
                        // from statTable column 6.
                        for (int n = 0; n < dropCount; n++) {
                            int spreadX = StageRenderer.randomRange(10, 20);
                            int spreadY = StageRenderer.randomRange(10, 30);
                            byte item;
                            if (n > 3) {
                                item = StageRenderer.dropItemTypes[StageRenderer.randomBelow(3)];
                            } else {
                                item = 2;
                            }
                            Engine.gameState.dropItem(posX - n * spreadX, posY + n * spreadY, item);
                        }
                        break;
                    }
                    case 34:
                        // Same knockback as type-1 actions 12 and 22, with 12 as the effect's last
                        // argument. update() adds 1 per tick of gravity in 34, the animation end
                        // continues into 35, and a landing in 35 leads to action 22.
                        velX = Engine.gameState.player.posX < posX ? 3 : -3;
                        velY = landOnFloor() ? 0 : -10;
                        switch (Engine.gameState.player.facing) {
                            case 0:
                                PopupEffect.spawnEffect(posX - Engine.gameState.player.facingValue(10), posY - 10, 1, 13, 13, 0, 0, 12);
                                break;
                            case 1:
                                PopupEffect.spawnEffect(posX - Engine.gameState.player.facingValue(10), posY - 10, 1, 13, 12, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 35:
                        // Action 35 drives away from the player at 4 and downward at 2, and
                        // gravity adds 3 per tick until moveY sees the landing.
                        velX = Engine.gameState.player.posX < posX ? 4 : -4;
                        velY = 2;
                        break;
                    case 36:
                        switch (enemyType) {
                            case 3:
                            case 5:
                                velX = facingValue(baseSpeed + 5);
                                velY = 0;
                                break;
                            case 20:
                                velX = 0;
                                velY = 0;
                                break;
                            default:
                                velX = facingValue(baseSpeed);
                                velY = 0;
                                break;
                        }
                        break;
                    case 37:
                        // enemyType 20 keeps whatever velocity it had in action 37; other types
                        // back away at 4 against their facing.
                        if (enemyType != 20) {
                            velX = -facingValue(4);
                            velY = 0;
                        }
                        break;
                    case 38:
                        // counter restarts with every action 38, so the maxCount test at its
                        // animation end counts only this run.
                        counter = 0;
                        velY = 0;
                        velX = 0;
                        break;
                    case 39:
                        velX = 0;
                        // Action 39 drops straight down at 9. Landing raises attackDone, which
                        // completes op 39.
                        velY = 9;
                        break;
                    default:
                        velY = 0;
                        velX = 0;
                        break;
                }
                break;
            default:
                break;
        }
        try {
            // The animation is looked up by enemyType. A failure is printed, and the velocity set
            // above stays in effect.
            setAction(state, StageRenderer.enemyActions[enemyType]);
        } catch (Exception e) {
            System.out.println(new StringBuffer("changeFrame =  ").append(e).append(" enemyType = ").append(enemyType).append(" action = ").append(state).toString());
        }
    }

    /**
     * Tests two tile rows, range[1] - 1 and range[1], in the column from cellAt(6). On a
     * standable tile nextY snaps to that row's bottom edge plus the action's body y offset. Since
     * + binds tighter than <<, row 20 gives 336 plus the offset.
     */
    private boolean landOnFloor() {
        int[] range = cellAt(6);
        int from = range[1] - 1;
        int to = range[1];
        int column = range[0];
        for (int row = from; row <= to; row++) {
            if (Sprite.canStandOn(Engine.gameState.tileAt(column, row), velY)) {
                nextY = (row + 1 << 4) + ResourceLoader.bodyOffsets[picture][(mode << 1) + 1];
                return true;
            }
        }
        return false;
    }

    /**
     * Lists the actions in which a direct player hit is refused. Type 1 matches the bullet test in
     * update(), while type 2 refuses a different set than its bullet test does.
     */
    final boolean canBeHit() {
        switch (type) {
            case 1:
                if (mode != 14 && mode != 22 && mode != 23 && mode != 24) {
                    return true;
                }
                return false;
            case 2:
                if (mode != 14 && mode != 22 && mode != 34 && mode != 35 && mode != 39 && mode != 33) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Direct hit from the player. A type-2 enemy hit from behind turns around, and one running set
     * 3 switches to set 1. Damage comes from GameState.hero.attackPower(form) with source 1,
     * which also gives the player a weapon effect in takeDamage.
     */
    final void onAttacked() {
        try {
            byte playerFacing = Engine.gameState.player.facing;
            switch (type) {
                case 2:
                    if (Engine.gameState.currentScene != 16) {
                        if ((byte) (this.facing & 1) == Engine.gameState.player.facing) {
                            if ((byte) (this.facing & 1) == 1) {
                                setProperty((byte) 0, (byte) 0);
                            } else {
                                setProperty((byte) 0, (byte) 1);
                            }
                        }
                    }
                    if (scriptId == 3) {
                        startScript(1);
                    }
                    break;
                default:
                    break;
            }
            // The hit effect depends on the player's form: form 0 places it 30 px lower than forms
            // 1 and 2, and the player's facing is passed along. Any other form shows no effect.
            switch (Engine.gameState.player.form) {
                case 0:
                    PopupEffect.spawnEffect(posX, posY + 30, 1, 17, 0, 0, Engine.gameState.player.facing, 12);
                    break;
                case 1:
                    PopupEffect.spawnEffect(posX, posY, 1, 18, 0, 0, Engine.gameState.player.facing, 12);
                    break;
                case 2:
                    PopupEffect.spawnEffect(posX, posY, 1, 19, 0, 0, Engine.gameState.player.facing, 12);
                    break;
                default:
                    break;
            }
            // The hit counts as source 1. takeDamage then gives the player a stat gain by form,
            // unless the player is in mode 13, and shows the damage number.
            takeDamage(Engine.gameState.hero.attackPower(Engine.gameState.player.form), 1);
        } catch (Exception e) {
            System.out.println(new StringBuffer("attack err-r ").append(e).append(" bug = 0").toString());
        }
    }

    /**
     * Runs after movement on each active tick. Busy actions return early, as does every type-2
     * enemy while boomerangOut is set. Otherwise stepScript runs, and outside scenes 16 and 19 the
     * type-1 ops 50 to 56 are timed here while type-2 enemies switch script sets by distance and
     * contact. Exceptions are printed with debugStep.
     */
    private void think() {
        int debugStep = 0;
        try {
            if (type == 2) {
                if (mode == 34 || mode == 35 || mode == 22 || mode == 11 || mode == 3 || mode == 14) {
                    return;
                }
                if (boomerangOut) {
                    return;
                }
            } else if (type == 1 && (mode == 17 || mode == 14 || mode == 22 || mode == 23 || mode == 24 || mode == 14)) {
                return;
            }
            debugStep = 1;
            stepScript();
            // In scenes 16 and 19 the script still steps, but none of the reactions below run.
            if (Engine.gameState.currentScene == 16 || Engine.gameState.currentScene == 19) {
                return;
            }
            debugStep = 2;
            switch (type) {
                case 1:
                    switch (scriptEntry[0]) {
                        case 50:
                            // runDemoStep starts timer at 1, so the == 2 branches run once, on
                            // the first tick of the step.
                            if (timer == 2) {
                                // There is one random draw per op 50 step. The static dashChoice
                                // is read again when the wind-up ends.
                                switch (dashChoice = (byte) StageRenderer.randomBelow(2)) {
                                    case 0:
                                        setAction((byte) 10);
                                        return;
                                    case 1:
                                        setAction((byte) 11);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // windUpEnd is taken when the wind-up animation ends in update(), so
                            // the dash begins on the tick after.
                            if (timer == windUpEnd + 1) {
                                // setAction overwrites this 10 with moveSpeedX for every enemyType
                                // except 24, so only enemyType 24 dashes at 10 here.
                                velX = facingValue(10);
                                switch (dashChoice) {
                                    case 0:
                                        setAction((byte) 1);
                                        return;
                                    case 1:
                                        setAction((byte) 9);
                                        break;
                                    default:
                                        break;
                                }
                                return;
                            }
                            // Both dashes leave five hits, at frameCounter 4, 10, 16, 22 and 25.
                            // The first four sit at offsets 60, 40, 20 and 0 passed through
                            // facingValue. The last sits a fixed 30 px (action 9) or 20 px (action
                            // 1) to the right when facing 1 and to the left when facing 0. Action
                            // 9 places ground effects, and action 1 places angled bullets that
                            // start at the top of the view.
                            if (mode == 9) {
                                if (frameCounter == 4) {
                                    PopupEffect.spawnEffect(posX - facingValue(60), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 10) {
                                    PopupEffect.spawnEffect(posX - facingValue(40), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 16) {
                                    PopupEffect.spawnEffect(posX - facingValue(20), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 22) {
                                    PopupEffect.spawnEffect(posX - facingValue(0), posY, 1, 20, 0, 0, 0, 24);
                                }
                                if (frameCounter == 25) {
                                    int offset = facing == 1 ? -30 : 30;
                                    PopupEffect.spawnEffect(posX - offset, posY, 1, 20, 0, 0, 0, 24);
                                }
                            } else if (mode == 1) {
                                if (frameCounter == 4) {
                                    Bullet.spawnAngled(30, 18, 34, posX - facingValue(60), Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                }
                                if (frameCounter == 10) {
                                    Bullet.spawnAngled(30, 18, 34, posX - facingValue(40), Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                }
                                if (frameCounter == 16) {
                                    Bullet.spawnAngled(30, 18, 34, posX - facingValue(20), Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                }
                                if (frameCounter == 22) {
                                    Bullet.spawnAngled(30, 18, 34, posX - facingValue(0), Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                }
                                if (frameCounter == 25) {
                                    int offset = facing == 1 ? -20 : 20;
                                    Bullet.spawnAngled(30, 18, 34, posX - offset, Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                }
                            }
                            // Once the dash has begun, it stops at x 45 when facing 0 or at x 299
                            // when facing 1, and the script advances.
                            if (windUpEnd != -1 && timer > windUpEnd + 1) {
                                if (posX < 45 && facing == 0) {
                                    posX = 45;
                                    runDemoStep();
                                }
                                if (posX >= 299 && facing == 1) {
                                    posX = 299;
                                    runDemoStep();
                                    return;
                                }
                            }
                            break;
                        case 51:
                            // Op 51 takes no time: it turns to the player and reads the next op at
                            // once.
                            faceTowards(Engine.gameState.player.posX);
                            runDemoStep();
                            return;
                        case 53:
                            switch (timer) {
                                case 2:
                                    // Op 53 fires action 15 only from x above 125; otherwise it
                                    // skips the op on its first tick. The end of action 15 in
                                    // update() also advances the script.
                                    if (posX > 125) {
                                        setAction((byte) 15);
                                        return;
                                    }
                                    runDemoStep();
                                    return;
                                default:
                                    // Otherwise the step ends after timeLimit, which runDemoStep
                                    // set to 60.
                                    if (timer > timeLimit) {
                                        runDemoStep();
                                        return;
                                    }
                                    break;
                            }
                            break;
                        case 54:
                            switch (timer) {
                                case 2:
                                    // The end of action 16 in update() advances the script, so
                                    // this op can end there or through the timeLimit test below.
                                    setAction((byte) 16);
                                    return;
                                default:
                                    if (timer > timeLimit) {
                                        runDemoStep();
                                        return;
                                    }
                                    break;
                            }
                            break;
                        case 55:
                            switch (timer) {
                                case 2:
                                    // Op 55 aims action 13 at the player's position. setAction(13)
                                    // picks the vertical speed from posY against this targetY, and
                                    // the op ends once the boss is within 25 px of it vertically.
                                    targetX = Engine.gameState.player.posX;
                                    targetY = Engine.gameState.player.posY;
                                    faceTowards(targetX);
                                    setAction((byte) 13);
                                    return;
                                default:
                                    if (Math.abs(posY - targetY) <= 25) {
                                        runDemoStep();
                                        return;
                                    }
                                    break;
                            }
                            break;
                        case 56:
                            switch (timer) {
                                case 2:
                                    // anchor holds a y here.
                                    anchor = (short) (targetY = Engine.gameState.player.posY);
                                    targetX = Engine.gameState.player.posX;
                                    break;
                                default:
                                    // Worked example for op 56. With the player 5 px higher and
                                    // 100 px away, neither walk branch runs and the choice below
                                    // starts action 15. At 40 px the boss charges with action 1,
                                    // and at exactly 180 px nothing is chosen. A vertical gap over
                                    // 25 px starts a walk with action 2, pushed right near x 60
                                    // and left past x 400.
                                    if (Math.abs(posY - targetY) > 25 && !turned) {
                                        if (posX < 60) {
                                            velX = 5;
                                        } else if (posX > 400) {
                                            velX = -5;
                                        } else {
                                            velX = facingValue(5);
                                            velY = 0;
                                        }
                                        setAction((byte) 2);
                                        turned = true;
                                        break;
                                    }
                                    if (Math.abs(posX - targetX) > 180 && !turned) {
                                        faceTowards(Engine.gameState.player.posX);
                                        velX = facingValue(5);
                                        setAction((byte) 2);
                                        turned = true;
                                        break;
                                    }
                                    if (!turnPending) {
                                        turned = false;
                                        setAction((byte) 0);
                                        velX = 0;
                                        if (Math.abs(posX - targetX) < 60) {
                                            faceTowards(Engine.gameState.player.posX);
                                            moveSpeedX = 5;
                                            velX = facingValue(5);
                                            setAction((byte) 1);
                                        } else if (Math.abs(posX - targetX) < 180) {
                                            faceTowards(Engine.gameState.player.posX);
                                            setAction((byte) 15);
                                        }
                                        // turnPending stops the choice from running again in this
                                        // step. The walk branches above can still fire while
                                        // turned is false.
                                        turnPending = true;
                                    }
                                    break;
                            }
                            // timeLimit is 30, from runDemoStep. turnPending is cleared after the
                            // next op has been read, so a following op 56 can choose again.
                            if (timer > timeLimit) {
                                runDemoStep();
                                turnPending = false;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                case 2:
                    // Type-2 reactions depend on the current set; sets other than 1, 2, 3 and 5
                    // have none.
                    switch (scriptId) {
                        case 1:
                        case 3:
                            // Only set 1 tracks the player: it turns toward the player each tick
                            // and gives up at 100 px. Set 3 keeps its own facing.
                            if (scriptId == 1) {
                                faceTowards(Engine.gameState.player.posX);
                                // At 100 px or more it gives up the chase: set 3 in spawnKind 1,
                                // else set 5.
                                if (Math.abs(posX - Engine.gameState.player.posX) >= 100) {
                                    if (spawnKind == 1) {
                                        startScript(3);
                                    } else {
                                        startScript(5);
                                    }
                                }
                            }
                            // targetY is the spawn height, so an enemy that has dropped below it
                            // leaves for set 5.
                            if (posY > targetY) {
                                startScript(5);
                            }
                            // While chasing with the player within 10 px, spawnKind 1 switches to
                            // set 6.
                            if (chasing && Math.abs(Engine.gameState.player.posX - posX) <= 10) {
                                if (spawnKind == 1) {
                                    startScript(6);
                                } else {
                                    startScript(5);
                                }
                            }
                            // getHitBox returns null while the player is in mode 26, 27 or 28, or
                            // for a null hitboxes row, and contact is then not tested.
                            if (getHitBox() != null) {
                                debugStep = 4;
                                // Contact while the player is triggered starts set 2. The current
                                // set and step are saved, so runDemoStep can resume there when set
                                // 2 ends.
                                if (Engine.rectsOverlap(getHitBox(), Engine.gameState.player.getHitBox(true)) && Engine.gameState.player.triggered) {
                                    faceTowards(Engine.gameState.player.posX);
                                    chasing = false;
                                    savedScript = scriptId;
                                    savedStep = scriptIndex;
                                    startScript(2);
                                    return;
                                }
                            }
                            break;
                        case 2:
                            switch (enemyType) {
                                case 0:
                                case 18:
                                    // enemyTypes 0 and 18 leave set 2 for set 6 when the player is
                                    // within 50 px, but only in spawnKind 1.
                                    if (Math.abs(Engine.gameState.player.posX - posX) <= 50 && spawnKind == 1) {
                                        startScript(6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if (getHitBox() != null) {
                                debugStep = 5;
                                // Contact lost while chasing: back to set 3 in spawnKind 1, else
                                // set 5.
                                if (chasing && !Engine.rectsOverlap(getHitBox(), Engine.gameState.player.getHitBox(true))) {
                                    if (spawnKind == 1) {
                                        startScript(3);
                                        return;
                                    }
                                    startScript(5);
                                    return;
                                }
                            }
                            break;
                        case 5:
                            // Set 5 keeps its facing while the player is within 30 px, so it does
                            // not flip back and forth while overlapping.
                            if (Math.abs(posX - Engine.gameState.player.posX) >= 30) {
                                faceTowards(Engine.gameState.player.posX);
                            }
                            debugStep = 6;
                            if (getHitBox() != null && Engine.rectsOverlap(getHitBox(), Engine.gameState.player.getHitBox(true)) && Engine.gameState.player.triggered) {
                                // counter counts the overlapping ticks with a triggered player.
                                // With maxCount 8, the first eight such ticks return to idle, and
                                // the ninth starts set 2 and zeroes counter.
                                if (counter++ >= maxCount) {
                                    counter = 0;
                                    faceTowards(Engine.gameState.player.posX);
                                    chasing = false;
                                    savedScript = scriptId;
                                    savedStep = scriptIndex;
                                    startScript(2);
                                    return;
                                }
                                setAction((byte) 0);
                                return;
                            }
                            break;
                        default:
                            return;
                    }
                    break;
                default:
                    return;
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer(" thinking ex = ").append(e).append(" debug = ").append(debugStep).toString());
        }
    }

    /**
     * Faces 1 when x is at or to the right of posX, a tie included, and 0 otherwise.
     */
    private void faceTowards(int x) {
        if (posX <= x) {
            setProperty((byte) 0, (byte) 1);
            return;
        }
        setProperty((byte) 0, (byte) 0);
    }

    /**
     * Per-frame update. Order: end-of-animation handling, frame, frame-timed attacks. Then, outside
     * modes 3 and 5: contact damage, bullets, ground, clamp, gravity and movement in currentState
     * 9, and think(). tick() runs last and advances frameCounter. Returns at once while alive is
     * false.
     */
    public final void update() {
        int debugStep = 0;
        try {
            if (!alive) {
                return;
            }
            // An animation has ended once frameCounter passes the last index. The block below then
            // wraps frameCounter to 0 and picks the follow-up for the action that just finished.
            int lastFrameIndex = frames.length - 1;
            switch (type) {
                case 1:
                    if (frameCounter > lastFrameIndex) {
                        frameCounter = 0;
                        switch (mode) {
                            case 1:
                            case 9:
                                // In stage 60 these walks end only when isDone reaches
                                // anchor. This return also skips the rest of the update, tick()
                                // included.
                                if (GameState.gameMode == 60) {
                                    return;
                                }
                                // After a walk, enemyTypes 22 and 25 advance the script, and 24
                                // and 26 keep walking. The rest set turned and advance.
                                switch (enemyType) {
                                    case 22:
                                    case 25:
                                        runDemoStep();
                                        break;
                                    case 24:
                                    case 26:
                                        break;
                                    default:
                                        turned = true;
                                        runDemoStep();
                                        break;
                                }
                                break;
                            case 6:
                            case 12:
                                // Actions 6 and 12 play once and fall back to idle.
                                setAction((byte) 0);
                                break;
                            case 10:
                            case 11:
                                windUpEnd = (short) timer;
                                break;
                            case 13:
                                // Only enemyType 22 advances the script when action 13 ends; for
                                // other bosses the animation loops.
                                if (enemyType == 22) {
                                    runDemoStep();
                                }
                                break;
                            case 14: {
                                // Runs once: alive goes false below, so later updates return
                                // at the top.
                                activeCount--;
                                // Boss-specific aftermath. enemyType 22 sets pendingAction 28 in
                                // stage 41 or activates mapObjects[0] in stage 59. enemyType 23
                                // chooses by Stage.getState(0). enemyTypes 24 and 25 activate
                                // mapObjects[0]. enemyType 26 sets pendingAction 30 only when no
                                // boss is left.
                                switch (enemyType) {
                                    case 22:
                                        switch (GameState.gameMode) {
                                            case 41:
                                                Engine.gameState.pendingAction = 28;
                                                break;
                                            case 59:
                                                Engine.gameState.mapObjects[0].activate(true);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 23:
                                        switch (Stage.getState(0)) {
                                            case 0:
                                                Engine.gameState.pendingAction = 13;
                                                break;
                                            case 1:
                                                Engine.gameState.mapObjects[1].activate(true);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 24:
                                        Engine.gameState.mapObjects[0].activate(true);
                                        break;
                                    case 25:
                                        Engine.gameState.mapObjects[0].activate(true);
                                        break;
                                    case 26:
                                        if (activeCount <= 0) {
                                            Engine.gameState.pendingAction = 30;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Progress marker printed if the drop and reward block throws.
                                int dropStep = 0;
                                // alive goes false before the drops, so the boss stays dead, with
                                // its count already lowered, even if the block below throws.
                                alive = false;
                                try {
                                    dropStep = 1;
                                    // Each dropTable row holds triples, so it drops length / 3
                                    // items, each lifted 20 px. The first triple of row 0 drops
                                    // item 2 at posX - 40, posY - 20.
                                    for (int n = 0; n < dropTable[level].length / 3; n++) {
                                        Engine.gameState.dropItem(posX + dropTable[level][n * 3], posY + dropTable[level][n * 3 + 1] - 20, dropTable[level][n * 3 + 2]);
                                    }
                                    dropStep = 2;
                                    // Only the last boss alive records the kill, ends the battle
                                    // and unlocks the entry after the current stage in
                                    // GameState.stageOrder. bonusShown is raised only if that entry
                                    // was still 0.
                                    if (activeCount <= 0) {
                                        Engine.gameState.stage.onEvent(2, enemyType);
                                        dropStep = 3;
                                        Engine.gameState.resetInfo();
                                        dropStep = 4;
                                        if (Stage.getIndex() + 1 <= GameState.petUnlocked.length) {
                                            dropStep = 5;
                                            if (GameState.petUnlocked[findStageOrderIndex() + 1] == 0) {
                                                dropStep = 6;
                                                GameState.petUnlocked[findStageOrderIndex() + 1] = 1;
                                                GameState.bonusShown = true;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    System.out.println(new StringBuffer("update boss ex = ").append(e).append(" debug = ").append(dropStep).toString());
                                }
                                break;
                            }
                            case 15:
                                switch (enemyType) {
                                    case 23:
                                        setAction((byte) 0);
                                        runDemoStep();
                                        break;
                                    case 24:
                                        // enemyType 24 rewinds its five-shot rise for the next
                                        // action 15 and then drops with action 4.
                                        shotIndex = 0;
                                        setAction((byte) 4);
                                        break;
                                    case 26:
                                        turnPending = false;
                                        runDemoStep();
                                        break;
                                    default:
                                        runDemoStep();
                                        break;
                                }
                                break;
                            case 16:
                                runDemoStep();
                                break;
                            case 17:
                                setAction((byte) 0);
                                break;
                            case 20:
                            case 21:
                                chasing = true;
                                setAction((byte) 0);
                                runDemoStep();
                                break;
                            case 22:
                                // This chains the knockback: 22 leads to 23, moveY turns the
                                // landing in 23 into 24, and the end of 24 checks health.
                                setAction((byte) 23);
                                break;
                            case 24:
                                // A boss whose health ran out during the knockback moves to action
                                // 14 here; otherwise it returns to idle.
                                if (parts[0].value <= 0) {
                                    setAction((byte) 14);
                                    break;
                                }
                                setAction((byte) 0);
                                break;
                            default:
                                break;
                        }
                    }
                    debugStep = 3;
                    // frame is the sprite frame shown. Several triggers below need both
                    // frame and frameCounter, so they fire only when that frame is showing at
                    // that tick.
                    frame = frames[frameCounter];
                    debugStep = 4;
                    switch (mode) {
                        case 1:
                        case 9:
                            switch (enemyType) {
                                case 22:
                                    try {
                                        short[] xPositions = null;
                                        int markY = 0;
                                        // enemyType 22's walk attack uses fixed x lists. Level 4
                                        // uses mark y 352 and power 50; levels 0 and 6 use 288 and
                                        // 70. Facing 0 takes the first three x values and facing 1
                                        // the last three. For example, level 4 facing 0 marks x
                                        // 101, 149 and 197 at y 330 on frameCounter 23, and drops
                                        // bullets at 112, 160 and 208 on frameCounter 26.
                                        short[] level4Xs = {112, 160, 208, 368, 320, 272};
                                        short[] level0And6Xs = {64, 112, 160, 304, 256, 208};
                                        int power = 0;
                                        if (level == 4) {
                                            xPositions = level4Xs;
                                            markY = 352;
                                            power = 50;
                                        } else if (level == 6 || level == 0) {
                                            xPositions = level0And6Xs;
                                            markY = 288;
                                            power = 70;
                                        }
                                        if (frameCounter == 23) {
                                            for (int n = 0; n < xPositions.length / 2; n++) {
                                                if (facing == 0) {
                                                    PopupEffect.spawnEffect(xPositions[n] - 11, markY - 22, 7, 20, 2, 0, 0, 23);
                                                } else {
                                                    PopupEffect.spawnEffect(xPositions[n + 3] - 11, markY - 22, 7, 20, 2, 0, 0, 23);
                                                }
                                            }
                                            break;
                                        }
                                        if (frameCounter == 26) {
                                            for (int n = 0; n < xPositions.length / 2; n++) {
                                                if (facing == 0) {
                                                    Bullet.spawnAngled(30, 18, power, xPositions[n], Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                                } else {
                                                    Bullet.spawnAngled(30, 18, power, xPositions[n + 3], Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                                }
                                            }
                                            // The screen shakes once, after all three bullets are
                                            // spawned.
                                            Engine.gameState.startShake(1, 1, StageRenderer.scrollStepsX[1].length - 1, StageRenderer.scrollStepsY[1].length - 1);
                                        }
                                        break;
                                    } catch (Exception e) {
                                        System.out.println(new StringBuffer("b1 rush error ex1 =   ").append(e).toString());
                                        break;
                                    }
                                case 23:
                                    // enemyType 23's walk stops at frame 3 on tick 1. While frame
                                    // 4 shows, it dashes at 10 from tick 20, reverses to -10 at
                                    // tick 44 with a shake and a 10 px step back, and stops with
                                    // another shake at tick 68.
                                    if (frame == 3 && frameCounter == 1) {
                                        velX = 0;
                                        break;
                                    }
                                    if (frame == 4 && frameCounter == 20) {
                                        velX = 10;
                                        break;
                                    }
                                    if (frame == 4 && frameCounter == 44) {
                                        Engine.gameState.startShake(-1, 0, -1, 7);
                                        velX = -10;
                                        posX -= 10;
                                        break;
                                    }
                                    if (frame == 4 && frameCounter == 68) {
                                        Engine.gameState.startShake(-1, 0, -1, 7);
                                        velX = 0;
                                    }
                                    break;
                                case 25: {
                                    short[] groundXPositions = {80, 176, 256};
                                    // enemyType 25 marks three fixed ground spots on frameCounter
                                    // 8, drops angled bullets with power 45 onto them on
                                    // frameCounter 12, and then shakes the screen.
                                    if (frameCounter == 8) {
                                        for (int n = 0; n < groundXPositions.length; n++) {
                                            PopupEffect.spawnEffect(groundXPositions[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                        }
                                        break;
                                    }
                                    if (frameCounter == 12) {
                                        for (int n = 0; n < groundXPositions.length; n++) {
                                            Bullet.spawnAngled(30, 18, 45, groundXPositions[n], Engine.gameState.viewY, 1, 14, Engine.gameState.balls, 3);
                                        }
                                        Engine.gameState.startShake(1, 1, StageRenderer.scrollStepsX[1].length - 1, StageRenderer.scrollStepsY[1].length - 1);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 10:
                        case 11: {
                            int[] xPositions = {320, 256, 176, 80};
                            int[] xPositionsWide = {16, 96, 176, 256, 320};
                            // Actions 10 and 11 mark four fixed ground spots at y 266 when
                            // frameCounter is four short of the last frame index.
                            if (frameCounter == frames.length - 5) {
                                for (int n = 0; n < xPositions.length; n++) {
                                    PopupEffect.spawnEffect(xPositions[n] - 11, 266, 7, 20, 2, 0, 0, 23);
                                }
                            }
                            break;
                        }
                        case 15:
                            switch (enemyType) {
                                case 22:
                                    // enemyType 22 fires five identical arcing shots 10 ticks
                                    // apart, from posX + facingValue(60) and 8 px above posY.
                                    if (frameCounter == 11) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 50, posX + facingValue(60), posY - 8, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    if (frameCounter == 21) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 50, posX + facingValue(60), posY - 8, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    if (frameCounter == 31) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 50, posX + facingValue(60), posY - 8, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    if (frameCounter == 41) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 50, posX + facingValue(60), posY - 8, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    if (frameCounter == 51) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 50, posX + facingValue(60), posY - 8, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    break;
                                case 23:
                                    // enemyType 23 fires five shots 9 ticks apart, from
                                    // frameCounter 28 to 64, and only while frame 12 shows.
                                    if (frame == 12 && frameCounter == 28 || frame == 12 && frameCounter == 37 || frame == 12 && frameCounter == 46 || frame == 12 && frameCounter == 55 || frame == 12 && frameCounter == 64) {
                                        Bullet.spawnArcing(0, facingValue(10), 20, 24, posX + facingValue(21), posY - 23, 1, 13, Engine.gameState.balls, 0);
                                    }
                                    break;
                                case 24:
                                    if (frame == 44 && frameCounter == 18 || frame == 44 && frameCounter == 24 || frame == 44 && frameCounter == 30 || frame == 44 && frameCounter == 36 || frame == 44 && frameCounter == 42) {
                                        // Each of the five shots first moves the body by the next
                                        // shotRiseOffsets entry.
                                        posY += shotRiseOffsets[shotIndex];
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 15, posX + facingValue(45), posY - 28, 1, 10, Engine.gameState.balls, 0);
                                        shotIndex++;
                                    }
                                    break;
                                case 25:
                                    // enemyType 25 fires three shots 11 ticks apart. Each leaves
                                    // 17 px higher than the last, and the second argument grows
                                    // 10, 18, 26.
                                    if (frame == 11 && frameCounter == 5) {
                                        Bullet.spawnArcing(0, facingValue(10), 0, 16, posX + facingValue(37), posY - 17, 1, 5, Engine.gameState.balls, 2);
                                    }
                                    if (frame == 11 && frameCounter == 16) {
                                        Bullet.spawnArcing(0, facingValue(18), 0, 16, posX + facingValue(37), posY - 34, 1, 5, Engine.gameState.balls, 2);
                                    }
                                    if (frame == 11 && frameCounter == 27) {
                                        Bullet.spawnArcing(0, facingValue(26), 0, 10, posX + facingValue(37), posY - 51, 1, 5, Engine.gameState.balls, 2);
                                    }
                                    break;
                                case 26:
                                    if (frame == 9 && frameCounter == 12) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 20, posX + facingValue(43), posY - 12, 1, 3, Engine.gameState.balls, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 16:
                            debugStep = 10;
                            switch (enemyType) {
                                case 22:
                                    debugStep = 11;
                                    if (frame == 40 && frameCounter == 11) {
                                        // Worked: level 0 fans five bullets at angles 30, 32, 34,
                                        // 36 and 38 with power 0. Levels 4 and 6 start at angle
                                        // 20, with power 30 and 45. Every bullet leaves from posX
                                        // + facingValue(55), 13 px above posY.
                                        int angle = level == 0 ? 30 : 20;
                                        int power = 0;
                                        if (level == 4) {
                                            power = 30;
                                        } else if (level == 6) {
                                            power = 45;
                                        }
                                        debugStep = 12;
                                        Bullet.spawnAngled(angle + 0, 10, power, posX + facingValue(55), posY - 23 + 10, 1, 12, Engine.gameState.balls, 3);
                                        Bullet.spawnAngled(angle + 2, 10, power, posX + facingValue(55), posY - 23 + 10, 1, 12, Engine.gameState.balls, 3);
                                        Bullet.spawnAngled(angle + 4, 10, power, posX + facingValue(55), posY - 23 + 10, 1, 12, Engine.gameState.balls, 3);
                                        Bullet.spawnAngled(angle + 6, 10, power, posX + facingValue(55), posY - 23 + 10, 1, 12, Engine.gameState.balls, 3);
                                        Bullet.spawnAngled(angle + 8, 10, power, posX + facingValue(55), posY - 23 + 10, 1, 12, Engine.gameState.balls, 3);
                                    }
                                    debugStep = 13;
                                    break;
                                case 24:
                                    // enemyType 24 fires five shots 10 ticks apart while frame 33
                                    // shows.
                                    if (frame == 33 && frameCounter == 16) {
                                        Bullet.spawnArcing(0, -1, 12, 20, posX + facingValue(45), posY - 28, 1, 15, Engine.gameState.balls, 6);
                                    }
                                    if (frame == 33 && frameCounter == 26) {
                                        Bullet.spawnArcing(0, -1, 12, 20, posX + facingValue(45), posY - 28, 1, 15, Engine.gameState.balls, 6);
                                    }
                                    if (frame == 33 && frameCounter == 36) {
                                        Bullet.spawnArcing(0, -1, 12, 20, posX + facingValue(45), posY - 28, 1, 15, Engine.gameState.balls, 6);
                                    }
                                    if (frame == 33 && frameCounter == 46) {
                                        Bullet.spawnArcing(0, -1, 12, 20, posX + facingValue(45), posY - 28, 1, 15, Engine.gameState.balls, 6);
                                    }
                                    if (frame == 33 && frameCounter == 56) {
                                        Bullet.spawnArcing(0, -1, 12, 20, posX + facingValue(45), posY - 28, 1, 15, Engine.gameState.balls, 6);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 20:
                            // The throw passes steps 0, 1 and 2 to the player's applyThrow, with
                            // this boss's position and facing; the last step uses a different
                            // first argument and shakes the screen. Type-2 action 31 repeats the
                            // sequence on frames 9 to 11.
                            if (frame == 20 && frameCounter == 0) {
                                Engine.gameState.player.applyThrow((byte) 27, 0, posX, posY, facing);
                            }
                            if (frame == 21 && frameCounter == 3) {
                                Engine.gameState.player.applyThrow((byte) 27, 1, posX, posY, facing);
                            }
                            if (frame == 22 && frameCounter == 12) {
                                Engine.gameState.startShake(-1, 0, -1, 7);
                                Engine.gameState.player.applyThrow((byte) 28, 2, posX, posY, facing);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    if (frameCounter > lastFrameIndex) {
                        frameCounter = 0;
                        // Type-2 follow-ups: 8, 13 and 33 return to idle; 31 and 32 set chasing
                        // and advance; 34 continues into 35; 38 counts and restarts set 1.
                        switch (mode) {
                            case 8:
                            case 13:
                            case 33:
                                setAction((byte) 0);
                                break;
                            case 31:
                            case 32:
                                chasing = true;
                                setAction((byte) 0);
                                runDemoStep();
                                break;
                            case 34:
                                setAction((byte) 35);
                                break;
                            case 38:
                                // counter was zeroed when action 38 began, so on its first end
                                // this test passes only when maxCount is 0 or less. Set 1 restarts
                                // either way.
                                if (counter++ >= maxCount) {
                                    setAction((byte) 0);
                                    if (scriptId == 2) {
                                        chasing = true;
                                    }
                                }
                                startScript(1);
                                break;
                            default:
                                break;
                        }
                    }
                    debugStep = 10;
                    frame = frames[frameCounter];
                    switch (mode) {
                        case 8:
                            // enemyTypes 12 and 19 shake the screen once per action 8, on
                            // frameCounter 6.
                            switch (enemyType) {
                                case 12:
                                    if (frameCounter == 6) {
                                        Engine.gameState.startShake(-1, 5, -1, StageRenderer.scrollStepsY[5].length - 1);
                                    }
                                    break;
                                case 19:
                                    if (frameCounter == 6) {
                                        Engine.gameState.startShake(-1, 5, -1, StageRenderer.scrollStepsY[5].length - 1);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 9:
                            // Action 9 removes the enemy one tick before the last frame and leaves
                            // an effect 20 px below posY; with alive false, all later updates
                            // return at once.
                            if (frameCounter == lastFrameIndex - 1) {
                                alive = false;
                                PopupEffect.spawnEffect(posX, posY + 20, 1, 12, 8, 0, 0, 26);
                            }
                            break;
                        case 13:
                            // Action 13 shots are keyed to one frame and tick pair per enemyType,
                            // so each run of the animation fires once.
                            switch (enemyType) {
                                case 0:
                                    if (frame == 8 && frameCounter == 5) {
                                        Bullet.spawnArcing(0, facingValue(10), -6, 28, posX + facingValue(22), posY - 33, 1, 0, Engine.gameState.balls, 2);
                                    }
                                    break;
                                case 2:
                                    if (frame == 11 && frameCounter == 9) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 28, posX + facingValue(21), posY - 23, 1, 2, Engine.gameState.balls, 0);
                                    }
                                    break;
                                case 6:
                                    if (frame == 9 && frameCounter == 12) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 28, posX + facingValue(43), posY - 12, 1, 3, Engine.gameState.balls, 0);
                                    }
                                    break;
                                case 9:
                                    if (frame == 12 && frameCounter == 7) {
                                        Bullet.spawnArcing(0, facingValue(10), 0, 28, posX + facingValue(37), posY - 17, 1, 6, Engine.gameState.balls, 2);
                                    }
                                    break;
                                case 14:
                                    if (frame == 24 && frameCounter == 9) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 28, posX + facingValue(15), posY, 1, 1, Engine.gameState.balls, 0);
                                    }
                                    break;
                                case 18:
                                    if (frame == 11 && frameCounter == 5) {
                                        Bullet.spawnArcing(0, facingValue(10), 0, 8, posX + facingValue(37), posY - 17, 1, 5, Engine.gameState.balls, 2);
                                    }
                                    break;
                                case 21:
                                    if (frame == 13 && frameCounter == 6) {
                                        Bullet.spawnArcing(0, facingValue(10), facingValue(6), 28, posX + facingValue(37), posY - 24, 1, 4, Engine.gameState.balls, 5);
                                        // Freezes think() for every type-2 enemy while
                                        // boomerangOut stays true.
                                        boomerangOut = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 31:
                            if (frame == 9 && frameCounter == 0) {
                                Engine.gameState.player.applyThrow((byte) 27, 0, posX, posY, facing);
                            }
                            if (frame == 10 && frameCounter == 3) {
                                Engine.gameState.player.applyThrow((byte) 27, 1, posX, posY, facing);
                            }
                            if (frame == 11 && frameCounter == 12) {
                                Engine.gameState.startShake(-1, 0, -1, 7);
                                Engine.gameState.player.applyThrow((byte) 28, 2, posX, posY, facing);
                            }
                            break;
                        default:
                            break;
                    }
                    debugStep = 20;
                    applyAttack();
                    break;
                default:
                    break;
            }
            debugStep = 1;
            // Scenes 3 and 5 skip damage, movement and think(), but tick() below still runs, so
            // animations keep advancing.
            if (Engine.gameState.currentScene != 3 && Engine.gameState.currentScene != 5) {
                applyAttack();
                // nextX and nextY are provisional. moveX, moveY and the ground and clamp steps can
                // rewrite them before they are committed.
                nextX = posX + velX;
                nextY = posY + velY;
                // prevX feeds the overshoot test in isDone.
                prevX = posX;
                // In actions 14 and 9 the actor takes no damage from effects, damage areas or
                // gimmicks.
                if (mode != 14 && mode != 9) {
                    // Effects 25 and 26 hurt with source 3, so the number shows. Effect 25 adds
                    // parts[18].value to its base of 10.
                    PopupEffect burnEffect = Engine.gameState.findEffect(getHitBox(true), 25);
                    PopupEffect blastEffect = Engine.gameState.findEffect(getHitBox(true), 26);
                    if (burnEffect != null) {
                        takeDamage(10 + parts[18].value, 3);
                    }
                    if (blastEffect != null) {
                        takeDamage(10, 3);
                    }
                    if (Engine.gameState.damageAreas != null) {
                        int[] box = getHitBox(false);
                        Monster collidedMonster;
                        // Damage areas hurt with source 2, which lowers health but shows no
                        // number.
                        if ((collidedMonster = (Monster) GameState.findArea(box, Engine.gameState.damageAreas)) != null) {
                            takeDamage(collidedMonster.damage, 2);
                        }
                    }
                    checkGimmicks(getHitBox(true));
                }
                Bullet collidedBullet;
                if ((collidedBullet = (Bullet) GameState.findArea(getHitBox(true), Engine.gameState.bullets)) != null) {
                    boolean canHit;
                    switch (type) {
                        case 1:
                            // A boss ignores a bullet that is still cooling down, or one that
                            // arrives during action 14, 22, 23 or 24.
                            canHit = mode != 14 && mode != 22 && mode != 23 && mode != 24 && collidedBullet.cooldown <= 0;
                            break;
                        case 2:
                            // For type 2, bullets of groups 1 and 3 hit regardless of cooldown but
                            // not in actions 11 or 22. Other groups need a cooldown of 0 or less.
                            switch (collidedBullet.group) {
                                case 1:
                                case 3:
                                    canHit = mode != 14 && mode != 3 && mode != 39 && mode != 33 && mode != 11 && mode != 22;
                                    break;
                                default:
                                    canHit = mode != 14 && mode != 3 && mode != 39 && mode != 33 && collidedBullet.cooldown <= 0;
                                    break;
                            }
                            break;
                        default:
                            canHit = false;
                            break;
                    }
                    if (canHit) {
                        // Every accepted hit restarts the 20-tick window in delayTimer and sets
                        // the player's frameHold.
                        delayTimer = 20;
                        Engine.gameState.player.frameHold = true;
                        switch (collidedBullet.mode) {
                            case 0:
                                // bullet mode 0 removes a spriteId-1 bullet unless in action 7.
                                // bullet mode 2 always removes the bullet and sparks at its height.
                                // bullet mode 3 passes through.
                                if (collidedBullet.group == 1 && collidedBullet.action != 7) {
                                    collidedBullet.alive = false;
                                }
                                PopupEffect.spawnEffect(posX, posY, 1, 12, 5, 0, 0, 12);
                                break;
                            case 2:
                                PopupEffect.spawnEffect(posX, collidedBullet.posY, 1, 12, 5, 0, 0, 12);
                                collidedBullet.alive = false;
                                break;
                            case 3:
                                PopupEffect.spawnEffect(posX, posY, 1, 13, 8, 0, 0, 12);
                                break;
                            default:
                                break;
                        }
                        switch (type) {
                            case 1:
                                // A boss in action 4 shows the spark but takes no damage.
                                if (mode != 4) {
                                    takeDamage(collidedBullet.damage, collidedBullet.action);
                                }
                                break;
                            case 2:
                                // comboCount drops only for group-3 bullets with action 0 or 5,
                                // and never for enemyTypes 2 and 6.
                                if (enemyType != 2 && enemyType != 6 && collidedBullet.group == 3 && (collidedBullet.action == 0 || collidedBullet.action == 5) && delayTimer > 0) {
                                    comboCount--;
                                }
                                takeDamage(collidedBullet.damage, collidedBullet.action);
                                break;
                            default:
                                break;
                        }
                    }
                }
                Bullet enemyShot;
                // Harmful enemy bullets reach this actor too. For both types they spark and, with
                // bullet mode 0, disappear, but only type 2 takes damage.
                if ((enemyShot = (Bullet) GameState.findArea(getHitBox(true), Engine.gameState.balls)) != null && enemyShot.turnedBack && mode != 14 && mode != 22 && mode != 34 && mode != 35 && enemyShot.alive) {
                    switch (enemyShot.mode) {
                        case 0:
                            switch (enemyShot.kind) {
                                case 0:
                                    PopupEffect.spawnEffect(posX, posY, 1, 13, 8, 0, 0, 12);
                                    break;
                                case 1:
                                    PopupEffect.spawnEffect(posX, posY, 1, 13, 6, 0, 0, 12);
                                    break;
                                default:
                                    break;
                            }
                            enemyShot.alive = false;
                            break;
                        default:
                            break;
                    }
                    switch (type) {
                        case 2:
                            takeDamage(enemyShot.damage, enemyShot.mode);
                            break;
                        default:
                            break;
                    }
                }
                // When findGround returns 0, a falling action 3 ends in idle. Outside action 4,
                // the body is held at groundY unless it is rising.
                if (findGround() == 0) {
                    if (mode == 3 && velY >= 0) {
                        setAction((byte) 0);
                    }
                    if (mode != 4 && velY >= 0) {
                        nextY = groundY;
                    }
                } else {
                    // Off the ground, hitStop is set to -1 and blocked is cleared before movement.
                    hitStop = -1;
                    blocked = false;
                }
                if (type != 1) {
                    // Worked: with maxX 400, a nextX of 405 puts both posX and nextX at 400 before
                    // movement.
                    if (minX != -1 && nextX <= minX) {
                        posX = nextX = minX;
                    }
                    if (maxX != -1 && nextX >= maxX) {
                        posX = nextX = maxX;
                    }
                }
                debugStep = 3;
                // Outside currentState 9, nextX and nextY are computed but not committed, so the
                // body holds still.
                if (Engine.gameState.currentState == 9) {
                    // gravity per action
                    switch (type) {
                        case 1:
                            switch (mode) {
                                case 4:
                                case 18:
                                    // Worked: type-1 action 4 starts at velY 2 from setAction and
                                    // gains 2 per tick, so it reaches the cap of 24 after 11
                                    // ticks.
                                    velY += 2;
                                    if (velY >= 24) {
                                        velY = 24;
                                    }
                                    break;
                                case 7:
                                    // fallSpeed is 3 until op 7 supplies another value, and the
                                    // fall is capped at 16.
                                    velY += fallSpeed;
                                    if (velY >= 16) {
                                        velY = 16;
                                    }
                                    break;
                                case 22:
                                    velY++;
                                    break;
                                case 23:
                                    velY += 3;
                                    break;
                                default:
                                    break;
                            }
                            // Only type 1 runs checkWall, right after its gravity step.
                            checkWall();
                            break;
                        case 2:
                            switch (mode) {
                                case 3:
                                    velY += 6;
                                    if (velY >= 28) {
                                        velY = 28;
                                    }
                                    break;
                                case 4:
                                    velY += 4;
                                    if (velY >= 20) {
                                        velY = 20;
                                    }
                                    break;
                                case 34:
                                    velY++;
                                    break;
                                case 35:
                                    velY += 3;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // airborne actions resolve vertical movement first
                    switch (type) {
                        case 1:
                            switch (mode) {
                                case 4:
                                case 12:
                                case 18:
                                case 22:
                                case 23:
                                    moveY();
                                    moveX();
                                    break;
                                default:
                                    moveX();
                                    moveY();
                                    break;
                            }
                            break;
                        case 2:
                            switch (mode) {
                                case 3:
                                case 4:
                                case 35:
                                case 39:
                                    moveY();
                                    moveX();
                                    break;
                                default:
                                    moveX();
                                    moveY();
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // The position is committed only here, after gravity and collision have
                    // adjusted nextX and nextY.
                    posX = nextX;
                    posY = nextY;
                }
                debugStep = 4000;
                // think() runs after the commit, so its distance and contact tests see this tick's
                // position.
                think();
            }
            debugStep = 5;
            // tick() runs on every live update, scenes 3 and 5 included, and also counts down
            // hitTimer and delayTimer.
            tick();
            debugStep = 6;
            // Worked: with 30 map rows, a posY of 480 or more removes the actor, and a boss also
            // calls resetInfo.
            if (posY >= Engine.gameState.mapRows << 4) {
                alive = false;
                if (type == 1) {
                    Engine.gameState.resetInfo();
                }
            }
            return;
        } catch (Exception e) {
            System.out.println(new StringBuffer("update error  enemey =  ").append(e).append("  debug =").append(debugStep).append(" actionState = ").append(mode).append(" frameCounter = ").append(frameCounter).append(" t.stat ").append(frames.length - 1).toString());
            return;
        }
    }

    /**
     * Advances frameCounter and runs the two hit timers. A damage number clears on the sixth tick
     * after the hit: five countdowns, then the reset. Once delayTimer has expired, comboCount
     * refills.
     */
    public final void tick() {
        frameCounter++;
        if (hitDamage != 0) {
            if (hitTimer > 0) {
                hitTimer--;
            } else {
                hitTimer = 5;
                hitDamage = 0;
            }
        }
        if (delayTimer > 0) {
            delayTimer--;
            return;
        }
        comboCount = 3;
        delayTimer = -1;
    }

    /**
     * Kind 8 does nothing. Kind 9 carries the boss on its top (moveTo with the gimmick's getX, getY
     * and getWidth). Any other kind deals getDamage() with source 2, so no number shows.
     */
    private void checkGimmicks(int[] box) {
        if (Engine.gameState.mapObjects != null) {
            for (int i = 0; i < Engine.gameState.mapObjects.length; i++) {
                // Only active objects whose hit box overlaps the actor's box take part. Every
                // matching object acts, not just the first.
                if (Engine.gameState.mapObjects[i].isActive() && Engine.rectsOverlap(Engine.gameState.mapObjects[i].getHitBox(), box)) {
                    switch (Engine.gameState.mapObjects[i].getClassType()) {
                        case 8:
                            break;
                        case 9: {
                            int topX = Engine.gameState.mapObjects[i].getX();
                            int topY = Engine.gameState.mapObjects[i].getY();
                            int topWidth = Engine.gameState.mapObjects[i].getWidth();
                            Engine.gameState.mapObjects[i].getHeight();
                            // moveTo receives the object's x, y and width, plus its damage value.
                            moveTo(topX, topY, topWidth, Engine.gameState.mapObjects[i].getDamage());
                            break;
                        }
                        default:
                            if (Engine.gameState.mapObjects[i].getDamage() != 0) {
                                takeDamage(Engine.gameState.mapObjects[i].getDamage(), 2);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Resolves horizontal movement. When velX is nonzero and isBlocked(0) reports no block,
     * handleCollision(0) pushes nextX out of any solid tile ahead. Both types behave the same.
     */
    private void moveX() {
        switch (type) {
            case 1:
            case 2:
                if (velX != 0 && !isBlocked(0)) {
                    handleCollision(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resolves vertical movement. For type 1, rising only calls isBlocked(1), landing chooses a
     * reaction by action, and a velY of 0 checks for a ledge through handleCollision(1). Type 2
     * also runs handleCollision(1) while rising, and switches to the falling action 3 when
     * airborne outside actions 3, 4, 34 and 35.
     */
    private void moveY() {
        switch (type) {
            case 1:
                if (velY < 0) {
                    isBlocked(1);
                    return;
                }
                if (velY > 0) {
                    if (isBlocked(1)) {
                        switch (mode) {
                            // A landing from action 4 or 7 shakes the screen at level 0, and a
                            // landing from action 7 always shakes it.
                            case 4:
                            case 7:
                                if (level == 0) {
                                    Engine.gameState.startShake(-1, 1, -1, 5);
                                }
                                if (mode == 7) {
                                    Engine.gameState.startShake(-1, 1, -1, 5);
                                }
                                if (enemyType == 25) {
                                    switch (variant) {
                                        case 0:
                                            // enemyType 25 with variant 0 bounces near y 288,
                                            // moving 4 px toward its facing and up 2, and counts
                                            // each bounce in bounceCount. The script advances once
                                            // the count passes 1. Other variants advance on the
                                            // first landing.
                                            if (Math.abs(288 - posY) < 20) {
                                                if (facing == 0) {
                                                    velX = -4;
                                                    velY = -2;
                                                    bounceCount++;
                                                } else {
                                                    velX = 4;
                                                    velY = -2;
                                                    bounceCount++;
                                                }
                                            }
                                            if (bounceCount > 1) {
                                                runDemoStep();
                                                return;
                                            }
                                            return;
                                        default:
                                            runDemoStep();
                                            return;
                                    }
                                }
                                // enemyType 22 advances the script on landing; other types except
                                // 25 do nothing further here.
                                if (enemyType == 22) {
                                    runDemoStep();
                                    return;
                                }
                                break;
                            case 23:
                                // A landing in action 23 becomes action 24, with vertical speed
                                // set to 0.
                                setAction((byte) 24);
                                velY = 0;
                                return;
                            default:
                                setAction((byte) 0);
                                return;
                        }
                    }
                    break;
                }
                handleCollision(1);
                return;
            case 2:
                if (velY < 0) {
                    isBlocked(1);
                }
                if (velY > 0) {
                    if (isBlocked(1)) {
                        switch (mode) {
                            case 3:
                                setAction((byte) 0);
                                velY = 0;
                                return;
                            case 4:
                                runDemoStep();
                                return;
                            case 35:
                                // enemyTypes 2, 3 and 4 shake the screen when the action-35 fall
                                // lands. Every type then moves to action 22 and starts chasing.
                                if (enemyType == 2 || enemyType == 3 || enemyType == 4) {
                                    Engine.gameState.startShake(-1, 1, -1, 5);
                                }
                                setAction((byte) 22);
                                chasing = true;
                                velY = 0;
                                break;
                            case 39:
                                // Landing ends op 39 through attackDone in isDone.
                                attackDone = true;
                                velY = 0;
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                    if (mode != 3 && mode != 34 && mode != 35 && mode != 4) {
                        setAction((byte) 3);
                        return;
                    }
                    break;
                }
                handleCollision(1);
                break;
            default:
                break;
        }
    }

    /**
     * dir 0 pushes nextX out of a solid tile in the column ahead, using the cell pair for the
     * current facing. dir 1 starts a fall when the actor stands in a listed action with no floor,
     * block or platform under it. Type 1 checks only action 0 and keeps enemyType 22 standing.
     * Type 2 checks actions 0, 1, 11, 30 and 36, and enemyTypes 2 to 6, 20 and 21 stay standing.
     */
    private void handleCollision(int dir) {
        switch (type) {
            case 1:
                if (dir == 0) {
                    int offset = ResourceLoader.bodyOffsets[spriteId][mode << 1] + ResourceLoader.bodySizes[spriteId][mode << 1];
                    int[] tilesA;
                    int[] tilesB;
                    if ((byte) (facing & 1) == 1) {
                        tilesA = cellAt(2);
                        tilesB = cellAt(3);
                    } else {
                        tilesA = cellAt(0);
                        tilesB = cellAt(1);
                    }
                    // Worked: facing 1 against wall column 10 gives nextX = 160 - offset + 1, and
                    // facing 0 gives 174 + offset. Here offset is the body's x offset plus its
                    // width for the current action.
                    for (int row = tilesA[1] + 1; row <= tilesB[1]; row++) {
                        if (Sprite.isSolidFor(Engine.gameState.tileAt(tilesA[0], row), this)) {
                            if ((byte) (facing & 1) == 1) {
                                nextX = (tilesA[0] << 4) - offset + 1;
                            } else {
                                nextX = (tilesA[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (dir == 1) {
                    switch (mode) {
                        case 0:
                            if (!isBlocked(1) && !blocked && !isOnPlatform()) {
                                switch (enemyType) {
                                    case 22:
                                        return;
                                    default:
                                        setAction((byte) 4);
                                        return;
                                }
                            }
                            return;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 2:
                if (dir == 0) {
                    int offset = ResourceLoader.bodyOffsets[spriteId][mode << 1] + ResourceLoader.bodySizes[spriteId][mode << 1];
                    int[] tilesA;
                    int[] tilesB;
                    if ((byte) (facing & 1) == 1) {
                        tilesA = cellAt(2);
                        tilesB = cellAt(3);
                    } else {
                        tilesA = cellAt(0);
                        tilesB = cellAt(1);
                    }
                    for (int row = tilesA[1] + 1; row <= tilesB[1]; row++) {
                        if (Sprite.isSolidFor(Engine.gameState.tileAt(tilesA[0], row), this)) {
                            if ((byte) (facing & 1) == 1) {
                                nextX = (tilesA[0] << 4) - offset + 1;
                            } else {
                                nextX = (tilesA[0] << 4) + 16 + offset - 2;
                            }
                        }
                    }
                    return;
                }
                if (dir == 1) {
                    switch (mode) {
                        case 0:
                        case 1:
                        case 11:
                        case 30:
                        case 36:
                            if (!isBlocked(1) && !blocked && !isOnPlatform()) {
                                switch (enemyType) {
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 20:
                                    case 21:
                                        return;
                                    default:
                                        if (!isBlocked(1) && !blocked && !isOnPlatform()) {
                                            setAction((byte) 3);
                                        }
                                        break;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    final void updateFrame() {
        switch (type) {
            case 2: {
                short act = mode;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Reads the next op of the current script and starts it. Type 1 reads
     * ResourceLoader.bossScripts[scriptId]: nonnegative ops set timers or state or become the
     * action of the same number, and negative ops warp to a talk scene. Type 2 reads demoScript in
     * set 3 and ResourceLoader.enemyScripts[demoType][scriptId] otherwise, and when a set runs out
     * it moves along a fixed chain of sets.
     */
    final void runDemoStep() {
        switch (type) {
            case 1: {
                scriptIndex++;
                // Worked: with a 12-op script, the call that raises scriptIndex to 12 ends the
                // script instead of reading an op.
                if (scriptIndex >= ResourceLoader.bossScripts[scriptId].length) {
                    scriptIndex = -1;
                    // At the end of the script, the looping stages restart set loopSet and
                    // stage 60 returns to screen 0. Elsewhere the index stays at -1.
                    switch (GameState.gameMode) {
                        case 10:
                        case 17:
                        case 24:
                        case 41:
                        case 49:
                        case 59:
                            startScript(loopSet);
                            break;
                        case 60:
                            // Stage 60 resets gameMode to 0, clears PlayerActor.currentWeapon and
                            // opens menu state 15, returning before any op is read.
                            GameState.gameMode = 0;
                            PlayerActor.currentWeapon = -1;
                            Engine.gameState.setMenuState((byte) 0, (byte) 15);
                            return;
                        default:
                            break;
                    }
                    return;
                }
                scriptEntry = ResourceLoader.bossScripts[scriptId][scriptIndex];
                // Every path in this switch returns, so reaching the warp below means
                // scriptEntry[0] was negative.
                if (scriptEntry[0] >= 0) {
                    // Ops 50 to 56 only load their timers here; their work happens in think().
                    switch (scriptEntry[0]) {
                        case 50:
                            timer = 1;
                            timeLimit = 100;
                            return;
                        case 51:
                            return;
                        case 53:
                            timer = 1;
                            timeLimit = 60;
                            return;
                        case 54:
                            timer = 1;
                            timeLimit = 60;
                            return;
                        case 55:
                        case 56:
                            timer = 1;
                            timeLimit = 30;
                            return;
                        case 100:
                            timer = 1;
                            // Waits until timer passes scriptEntry[1].
                            timeLimit = scriptEntry[1];
                            return;
                        case 101:
                            // scriptEntry[1] is the new facing: 1 right, 0 left.
                            setProperty((byte) 0, (byte) scriptEntry[1]);
                            return;
                        case 104:
                            // Op 104 resets StageRenderer.fadeAlpha to 0, times the op from [1]
                            // and raises GameState.inTransition. Op 105 in scriptId 1 and
                            // onScriptStep steps 7 and 20 lower it again.
                            StageRenderer.fadeAlpha = 0;
                            timer = 1;
                            timeLimit = scriptEntry[1];
                            GameState.inTransition = true;
                            return;
                        case 105:
                            switch (scriptId) {
                                case 1:
                                    // In scriptId 1 this op spawns allies, points the camera at
                                    // the first one and ends the cutscene.
                                    Engine.gameState.hero.resetAt(0, 250, 512, 1, 6);
                                    Engine.gameState.sprites = null;
                                    Engine.gameState.createSpawns(3, 3);
                                    PopupEffect.spawnEffect(Engine.gameState.sprites[0].posX + 8, Engine.gameState.sprites[0].posY + 35, 1, 12, 7, 0, 0, 14);
                                    Engine.gameState.activeActor = Engine.gameState.sprites[0];
                                    GameState.inTransition = false;
                                    break;
                                default:
                                    break;
                            }
                            timer = 1;
                            timeLimit = scriptEntry[1];
                            return;
                        case 109:
                            timer = 1;
                            timeLimit = scriptEntry[1];
                            // Op 109 shakes the screen at once; isDone waits for both the scroll
                            // and the timer.
                            Engine.gameState.startShake(-1, 0, -1, 7);
                            return;
                        case 110:
                            // Op 110 stores its argument. isDone completes the op once
                            // updateOtherInfo returns true, and then resets scriptValue to -1.
                            scriptValue = scriptEntry[1];
                            return;
                        default:
                            // Worked: the entry {1, 200, 4, 0} sets anchor 200, moveSpeedX 4 and
                            // moveSpeedY 0, faces x 200 and starts action 1. For enemyTypes
                            // outside 22 to 25, isDone ends it when posX reaches 200.
                            switch (scriptEntry[0]) {
                                case 1:
                                case 2:
                                case 3:
                                case 8:
                                case 9:
                                    // faceTowards reads anchor, so it has to be stored first.
                                    anchor = scriptEntry[1];
                                    moveSpeedX = scriptEntry[2];
                                    moveSpeedY = scriptEntry[3];
                                    faceTowards(anchor);
                                    break;
                                case 5:
                                    timer = 1;
                                    timeLimit = scriptEntry[1];
                                    break;
                                case 7: {
                                    // Op 7 layout: [1] is the horizontal speed, [2] the second
                                    // jumpArc argument, [3] the gravity per tick, kept in
                                    // fallSpeed, and [4] the variant.
                                    moveSpeedX = scriptEntry[1];
                                    short randomMax = scriptEntry[2];
                                    fallSpeed = scriptEntry[3];
                                    setJumpSpeed(fallSpeed);
                                    // moveSpeedY becomes the starting vertical speed. variant
                                    // steers enemyType 25's bounce in moveY.
                                    moveSpeedY = (short) jumpArc(getJumpSpeed(), randomMax);
                                    velY = moveSpeedY;
                                    variant = scriptEntry[4];
                                    break;
                                }
                                default:
                                    break;
                            }
                            // Every op that reaches this line, including 5 and 7, is passed to
                            // setAction as the action of the same number.
                            setAction((byte) scriptEntry[0]);
                            return;
                    }
                }
                // negative entries warp to another scene
                int sceneIndex = Math.abs(scriptEntry[0]) - 1;
                // pendingAction is set before openTalkPage. Op -3 warps to scene 2 with
                // pendingAction scriptEntry[1].
                Engine.gameState.pendingAction = (byte) scriptEntry[1];
                Engine.gameState.setScene((byte) 5);
                Engine.gameState.openTalkPage(sceneIndex);
                return;
            }
            case 2: {
                scriptIndex++;
                int debugStep = 0;
                try {
                    debugStep = 100;
                    // Set 3 runs from demoScript; every other set runs from
                    // ResourceLoader.enemyScripts[demoType][scriptId].
                    if (scriptId != 3 && scriptIndex >= ResourceLoader.enemyScripts[demoType][scriptId].length || scriptId == 3 && scriptIndex >= demoScript.length) {
                        debugStep = 2;
                        // Chain of sets when one runs out: 0 goes to 3, 3 to 0, 4 to 5 and 6 to 3;
                        // set 2 goes back to the saved set and step; any other set restarts from
                        // step 0.
                        switch (scriptId) {
                            case 0:
                                startScript(3);
                                return;
                            case 2:
                                chasing = true;
                                scriptId = (byte) savedScript;
                                // savedStep - 1 because the nested runDemoStep increments first, so
                                // a saved step 3 resumes at step 3.
                                scriptIndex = (byte) (savedStep - 1);
                                debugStep = 3;
                                runDemoStep();
                                return;
                            case 3:
                                startScript(0);
                                return;
                            case 4:
                                startScript(5);
                                return;
                            case 6:
                                startScript(3);
                                return;
                            default:
                                scriptIndex = -1;
                                debugStep = 4;
                                runDemoStep();
                                return;
                        }
                    }
                    try {
                        debugStep = 10;
                        scriptEntry = scriptId == 3 ? demoScript[scriptIndex] : ResourceLoader.enemyScripts[demoType][scriptId][scriptIndex];
                        switch (scriptEntry[0]) {
                            // Op 39 takes a time limit from [1] and starts action 39, but isDone
                            // completes it through attackDone, not the timer.
                            case 39:
                                timer = 1;
                                timeLimit = scriptEntry[1];
                                setAction((byte) scriptEntry[0]);
                                return;
                            case 100:
                                timer = 1;
                                timeLimit = scriptEntry[1];
                                return;
                            case 101:
                                setProperty((byte) 0, (byte) scriptEntry[1]);
                                return;
                            case 111:
                                // Op 111 sets visibility. The step completes in isDone
                                // only once visible is true.
                                visible = scriptEntry[1] != 0;
                                return;
                            default: {
                                debugStep = 11;
                                // Other nonnegative ops start the action of the same number. A
                                // negative op warps to talk scene |op| - 1, so op -1 opens scene
                                // 0.
                                if (scriptEntry[0] >= 0) {
                                    setAction((byte) scriptEntry[0]);
                                    return;
                                }
                                // This warp passes no pendingAction.
                                int sceneIndex = Math.abs(scriptEntry[0]) - 1;
                                Engine.gameState.setScene((byte) 5);
                                Engine.gameState.openTalkPage(sceneIndex);
                                break;
                            }
                        }
                        return;
                    } catch (Exception e) {
                        System.out.println(new StringBuffer("  FIND_WAY_DEMO ex ").append(e).append(" ap = ").append(scriptIndex).toString());
                        return;
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer(" ex1 = ").append(e).append(" dp ").append(scriptId).append(" demoType = ").append(demoType).append("  bug = ").append(debugStep).append(" ap = ").append(scriptIndex).toString());
                    break;
                }
            }
            default:
                break;
        }
    }

    /**
     * Hurts or grabs the player during attack actions. Level-6 bosses hit for a fixed 70; every
     * other case uses statValue(3). Type-1 attacks also pass 5 to hitNpcs.
     */
    private void applyAttack() {
        switch (type) {
            case 1:
                switch (mode) {
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    case 13:
                    case 15:
                    case 16:
                    case 18:
                        if (level == 6) {
                            Engine.gameState.hurtPlayer(attackBox(), 70);
                            Engine.gameState.hitNpcs(attackBox(), 5);
                            return;
                        }
                        Engine.gameState.hurtPlayer(attackBox(), statValue(3));
                        Engine.gameState.hitNpcs(attackBox(), 5);
                        return;
                    case 19:
                    case 20:
                    case 21:
                        // Actions 19 to 21 pass the attack box to useItemOnArea instead of hurting
                        // the player; type-2 actions 31 and 32 do the same below.
                        Engine.gameState.useItemOnArea(attackBox());
                        break;
                    default:
                        break;
                }
                return;
            case 2: {
                int debugStep = 0;
                try {
                    switch (mode) {
                        case 4:
                        case 8:
                        case 13:
                        case 36:
                            Engine.gameState.hurtPlayer(attackBox(), statValue(3));
                            debugStep = 1;
                            return;
                        case 31:
                        case 32:
                            debugStep = 3;
                            Engine.gameState.useItemOnArea(attackBox());
                            break;
                        default:
                            break;
                    }
                    return;
                } catch (Exception e) {
                    System.out.println(new StringBuffer("attack   ex = ").append(e).append("   bug= ").append(debugStep).toString());
                    break;
                }
            }
            default:
                break;
        }
    }

    /**
     * Builds this actor's box from its hitboxes row, and returns null while the player is in mode
     * 26, 27 or 28. Each call creates a new array.
     */
    final int[] getHitBox() {
        if (Engine.gameState.player.mode != 27 && Engine.gameState.player.mode != 26 && Engine.gameState.player.mode != 28) {
            int[] box = new int[4];
            if (hitboxes[demoType] != null) {
                box[0] = posX + hitboxes[demoType][0];
                box[1] = posY + hitboxes[demoType][1];
                box[2] = hitboxes[demoType][2];
                box[3] = hitboxes[demoType][3];
                if ((byte) (facing & 1) == 0) {
                    // Worked: row 1 {-130, -43, 260, 60} is centred on posX, so both facings give
                    // a left edge at posX - 130.
                    box[0] = posX - hitboxes[demoType][0] - box[2];
                }
                return box;
            }
            return null;
        }
        return null;
    }

    /**
     * Each frame is a list of 4-short parts: image id, clip number, x offset, y offset. The signs
     * of the first two select the transform. Pictures above 10 read highPictureFrames.
     */
    final void drawBody(Graphics graphics) {
        try {
            short[] shape;
            if (picture > 10) {
                shape = ResourceLoader.highPictureFrames[picture][frame];
            } else {
                shape = ResourceLoader.pictureFrames[picture][frame];
            }
            int cameraX = Engine.gameState.viewX;
            int cameraY = Engine.gameState.viewY;
            for (int n = 0; n < shape.length / 4; n++) {
                int base = n << 2;
                // Clip numbers start at 1 and take 4 entries each. Since - binds tighter than <<,
                // clip -3 reads clipRects[picture] from index 8.
                int clipIndex = Math.abs(shape[base + 1]) - 1 << 2;
                for (int c = 0; c < 4; c++) {
                    clipRect[c] = ResourceLoader.clipRects[picture][clipIndex + c];
                }
                // Worked: facing 0 at posX 200, with part offset 10, clip width 30 and camera x 0,
                // draws at 160, mirroring the part about posX; facing 1 draws it at 210.
                drawX = (byte) (facing & 1) == 1 ? posX + shape[base + 2] - cameraX : posX - shape[base + 2] - clipRect[2] - cameraX;
                drawY = posY + shape[base + 3] - cameraY;
                byte transform = Engine.getFlipFlags(shape[base], shape[base + 1]);
                imageIndex = Math.abs(shape[base]);
                Image image;
                if (hitPending) {
                    int id = Math.abs(shape[base]);
                    // flash frames use the alternate image set, except these shape
                    image = id != 16 && id != 18 && id != 34 && id != 33 && id != 35 && id != 36
                            ? Engine.gameState.actImages[id + 33] : imageFor(id);
                } else {
                    image = imageFor(Math.abs(shape[base]));
                }
                updateFrame();
                if ((byte) (facing & 1) == 1) {
                    StageRenderer.drawSprite(graphics, clipRect, drawX, drawY, transform, image);
                } else {
                    StageRenderer.drawSpriteMirrorH(graphics, clipRect, drawX, drawY, transform, image);
                }
            }
            // Cleared after the first full draw, so each hit flashes for one drawn frame.
            hitPending = false;
        } catch (Exception e) {
            System.out.println(new StringBuffer("super pain error = ").append(e).append("pic =  ").append(picture).append("imageIndex=  ").append(imageIndex).toString());
        }
    }

    /**
     * Returns actImages[id], except that the level-2 boss in action 11 draws image 10 in place of
     * image 33.
     */
    private Image imageFor(int id) {
        if (level == 2) {
            if (mode == 11) {
                if (id == 33) {
                    return Engine.gameState.actImages[10];
                }
                return Engine.gameState.actImages[id];
            }
            return Engine.gameState.actImages[id];
        }
        return Engine.gameState.actImages[id];
    }

    public final void paint(Graphics graphics) {
        drawBody(graphics);
        if (Engine.gameState.currentScene != 16) {
            if (hitDamage != 0) {
                // Digits come from statusBarImages[9], split into ten equal glyph widths. With
                // hitTimer 5, the number sits 50 px above posY on screen.
                StageRenderer.drawNumber(graphics, Engine.gameState.statusBarImages[9], posX - Engine.gameState.viewX, posY - Engine.gameState.viewY - 70 + (hitTimer << 2), StageRenderer.widthOf(Engine.gameState.statusBarImages[9]) / 10,
                        StageRenderer.heightOf(Engine.gameState.statusBarImages[9]), hitDamage, 17);
            }
        }
    }

    /**
     * Reports whether the current script op is complete. Some branches do more than test: they
     * snap the position to anchor, steer, restart the op's action, or call runDemoStep themselves
     * and still return false. For type 2, no op is reported complete while action 38 runs.
     */
    final boolean isDone() {
        switch (type) {
            case 1:
                switch (scriptEntry[0]) {
                    case 1:
                    case 9:
                        // In stage 60 every boss ends a walk on reaching anchor. Elsewhere,
                        // enemyTypes 22 to 25 ignore anchor, and update() ends their walks at the
                        // animation end.
                        if (GameState.gameMode == 60) {
                            if ((byte) (facing & 1) == 1 && posX >= anchor) {
                                posX = anchor;
                                setAction((byte) 0);
                                return true;
                            }
                            if ((byte) (facing & 1) == 0 && posX <= anchor) {
                                posX = anchor;
                                setAction((byte) 0);
                                return true;
                            }
                        }
                        if (enemyType != 22 && enemyType != 23 && enemyType != 24 && enemyType != 25) {
                            if ((byte) (facing & 1) == 1 && posX >= anchor || (byte) (facing & 1) == 0 && posX <= anchor) {
                                posX = anchor;
                                setAction((byte) 0);
                                return true;
                            }
                        }
                        break;
                    case 2:
                        if ((byte) (facing & 1) == 1 && posX >= anchor || (byte) (facing & 1) == 0 && posX <= anchor) {
                            posX = anchor;
                            setAction((byte) 0);
                            return true;
                        }
                        break;
                    case 3:
                        // Op 3 climbs; anchor holds the target y.
                        if (posY <= anchor) {
                            setAction((byte) 5);
                            return true;
                        }
                        break;
                    case 4:
                    case 18:
                        // Ops 4 and 18 complete only while velY is 0 or more, and only when the
                        // cells from cellAt(5) hold a standable tile, or the boss is blocked or on
                        // a platform.
                        if (velY >= 0) {
                            int[] range = cellAt(5);
                            int from = range[1] - 1;
                            int to = range[1];
                            int column = range[0];
                            for (int row = from; row <= to; row++) {
                                if (Sprite.canStandOn(Engine.gameState.tileAt(column, row), velY) || blocked || isOnPlatform()) {
                                    return true;
                                }
                            }
                        }
                        break;
                    case 5:
                    case 100:
                    case 104:
                    case 105:
                        if (timer > timeLimit) {
                            return true;
                        }
                        break;
                    case 7:
                    case 19:
                        // Ops 7 and 19 never complete here. moveY advances the script when
                        // enemyTypes 22 and 25 land.
                        return false;
                    case 8:
                        switch (enemyType) {
                            case 22:
                                // enemyType 22 rises to anchor (a y) and advances itself through
                                // runDemoStep, still returning false.
                                if (posY <= anchor) {
                                    velY = 0;
                                }
                                if (velY == 0 && posY <= anchor) {
                                    runDemoStep();
                                }
                                break;
                            case 23:
                                if (posY <= anchor) {
                                    velY = 0;
                                }
                                if (velY == 0 && posY <= anchor) {
                                    // At anchor height, enemyType 23 moves at 8 toward the hero,
                                    // turned back at x 85 and x 340, and advances once within 20
                                    // px of the hero.
                                    if (posX <= 85) {
                                        velX = 8;
                                    } else if (posX >= 340) {
                                        velX = -8;
                                    } else {
                                        velX = posX - Engine.gameState.hero.posX >= 0 ? -8 : 8;
                                        if (Math.abs(posX - Engine.gameState.hero.posX) <= 20) {
                                            runDemoStep();
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 10:
                    case 11:
                        break;
                    case 50:
                    case 51:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                        // These ops are timed in think(), which calls runDemoStep itself.
                        return false;
                    case 109:
                        // tickScroll is called on every check, before the timer test, so the
                        // scroll keeps advancing after the time is up.
                        if (Engine.gameState.tickScroll() && timer > timeLimit) {
                            return true;
                        }
                        break;
                    case 110:
                        if (Engine.gameState.updateOtherInfo()) {
                            scriptValue = -1;
                            return true;
                        }
                        break;
                    default:
                        // Any other op completes when its animation reaches the last frame.
                        if (frameCounter >= frames.length - 1) {
                            return true;
                        }
                        break;
                }
                // Worked: if op 15 is current and the boss has fallen back to idle, action 15
                // starts again. Ops 100, 101 and 110 are excluded.
                if (mode == 0 && mode != scriptEntry[0] && scriptEntry[0] != 100 && scriptEntry[0] != 101 && scriptEntry[0] != 110) {
                    setAction((byte) scriptEntry[0]);
                }
                break;
            case 2:
                // While action 38 runs, no op is reported complete.
                if (mode != 38) {
                    switch (scriptEntry[0]) {
                        case 1: {
                            short target = scriptEntry[1];
                            // Op 1 walks to x scriptEntry[1]. An exact hit ends it here. Otherwise
                            // the facing is turned toward the target from prevX, and a
                            // stepped-over target ends it below: prevX 95 and posX 103 with target
                            // 100 give -5 * 3 < 0.
                            if (posX == target) {
                                setAction((byte) 0);
                                return true;
                            }
                            if (prevX <= target && (byte) (facing & 1) == 0) {
                                setProperty((byte) 0, (byte) 1);
                            } else if (prevX >= target && (byte) (facing & 1) == 1) {
                                setProperty((byte) 0, (byte) 0);
                            }
                            velX = facingValue(velX);
                            if (mode == 0) {
                                setAction((byte) 1);
                            }
                            // stepped past the target this frame
                            if ((prevX - target) * (posX - target) < 0) {
                                posX = scriptEntry[1];
                                setAction((byte) 0);
                                return true;
                            }
                            break;
                        }
                        case 39:
                            if (attackDone) {
                                return true;
                            }
                            return false;
                        case 100:
                            if (timer > timeLimit) {
                                return true;
                            }
                            break;
                        case 111:
                            if (visible) {
                                return true;
                            }
                            break;
                        default:
                            if (frameCounter >= frames.length - 1) {
                                return true;
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Restarts set at step 0. Type 2 returns to idle first, so the new set starts from action 0;
     * type 1 keeps its current action.
     */
    private void startScript(int set) {
        switch (type) {
            case 1:
                scriptIndex = -1;
                scriptId = (short) set;
                runDemoStep();
                return;
            case 2:
                scriptIndex = -1;
                scriptId = (short) set;
                setAction((byte) 0);
                runDemoStep();
                break;
            default:
                break;
        }
    }

    /**
     * Subtracts damage through addStat(0, -damage) and starts action 14 when the result is 0 or
     * less, for any damage value, 0 included. Positive damage raises the flash. Source 1 also
     * gives the player a stat gain by form unless the player is in mode 13, and every source
     * except 2 shows the number.
     */
    private void takeDamage(int damage, int source) {
        if (damage > 0) {
            if (source == 1 && Engine.gameState.player.mode != 13) {
                switch (Engine.gameState.player.form) {
                    case 0:
                        Engine.gameState.player.addStat(1, 6);
                        break;
                    case 1:
                        Engine.gameState.player.addStat(1, 8);
                        break;
                    case 2:
                        Engine.gameState.player.addStat(1, 7);
                        break;
                    default:
                        break;
                }
            }
            hitPending = true;
        }
        if (addStat(0, -damage) <= 0) {
            switch (type) {
                case 1:
                    setAction((byte) 14);
                    // Type 1 adds a defeat effect 30 px below posY here; type 2's action 14 spawns
                    // its own effect in setAction.
                    PopupEffect.spawnEffect(posX, posY + 30, 1, 15, 6, 0, 0, 13);
                    break;
                case 2:
                    setAction((byte) 14);
                    break;
                default:
                    break;
            }
        }
        if (source != 2) {
            this.hitDamage = damage;
            hitTimer = 5;
        }
    }

    /**
     * Only type-1 bosses in scriptId 1 react, by step: 7 and 20 end the cutscene and move the
     * camera to actors[1] or actors[0]. 29 marks the partner as joined. 33 clears triggered once
     * posY is at or above 452.
     */
    final void onScriptStep(int stepIndex) {
        switch (type) {
            case 1:
                switch (scriptId) {
                    case 1:
                        switch (stepIndex) {
                            case 7:
                                GameState.inTransition = false;
                                Engine.gameState.activeActor = Engine.gameState.actors[1];
                                return;
                            case 20:
                                GameState.inTransition = false;
                                Engine.gameState.activeActor = Engine.gameState.actors[0];
                                return;
                            case 29:
                                GameState.cameraActive = true;
                                Engine.gameState.activeActor = Engine.gameState.actors[1];
                                return;
                            case 33:
                                if (posY <= 452) {
                                    triggered = false;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
