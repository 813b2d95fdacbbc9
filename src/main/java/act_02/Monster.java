/*
 * Builds and runs stage objects whose behaviour depends on kindId. The constructor reads position
 * and box size from ResourceLoader tables by index, and update drives kinds 4 and 3 each frame.
 * Kind 4 holds a target: when its action 1 animation ends it goes to action 3, hides map objects
 * of class type 9 and, for a GroundWalker target, drops a reward. Once the target stops
 * overlapping it goes to action 2, whose end returns it to action 0 and shows those objects again.
 * Kind 3 waits for PopupEffect.blockTaken, loops a timed animation, or drifts across and wraps.
 */
package act_02;

public final class Monster extends Engine
{

    private byte rewardType;

    private byte rewardCount;

    private byte rewardValue;

    /**
     * Created only for kind 6, with 8 entries.
     */
    boolean hitFlags[];

    /**
     * Read from damageAreaTable column 4 for kind 2 objects.
     */
    short spawnTimer;

    private byte kind;

    /**
     * Object a kind 4 object holds; releaseTarget clears it once they stop overlapping.
     */
    private Engine target;

    /**
     * Updates counted toward the current wait in kind 3 actions 7, 9 and 10.
     */
    private short waitCounter;

    /**
     * Picks the kind 3 action 7 wait from waitTimes as index % 6, so index 8 waits 60 updates.
     */
    private byte cycleIndex;

    /**
     * Wait lengths in updates; action 7 uses the entry at cycleIndex, and action 9 draws one at
     * random.
     */
    private byte waitTimes[] = {
        30, 40, 60, 50, 90, 10
    };

    /**
     * Speeds for kind 3 action 9: the first three entries are 0 and the last three are 2.
     */
    private byte speeds[] = {
        0, 0, 0, 2, 2, 2
    };
    /**
     * Wait, speed and vertical step picked when an action 9 object wraps, and applied when it
     * moves again.
     */
    private int nextWait;
    private int nextSpeed;
    private int nextStep;

    Monster(int index, int kindId)
    {
        nextWait = 0;
        nextSpeed = 0;
        nextStep = 0;
        kind = (byte)kindId;
        short row[];
        row = null;
        short rewardRow[];
        switch(kind)
        {
        case 3:
            // monsterTable rows hold x, y and action.
            row = ResourceLoader.monsterTable[index];

            group = 4;
            action = (byte)row[2];
            posX = row[0];
            posY = row[1];

            // effectBoxSizes holds width and height pairs per action: width at action*2, height at
            // action*2+1.
            width = ResourceLoader.effectBoxSizes[group][action << 1];

            height = ResourceLoader.effectBoxSizes[group][(action << 1) + 1];

            cycleIndex = (byte)(index % waitTimes.length);

            velX = 4;
            waitCounter = 0;

            idle = true;
            break;

        case 5:
            action = 6;

            group = 6;
            width = ResourceLoader.effectBoxSizes[group][action << 1];

            height = ResourceLoader.effectBoxSizes[group][(action << 1) + 1];

            break;

        case 2:
            // damageAreaTable rows hold x, y, width, height and spawnTimer.
            row = ResourceLoader.damageAreaTable[index];

            width = row[2];
            height = row[3];
            spawnTimer = row[4];
            break;

        case 6:
            slot = (byte)index;

            // index is used in this 8-entry array, so it must be 0..7.
            hitFlags = new boolean[8];
            group = 9;
            action = 0;

            width = ResourceLoader.effectBoxSizes[group][action << 1];

            height = ResourceLoader.effectBoxSizes[group][(action << 1) + 1];

            hitFlags[index] = false;
            break;

        case 4:
            rewardRow = null;
            group = 6;

            rewardType = (byte)rewardRow[2];

            rewardCount = (byte)rewardRow[3];

            rewardValue = (byte)rewardRow[4];

            action = 0;

            width = ResourceLoader.effectBoxSizes[group][action << 1];

            height = ResourceLoader.effectBoxSizes[group][(action << 1) + 1];
            break;
        }
        // Only kinds 2 and 3 set row, so only they take their position from it here.
        if(row != null)
        {
            posX = row[0];
            posY = row[1];
        }
        alive = true;
    }

