/*
 * Moves a body under gravity against the tile map. Each update applies velY, stops it on a
 * standable tile under its feet or else speeds up the fall, then pushes it out of solid tiles at
 * its left and right edges at mid-height. velX is cleared each update, so it never drifts
 * sideways.
 */
package act_02;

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

        int leftCol;
        int rightCol;
        int row;

        // The feet test covers the width inset by 2 on each side.
        leftCol = GameState.tileToCell(posX + (-(width / 2)) + 2);
        rightCol = GameState.tileToCell(posX + width / 2 - 2);
        row = GameState.tileToCell(posY);

        boolean hitCeiling;

        hitCeiling = false;
        for(int col = leftCol; col <= rightCol; col++)
        {
            int tile;

            tile = Engine.gameState.tileAt(col, row);

            if(Sprite.canStandOn(tile, velY))
            {
                velY = 0;
                hitCeiling = true;

                posY = row << 4;
            }
            if(hitCeiling)
            {

                break;
            }
        }
        if(!hitCeiling)
        {

            // Gravity: from rest velY goes 6, 12, 18, 24 and then stays at 24.
            velY += 6;
            if(velY >= 24)
            {
                velY = 24;
            }
        }

        int rightEdgeCol;
        int midRow;
        int leftEdgeCol;
        int leftTile;

        rightEdgeCol = GameState.tileToCell(posX + width / 2);
        midRow = GameState.tileToCellY(posY - height / 2);

        int rightTile;

        rightTile = Engine.gameState.tileAt(rightEdgeCol, midRow);

        if(Sprite.isSolidFor(rightTile, this))
        {
            // Puts the right edge against the left side of the blocking 16-pixel column.
            posX = (rightEdgeCol << 4) + (0 - width / 2);
        }

        leftEdgeCol = GameState.tileToCell(posX - width / 2);

        leftTile = Engine.gameState.tileAt(leftEdgeCol, midRow);

        if(Sprite.isSolidFor(leftTile, this))
        {
            posX = ((leftEdgeCol + 1) << 4) + width / 2;
        }

        velX = 0;
    }
}
