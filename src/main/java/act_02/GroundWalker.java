package act_02;

/**
 * Falls under gravity and is pushed out of solid tiles to the left and right; it never moves on
 * its own horizontally.
 */
public final class GroundWalker extends Engine
{
    public final void update()
    {
        if(!alive)
        {
            return;
        }

        getRect();

        posY += velY;

        int i1;
        int j1;
        int k1;

        // Columns spanned by the body, inset 2 px on each side, so a ceiling only stops it when it
        // is inside the body's width.
        i1 = GameState.tileToCell(posX + (-(width / 2)) + 2);
        j1 = GameState.tileToCell(posX + width / 2 - 2);
        k1 = GameState.tileToCell(posY);

        boolean flag1;

        flag1 = false;
        for(int l1 = i1; l1 <= j1; l1++)
        {
            int tile;

            tile = Engine.gameState.tileAt(l1, k1);

            if(Sprite.checkCeiling(tile, velY))
            {
                velY = 0;
                flag1 = true;

                // Tiles are 16 px, so this snaps to the top edge of the blocking tile row.
                posY = k1 << 4;
            }
            if(flag1)
            {

                break;
            }
        }
        if(!flag1)
        {

            // Gravity is 6 per frame, capped at 24.
            velY += 6;
            if(velY >= 24)
            {
                velY = 24;
            }
        }

        int i2;
        int j2;
        int k2;
        int l2;

        i2 = GameState.tileToCell(posX + width / 2);
        j2 = GameState.tileToCellY(posY - height / 2);

        int i3;

        i3 = Engine.gameState.tileAt(i2, j2);

        if(Sprite.isSolidFor(i3, this))
        {
            posX = (i2 << 4) + (0 - width / 2);
        }

        k2 = GameState.tileToCell(posX - width / 2);

        l2 = Engine.gameState.tileAt(k2, j2);

        if(Sprite.isSolidFor(l2, this))
        {
            posX = ((k2 + 1) << 4) + width / 2;
        }

        velX = 0;
    }
}
