package act_02;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PathSprite extends Engine {
	
	private int[] startPoint = new int[2];
	private int[] endPoint = new int[2];
	private int baseX;
	private int baseY;
	private int fallStep;
	int phase;
	int respawnTimer;
	private byte pathIndex;
	byte direction;
	public short[] path;
	private short[] frames;
	private short tileOffset;
	private short pathAngle;
	private short speed;
	private short prevNode;
	private short kind;
	private short nextNode;
	private short orbitWidth;
	private short orbitHeight;
	short index;
	boolean halted;
	private Sprite riderSprite;
	public static boolean reverse = false;
	private int stuckCount = 0;
	
	/**
	 * Kind 100 reads pathTable and kind 0 reads platformTable. Any other kind sets only pathAngle
	 * and kind.
	 */
	PathSprite(int id, int kind) {
		this.pathAngle = 0;
		this.kind = (short) kind;
		short values[];
		switch (kind) {
		case 100:
			values = ResourceLoader.pathTable[id];
			posX = values[0];
			posY = values[1];
			width = values[2];
			// height is kept one larger than the table value.
			height = (short) (values[3] + 1);
			direction = (byte) values[4];
			speed = values[5];
			frames = new short[values.length - 6];
			System.arraycopy(values, 6, frames, 0, frames.length);
			pathIndex = (byte) id;
			group = 8;
			break;
		case 0:
			index = (short) id;
			values = ResourceLoader.platformTable[id];
			type = (byte) values[1];
			switch (type) {
			case 1:
				distance = 0;
				stepSize = 0;
				break;
			case 2:
				stepSize = values[5];
				baseX = values[3];
				baseY = values[4];
				orbitWidth = values[8];
				orbitHeight = values[9];
				break;
			case 3:
				// The path holds x,y pairs from values[8] onward, so node n is at path[2n] and
				// path[2n+1].
				path = new short[values.length - 8];
				System.arraycopy(values, 8, path, 0, path.length);
				prevNode = 0;
				nextNode = (short) (prevNode + 1);
				// pathAngle indexes cosTable. The y term reads the entry 10 later, wrapping at 40.
				pathAngle = (short) StageRenderer.angleIndex(
						path[nextNode << 1] - path[prevNode << 1],
						path[(nextNode << 1) + 1] - path[(prevNode << 1) + 1]);
				startPoint[0] = path[prevNode << 1];
				startPoint[1] = path[(prevNode << 1) + 1];
				endPoint[0] = path[nextNode << 1];
				endPoint[1] = path[(nextNode << 1) + 1];
				stepSize = values[5];
				distance = 0;
				break;
			case 4:
				path = new short[values.length - 8];
				System.arraycopy(values, 8, path, 0, path.length);
				break;
			case 11:
				phase = 1;
				fallStep = 12;
				respawnTimer = 0;
				tileOffset = 0;
				break;
			default:
				break;
			}
			posX = values[3];
			posY = values[4];
			halted = values[6] != 0;
			group = 0;
			action = (byte) values[0];
			riderSprite = null;
			alive = true;
			drawable = values[5] != -1;
			break;
		}
	}
	
	public final int[] getRect() {
		switch (kind) {
		case 100:
			return new int[] { posX, posY - 1, width, height };
		case 0:
			if (!drawable) {
				return null;
			}
			return super.getRect();
		}
		return null;
	}

	public final void update() {
		if (halted) {
			return;
		}
		advanceFrame();
		// The old position is saved so the riderSprite can be moved by the same delta.
		int oldPosX = posX;
		int oldPosY = posY;
		switch (kind) {
		case 100:
			if (riderSprite != null) {
				switch (direction) {
				case 0:
					riderSprite.moveBy(-speed, 0);
					break;
				case 1:
					riderSprite.moveBy(speed, 0);
					break;
				}
			}
			return;
		case 0:
			switch (type) {
			case 1:
				if (action >= 13 && frameCounter > ResourceLoader.effectSequences[group][action].length - 1) {
					setAction(12);
				}
				break;
			case 2:
				// Entries are scaled by 64. For example, orbitWidth 40 and an entry of 64 give an
				// offset of 20 from baseX.
				posX = baseX + (((orbitWidth / 2) * ResourceLoader.cosTable[pathAngle]) >> 6);
				posY = baseY + (((orbitHeight / 2) * ResourceLoader.cosTable[(pathAngle + 10) % 40]) >> 6);
				// reverse is static, so it flips every mode 2 sprite at once.
				if (reverse) {
					if (pathAngle <= 0) {
						pathAngle = 39;
					} else {
						pathAngle--;
					}
				} else {
					pathAngle++;
					if (pathAngle > ResourceLoader.cosTable.length - 1) {
						pathAngle = 0;
					}
				}
				if (riderSprite != null) {
					riderSprite.moveBy(posX - oldPosX, posY - oldPosY);
				}
				break;
			case 3:
				// Position is recomputed from startPoint each frame, not accumulated. Distance 30
				// with an entry of 64 gives +30.
				distance += stepSize;
				posX = startPoint[0] + ((distance
						* ResourceLoader.cosTable[pathAngle]) >> 6);
				posY = startPoint[1] + ((distance
						* ResourceLoader.cosTable[(pathAngle + 10) % 40]) >> 6);
				// the quadrant of the heading decides when the end point has been passed
				boolean arrived = false;
				if (pathAngle >= 0 && pathAngle < 10) {
					if (posX > endPoint[0] || posY < endPoint[1]) {
						arrived = true;
					}
				} else if (pathAngle >= 10 && pathAngle < 20) {
					if (posX < endPoint[0] || posY < endPoint[1]) {
						arrived = true;
					}
				} else if (pathAngle >= 20 && pathAngle < 30) {
					if (posX < endPoint[0] || posY > endPoint[1]) {
						arrived = true;
					}
				} else if (pathAngle >= 30 && pathAngle < 40) {
					if (posX > endPoint[0] || posY > endPoint[1]) {
						arrived = true;
					}
				}
				if (arrived) {
					// Sprites other than 0x25 hold at the end point for nine frames and move on at
					// the tenth arrival. The rider still takes the step onto the end point.
					if (action != 0x25 && ++stuckCount < 10) {
						posX = endPoint[0];
						posY = endPoint[1];
						if (riderSprite != null) {
							riderSprite.moveBy(posX - oldPosX, posY - oldPosY);
						}
						return;
					}
					stuckCount = 0;
					posX = endPoint[0];
					posY = endPoint[1];
					prevNode = nextNode;
					// After the last pair the path wraps to node 0, so it loops.
					nextNode = (short) (
							(nextNode >= path.length / 2 - 1) ? 0 : nextNode + 1);
					pathAngle = (short) StageRenderer.angleIndex(
						path[nextNode << 1] - path[prevNode << 1],
						path[(nextNode << 1) + 1] - path[(prevNode << 1) + 1]);
					startPoint[0] = endPoint[0];
					startPoint[1] = endPoint[1];
					endPoint[0] = path[nextNode << 1];
					endPoint[1] = path[(nextNode << 1) + 1];
					distance = 0;
				}
				if (riderSprite != null) {
					riderSprite.moveBy(posX - oldPosX, posY - oldPosY);
				}
				break;
			case 11:
				// Once waitCount reaches 10, phase 3 drops the sprite by fallStep per frame
				// until its bounds are no longer clear, then deactivates it.
				if (phase == 2 && Engine.gameState.triggers[index].waitCount++ >= 10) {
					phase = 3;
				}
				if (phase == 3) {
					Engine.gameState.triggers[index].posY += fallStep;
					if (!GameState.rectsOverlap(Engine.gameState.triggers[index].getRect(), Engine.gameState.getViewport())) {
						Engine.gameState.triggers[index].alive = false;
					}
				}

				if (phase != 3 && riderSprite != null) {
					riderSprite.moveBy(posX - oldPosX, posY - oldPosY);
				}
				break;
			}
			return;
		}
	}
	
	public final void draw(Graphics g) {
		switch (kind) {
		case 0:
			if (!drawable) {
				return;
			}
			super.draw(g);
			break;
		case 100:
			Image texture = null;
			short code;
			for (int i = 0; i < frames.length; i++) {
				// frameCounter is kept at 0 or 1 for this lookup.
				frameCounter = (frameCounter >= 2) ? 0 : frameCounter;
				code = frames[i];
				// each code selects one of four animation rows for the current direction
				byte[] codes = { 20, 5, 1, 10 };
				short found = 0;
				for (int j = 0; j < codes.length; j++) {
					if (code == codes[j]) {
						// The row is direction*4 plus the code's position. Direction 1 with code 1
						// gives row 6. Codes not listed give tile 0.
						found = ResourceLoader.effectSequences[group][direction * 4 + j][frameCounter];
						break;
					}
				}
				frameIndex = found;
				int effX = ResourceLoader.pathPoints[pathIndex][i << 1];
				int effY = ResourceLoader.pathPoints[pathIndex][(i << 1) + 1];
				// Code 5 covers an 80-pixel width, the others 16, tested against a 240x320 view.
				if (!inView(effX, effY, (frames[i] == 5) ? 80 : 16, 16,
						Engine.gameState.viewX, Engine.gameState.viewY, 240, 320)) {
					continue;
				}
				short[] parts = ResourceLoader.effectFrames[group][frameIndex];
				// Entries come in fours: image (signed), 1-based tile number (signed), x offset, y
				// offset. Both signs go to getFlipFlags.
				for (int j = 0; j < parts.length / 4; j++) {
					int tileIndex = j << 2;
					int imageId = parts[tileIndex];
					texture = Engine.gameState.actImages[Math.abs(imageId)];
					short[] tile = ResourceLoader.effectClips[group][Math.abs(parts[tileIndex + 1]) - 1];
					int tileX = effX + parts[tileIndex + 2] - Engine.gameState.viewX;
					int tileY = effY + parts[tileIndex + 3] - Engine.gameState.viewY;
					byte flip = getFlipFlags(parts[tileIndex], parts[tileIndex + 1]);
					if (texture != null) {
						StageRenderer.drawSprite(g, tile, tileX, tileY, flip, texture);
					}
				}
			}
			break;
		}
	}
	
	final void setRider(Sprite sprite) {
		riderSprite = sprite;
	}
}