    /**
     * Kind 2 uses posX, posY as the top-left corner with its table size; other kinds use the
     * rectangle Engine builds.
     */
    public final int[] getRect()
    {
        int rect[];
        switch(kind)
        {
        case 2:
            rect = (new int[] {
                posX, posY, width, height
            });
            break;

        default:
            rect = super.getRect();
            break;
        }
        return rect;
    }

    public final void update()
    {
        advanceFrame();
        if(kind == 4)
        {
            // A PlayerActor target is tested against its getHitBox(false) box, and any other
            // target against its getRect.
            if(target != null && action == 3)
            {
                if((target instanceof PlayerActor) && !Engine.rectsOverlap(getRect(), ((PlayerActor)target).getHitBox(false)))
                {
                    releaseTarget();
                } else
                if(!(target instanceof PlayerActor))
                {
                    if(!Engine.rectsOverlap(getRect(), target.getRect()))
                    {
                        releaseTarget();
                    }
                }
            }
            // Running past the last frame of the current sequence ends actions 1 and 2.
            if(frameCounter > ResourceLoader.effectSequences[group][action].length - 1)
            {
                if(action == 1)
                {
                    setAction(3);
                    for(int i = 0; i < Engine.gameState.mapObjects.length; i++)
                    {
                        if(Engine.gameState.mapObjects[i].getClassType() == 9)
                        {

                            Engine.gameState.mapObjects[i].setHidden(true);
                        }
                    }

                    if(target instanceof GroundWalker)
                    {
                        Engine.gameState.dropItem(rewardValue, rewardType, rewardCount);
                    }
                } else
                if(action == 2)
                {
                    setAction(0);
                    for(int i = 0; i < Engine.gameState.mapObjects.length; i++)
                    {
                        if(Engine.gameState.mapObjects[i].getClassType() == 9)
                        {

                            Engine.gameState.mapObjects[i].setHidden(false);
                        }
                    }

                }
            }
        }
        if(kind == 3)
        {
            if(action == 0)
            {
                if(PopupEffect.blockTaken)
                {
                    setAction(1);
                    return;
                }
            } else
            if(action == 7)
            {
                // While not idle the wait counts up. waitCounter++ compares the old value, so a
                // wait of 30 restarts the animation on the 31st update. Here idle means the
                // animation is playing, and it is cleared once the sequence runs out.
                if(!(idle) && waitCounter++ >= waitTimes[cycleIndex])
                {
                    frameCounter = 0;
                    waitCounter = 0;
                    idle = true;
                }
                if(frameCounter > ResourceLoader.effectSequences[group][action].length - 1)
                {
                    idle = false;
                    return;
                }
            } else
            {
                if(action == 9)
                {
                    // Past 416 + width it jumps to just left of x 0, stops, and picks a new wait,
                    // speed and row step through StageRenderer.randomRange.
                    if(posX > 416 + width)
                    {
                        nextWait = waitTimes[StageRenderer.randomRange(3, waitTimes.length)];

                        nextSpeed = speeds[StageRenderer.randomRange(3, speeds.length)];

                        nextStep = speeds[StageRenderer.randomRange(0, 3)];

                        velX = 0;
                        posX = -width;
                    }
                    // velX 0 marks the pause; when the wait ends it moves at nextSpeed and shifts
                    // posY by nextStep.
                    if(velX == 0 && waitCounter++ >= nextWait)
                    {
                        waitCounter = 0;
                        velX = nextSpeed;

                        posY += nextStep;
                    }
                    posX += velX;
                    return;
                }
                if(action == 10)
                {
                    if(posX < -width)
                    {
                        velX = 0;
                        posX = 416 + width;
                    }
                    if(velX == 0 && waitCounter++ >= 10)
                    {
                        waitCounter = 0;
                        velX = 4;
                    }
                    // Moves left at half velX, 2 pixels per update once velX is 4; after wrapping
                    // it waits 11 updates.
                    posX -= velX / 2;
                }
            }
        }
    }

    /**
     * Drops the target; an object in action 3 goes to action 2.
     */
    private void releaseTarget()
    {
        target = null;
        if(action == 3)
        {
            action = 2;
        }
    }
}
