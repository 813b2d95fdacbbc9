package act_02;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {
public static int sharedState;
public static int sharedParam;
private int resultTimer;
private int loadProgress;
private int frameCount;
private int effectTicks;
private int listScroll;
public int viewX;
public int viewY;
public int viewDepth;
private int cursorX;
private int cursorY;
private short ActionAttack = 320;
private short UnitSpeed = 2;
short[] GOLD_CREDIT;
short[] SALARY_LEVEL;
byte open;
private byte subState;
private byte nextState;
static byte check;
static byte attack;
byte[] addGold;
byte[] defenders;
byte[] upgradeFlags;
byte[] PartFinish = new byte[4];
byte index1 = -1;
byte pendingIndex = -1;
public static byte gameMode = -1;
private static byte menuMode = -1;
byte gameState;
byte subMode;
byte state;
static boolean reCalculate = false;
static boolean ToThisPart = false;
static boolean isLoading = false;
boolean ToThisTime = false;
boolean openFile = false;
boolean ChallengeShow;
boolean checkCusor = false;
private boolean benchMark = false;
Fighter[] enemies;
public Fighter Challenger;
public PlayerActor Soldier;
Chaser systemTower = new Chaser();
private Boss[] giftTime;
public Actor[] mainViewer;
private ResourceLoader resources;
PopupEffect[] UpgradeUnit = new PopupEffect[20];
Bullet[] myEffect = new Bullet[10];
Bullet[] EnemyEffect = new Bullet[40];
private Monster[] gallerys;
PathSprite[] attackEffects;
PathSprite[] endEffect;
private Config[] playClock = new Config[20];
Config[] UpgradeItems;
Image[] showMapPrompt = new Image[8];
Image[] showLevelUp = new Image[2];
Image[] UpgradeImages = new Image[5];
Image[] upgradeList = new Image[81];
Image[] remindUpgrade = new Image[13];
private int ToSay = 0;
static String[] SaySomething;
private static byte[][] slotBonuses;
static short[] appliedBonuses;
private int[][] effectGroups;
private Image[] curtain;
private static final int[] layers;
private static final int layerCount;
private boolean[] reelLocked;
private int[] PopupEffects;
private int[] fastSteps;
private int[] slowSteps;
private int[] brakeSteps;
private static final int[] reelSpeeds;
private int iconSize;
private int stateSize;
private int reelLength;
private boolean prizeWon;
private volatile boolean reelsSpinning;
private boolean[] reelHolding;
private boolean reelsStopped;
private static boolean[] reelFlags;
private static int[] reelResults;
private static int OpenCurName;
static short ticketsLeft;
private static short coinsShown;
static short spinCount;
private boolean ticketsEmpty;
private int spinTimer;
private static byte[][] prizeTable;
private int pauseIndex;
private int blinkTimer;
private int effectPhase;
static byte[] slotUnlocked;
private static int rewardTimer;
static int[] upgradeProgress;
private static int upgradeIndex;
private static int attackBarWidth;
private static int defenceBarWidth;
private static int upgradeStep;
private static int upgradeTotal;
private static short barWidth;
private static byte rewardPhase;
static byte[] upgradeMarks;
private static int logoTicks;

private void handleKey(int b) {
	switch (rewardPhase) {
	case 0:
		switch (b) {
		case 1:
		case 2:
			moveCursor(0, 1, b);
			return;
		case 4:
		case 8:
			moveCursor(0, 2, b);
			return;
		case 16:
		case 4096:
			try {
				// Slots form a grid three wide. Row 0..1 and column 0..2 map to slot 0..5.
				int ac1 = cursorX + cursorY * 3;

				// Only slots marked 1 in slotUnlocked can be chosen. Choosing the already selected
				// slot does nothing.
				if (slotUnlocked[ac1] == 1) {
					rewardTimer = 0;
					rewardPhase = 1;
					upgradeMarks[1] = 2;
					int ac2 = -1;

					if (this.systemTower.selected != ac1) {
						// apply the bonus bound to the chosen slot
						for (int i = 0; i < slotBonuses.length; i++) {
							// Each slotBonuses row is {slot, stat index, amount}. Row 2 replaces
							// the stat's limit, row 3 raises the limit, and the rest add to the
							// value.
							if (slotBonuses[i][0] == ac1) {
								appliedBonuses[i] = slotBonuses[i][2];
								ac2 = i;
								switch (i) {
								case 2:
									this.Challenger.stats[slotBonuses[i][1]].limit = appliedBonuses[i];
									break;
								case 3:
									this.Challenger.stats[slotBonuses[i][1]].limit += appliedBonuses[i];
									break;
								default:
									this.Challenger.stats[slotBonuses[i][1]].value += appliedBonuses[i];
									break;
								}
								break;
							}
						}

						// take back the bonuses of the other slots
						for (int j = 0; j < slotBonuses.length; j++) {
							if (slotBonuses[j][0] != ac2) {
								switch (j) {
								case 2:
									this.Challenger.stats[slotBonuses[j][1]].limit = 100;
									// The recorded amount is zeroed once it is taken off, so the
									// same row is never subtracted twice.
									appliedBonuses[j] = 0;
									break;
								case 3:
									this.Challenger.stats[slotBonuses[j][1]].limit -= appliedBonuses[j];
									appliedBonuses[j] = 0;
									break;
								default:
									this.Challenger.stats[slotBonuses[j][1]].value -= appliedBonuses[j];
									appliedBonuses[j] = 0;
									break;
								}
							}
						}

						this.systemTower.activate(ac1 + 12, (byte) 2);
						return;
					}
				}
			} catch (Exception exception) {
				System.out.println("ex = " + exception);
			}
			break;
		case 8192:
			setScene((byte) 0);
			return;
		}
		break;
	}
}

private static void clearFlags() {
	for (int i = 0; i < StageRenderer.unsetMarks.length; i++)
		StageRenderer.unsetMarks[i] = -1;
}

private int findGroup(int paramInt) {
	// Only the first 8 groups are searched. The first group holding the id wins, and -1 means no
	// group has it.
	for (int b1 = 0; b1 < 8; b1++) {
		for (int b2 = 0; b2 < (this.effectGroups[b1]).length; b2++) {
			if (paramInt == this.effectGroups[b1][b2])
				return b1;
		}
	}
	return -1;
}

private void drawReels(Graphics g) {
	// Centres a banner that is twice the image width. The right half is the same image mirrored
	// (transform 2) and drawn at x2 + width.
	int x2 = (240 - (this.showMapPrompt[1].getWidth() << 1)) / 2;

	g.setClip(0, 0, 240, 320);

	int reelAreaW = this.iconSize * 3 + 32;
	// The reel window height is capped so the button row below still fits on the 320-pixel screen.
	int maxReelAreaH = 236 - this.stateSize - 2;
	int reelAreaH = this.stateSize * 3 + 36;

	if (reelAreaH > maxReelAreaH) {
		reelAreaH = maxReelAreaH;
	}

	// Each side adds a 16-pixel frame and an 18-pixel margin around the reels.
	int machineW = reelAreaW + 36 + 32;
	int machineH = reelAreaH + 36 + 32;
	int machineX = (240 - machineW) / 2;
	int machineY = (320 - machineH - 16 - this.stateSize) / 2;
	int buttonY = machineY + machineH + 16;
	int reelX = machineX + 16 + 18;
	int reelY = machineY + 16 + 18;
	int reelFrameY = reelY - (this.stateSize - reelAreaH / 2);

	g.setClip(reelX, reelY, reelAreaW, reelAreaH);
	g.setColor(0, 0, 0);
	g.fillRect(reelX, reelY, reelAreaW, reelAreaH);

	// each reel shows the current symbol with its neighbours above and below
	for (int j = 0; j < 3; j++) {
		// Half a symbol is added so the shown index changes when a symbol is centred, not when it
		// reaches the top edge.
		int k = this.PopupEffects[j] + this.stateSize / 2;
		int drawX = reelX + j * (this.iconSize + 16);
		int curIdx = k / this.stateSize % layerCount;
		int drawY = reelFrameY + k % this.stateSize;
		g.drawImage(this.curtain[layers[curIdx]], drawX, drawY, 20);
		// The following symbol is drawn one slot (stateSize + 18) above and the previous one
		// below. The reel clip hides whatever runs past the window.
		int nextIdx = (curIdx + 1) % layers.length;
		g.drawImage(this.curtain[layers[nextIdx]], drawX, drawY
				- this.stateSize - 18, 20);
		int prevIdx = (curIdx + layers.length - 1) % layers.length;
		g.drawImage(this.curtain[layers[prevIdx]], drawX, drawY
				+ this.stateSize + 18, 20);
	}

	g.setClip(0, 0, 240, 320);
	g.drawImage(this.showMapPrompt[1], x2, 40, 20);

	g.drawRegion(this.showMapPrompt[1], 0, 0,
			this.showMapPrompt[1].getWidth(),
			this.showMapPrompt[1].getHeight(),
			2, x2 + this.showMapPrompt[1].getWidth(), 40, 20);

	StageRenderer.drawGridTile(g, 102, buttonY, StageRenderer.widthOf(this.showMapPrompt[3]) / 6,
			StageRenderer.heightOf(this.showMapPrompt[3]),
			StageRenderer.nextCycleValue(1, 0),
			this.showMapPrompt[3]);

	for (int m = 0; m < 3; m++) {
		StageRenderer.drawGridTile(g, 58 + m * 44, 117, StageRenderer.widthOf(this.showMapPrompt[2]) / 5,
				StageRenderer.heightOf(this.showMapPrompt[2]),
				StageRenderer.nextCycleValue(0, 3), this.showMapPrompt[2]);
	}

	StageRenderer.drawNumber(g, this.remindUpgrade[2], 120, 215, this.remindUpgrade[2]
			.getWidth() / 10, this.remindUpgrade[2].getHeight(), ticketsLeft,
			1);

	g.drawImage(this.upgradeList[75], 85, 40, 20);

	g.drawImage(this.showMapPrompt[7], 123, 47, 20);

	StageRenderer.drawNumber(g, this.remindUpgrade[2], 141, 48, this.remindUpgrade[2]
			.getWidth() / 10, this.remindUpgrade[2].getHeight(), coinsShown,
			2);

	if (this.prizeWon && this.reelsStopped) {
		StageRenderer.setFullClip(g);
		g.drawImage(this.showMapPrompt[4], 0, 27, 20);

		StageRenderer.drawRegionTransform(g, 0, 0,
				this.showMapPrompt[4].getWidth(),
				this.showMapPrompt[4].getHeight(),
				this.showMapPrompt[4].getWidth(),
				27, 1, this.showMapPrompt[4]);

		StageRenderer.setFullClip(g);
		g.drawImage(this.showMapPrompt[6], 0, OpenCurName * 25 + 34, 20);
		StageRenderer.drawRegionTransform(g, 0, 0,
				this.showMapPrompt[6].getWidth(),
				this.showMapPrompt[6].getHeight(),
				this.showMapPrompt[6].getWidth(),
				OpenCurName * 25 + 34, 1,
				this.showMapPrompt[6]);

		StageRenderer.setFullClip(g);
		g.drawImage(this.showMapPrompt[5],
				getWidth() / 2, getHeight() / 2 - 40, 3);
	}
	if (this.ticketsEmpty) {
		StageRenderer.setFullClip(g);
		g.drawImage(this.showLevelUp[0], getWidth() / 2, getHeight() / 2, 17);
		g.setColor(16777215);
		g.drawString("\u4f60\u7684\u6e38\u620f\u7968\u5df2\u7ecf\u7528\u5149\uff01", getWidth() / 2, getHeight() / 2 + 8, 17);
	}
}

private void updateBonus() {
	if (!this.prizeWon) {
		// With no tickets left, stat 16 is cleared and the spin count restarts. The spin below is
		// then skipped.
		if (ticketsLeft <= 0) {
			if (this.Challenger.stats[16].value > 0) {
				this.Challenger.stats[16].value--;
			}
			this.Challenger.stats[16].value = 0;
			this.ticketsEmpty = true;
			spinCount = 0;
		}
		if (!this.ticketsEmpty) {
			ticketsLeft--;
			spinCount++;
			// Each coin covers two spins. Stat 16 = 5 with spinCount 3 shows 4.
			coinsShown = (short) (this.Challenger.stats[16].value - spinCount / 2);
			this.spinTimer = 0;
			this.reelsSpinning = true;

			// Each reel starts held at full speed and forgets the previous result.
			for (int k = 0; k < reelFlags.length; k++) {
				reelFlags[k] = false;
				this.reelHolding[k] = true;
			}
			for (int m = 0; m < reelResults.length; m++) {
				reelResults[m] = 0;
			}
		}
	} else {
		// A pending prize only clears the win display; no ticket is spent.
		this.prizeWon = false;
	}
}

private void updateReels() {
	if (this.reelsSpinning) {
		// Set false by any reel that still moves this frame. The spin ends only when every
		// unlocked reel has used up its steps.
		this.reelsStopped = true;

		for (int k = 0; k < 3; k++) {
			if (!this.reelLocked[k]) {
				// A held reel keeps spinning at full speed with no step count until holding is
				// cleared.
				if (this.reelHolding[k]) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k]);
				} else if (this.fastSteps[k] > 0) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k]);
					this.fastSteps[k]--;
				} else if (this.slowSteps[k] > 0) {
					this.reelsStopped = false;
					advanceReel(k, reelSpeeds[k] - 1);
					this.slowSteps[k]--;
				} else if (this.brakeSteps[k] > 0) {
					this.reelsStopped = false;
					// Brake speed is ceil(brakeSteps / 4). It drops from s-1 to 1 in groups of
					// four frames, matching the braking distance in planReel.
					advanceReel(k, (this.brakeSteps[k] + 4 - 1) / 4);
					this.brakeSteps[k]--;
				}
			}
		}
		if (this.reelsStopped) {
			this.reelsSpinning = false;

			if (this.prizeWon) {
				switch (OpenCurName) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 5:
					this.Challenger.stats[prizeTable[OpenCurName][0]].value += prizeTable[OpenCurName][1];
					break;
				case 4:
					this.Challenger.stats[prizeTable[OpenCurName][0]].value += prizeTable[OpenCurName][1];
					coinsShown = (short) (this.Challenger.stats[16].value - spinCount / 2);
					// After this prize, tickets and shown coins are derived again from stat 16, at
					// two spins per coin.
					ticketsLeft = (short) ((this.Challenger.stats[16].value << 1) - spinCount);
					break;
				}

				// Reels that are not all equal still add 30 to stat 6.
				if (reelResults[0] != reelResults[1] || reelResults[1] != reelResults[2])
					this.Challenger.stats[6].value += 30;
			}
		}
	}
}

private void advanceReel(int n, int m) {
	// The position wraps at reelLength, so the amount to add must be non-negative.
	PopupEffects[n] = (PopupEffects[n] + m) % reelLength;
}

// Splits the distance to the target position into fast, slow and braking steps.
private void planReel(int n, int m) {
	// Braking distance. For s = 3, brake steps 8..1 move 2,2,2,2,1,1,1,1, which is 12.
	int rt1 = 0;
	int rt2 = reelSpeeds[n] - 1;

	if (rt2 > 0) {
		rt1 = 4 * rt2 * (rt2 + 1) / 2;
	}

	// This is (speed - 1) * 4, because the shift binds looser than the minus.
	this.brakeSteps[n] = reelSpeeds[n] - 1 << 2;
	while (true) {
		// Remaining distance to cover before braking starts.
		int rt3 = m - this.PopupEffects[n] - rt1;
		if (rt3 >= 0) {
			// Total fast+slow steps is ceil(rt3 / s). Slow steps make up the shortfall, so fast*s
			// + slow*(s-1) == rt3. For rt3 = 13 and s = 3 this gives 5 steps: 3 fast, 2 slow.
			int rt4 = (rt3 + reelSpeeds[n] - 1) / reelSpeeds[n];
			this.slowSteps[n] = rt4 * reelSpeeds[n] - rt3;
			this.fastSteps[n] = rt4 - this.slowSteps[n];
			// Too short a distance gives negative fast steps. The target is then pushed one full
			// reel length further and the split is tried again.
			if (this.fastSteps[n] >= 0) {
				return;
			}
		}
		m += reelLength;
	}
}

private void clearImages() {
	for (int b = 0; b < (this.UpgradeImages).length; b++) {
		this.UpgradeImages[b] = null;
	}
	// References are dropped first so the collector can reclaim the images.
	System.gc();
}

private void returnToMenu() {
	// Everything is unloaded before image set 3 is loaded, so both sets are never in memory
	// together.
	this.resources.unloadAllImages();
	this.resources.loadImageSet(3, true);
	changeState((byte) 18, (byte) 3);
}

private void onGameOver(byte paramByte) {
	// Only game states 4, 5, 8 and 9 react. Any other state ignores the call.
	switch (this.gameState) {
	case 4:
	case 5:
	case 8:
	case 9:
		this.ChallengeShow = false;
		setScene((byte) 0);
		this.Challenger.flagCounter = 0;
		this.resultTimer = 0;
		resetState();
		break;
	}
}

private void resetCursor(int paramInt1, int row) {
	this.subState = 0;
	this.cursorY = row;
	this.cursorX = 0;
	this.listScroll = 0;
}

private void moveCursor(int paramInt1, int paramInt2, int paramInt3) {
	switch (paramInt3) {

	case 1:
		if (this.cursorY > 0) {
			this.cursorY--;
		}

		if (this.cursorY < 0) {
			this.cursorY = 0;
		}
		break;

	case 2:
		// Vertical movement stops at 0 and paramInt2. Horizontal movement wraps around.
		if (this.cursorY < paramInt2) {
			this.cursorY++;
		}

		if (this.cursorY > paramInt2) {
			this.cursorY = paramInt2;
		}
		break;

	case 4:
		if (this.cursorX > 0) {
			this.cursorX--;
		} else {
			this.cursorX = paramInt2;
		}
		break;

	case 8:
		if (this.cursorX < paramInt2) {
			this.cursorX++;
		} else {
			this.cursorX = 0;
		}
		break;
	}
}

private void decPause(int paramInt1, int paramInt2) {
	// Moving down from 0 wraps to paramInt2. incPause wraps from paramInt1 back to 0.
	if (this.pauseIndex != 0) {
		this.pauseIndex--;
	} else {
		this.pauseIndex = paramInt2;
	}
}

private void incPause(int paramInt1, int paramInt2) {
	if (this.pauseIndex != paramInt1) {
		this.pauseIndex++;
	} else {
		this.pauseIndex = 0;
	}
}

public final void initData() {
	try {
		if (!this.benchMark) {
			this.Soldier = new PlayerActor();
		} else {
			this.Soldier = new PlayerActor();
			ResourceLoader.loadPlayer(this.Soldier);
		}

		// Marks are reset before the data tables are loaded.
		clearFlags();

		this.resources.loadDrawData();
		this.resources.loadEffectData();
		this.resources.loadOtherData();
		this.resources.loadPersonData();

		// The same table is stored in both fields.
		SaySomething = ResourceLoader.stringsB = ResourceLoader.readStringTable(
				ResourceLoader.toResourcePath("string"), 0);
	} catch (Exception s) {
		System.out.println("createData error = " + s);
	}
}

private void updateSprites() {
	updateAll(this.endEffect);
	updateAll(this.attackEffects);
	updateAll(this.enemies);
	updateAll(this.UpgradeUnit);
	updateTraps();
	this.frameCount++;
}

private void update() {
	try {
		switch (this.state) {
		case 0:
			if (logoTicks > 10) {
				gameMode = 0;
				menuMode = 0;
				changeState((byte) 2, (byte) 2);
			}
			break;

		case 1:
			updateAll(this.UpgradeUnit);
			// Loading into the next state finishes at 64. State 15 instead waits for exactly 10.
			if (this.loadProgress >= 64) {
				isLoading = false;
				changeState((byte) 9, (byte) 9);
				switch (this.nextState) {
				case 16:
					initActors();
					initParticles();
					initEffects2();
					initEffects();
					this.viewX = 0;
					this.viewY = 0;
					this.ToSay = 0;
					this.PartFinish[3] = 1;
					StageRenderer.fade = 255;
					gameMode = 60;
					setScene((byte) 16);
					break;
				}
			}
			break;

		case 9:
			switch (this.gameState) {
			case 0: {
				// debug records the last step reached, so the log shows where an exception came
				// from. The catch keeps one failing frame from ending update.
				int debug = 0;
				try {
					debug = 1;
					updateAll(this.UpgradeUnit);
					debug = 2;
					updateHero();
					debug = 3;
					updateAll(this.myEffect);
					updateAll(this.EnemyEffect);
					updateAll(this.mainViewer);
					updateAll((GameObject[]) null);
					debug = 4;
					updateAll(this.enemies);
					updatePanel();
					debug = 5;
					updateAll(this.playClock);
					updateAll(this.giftTime);
					updateTraps();
					updateAll((GameObject[]) null);
					updateAll((GameObject[]) null);
					updateAll(this.gallerys);
					updateAll(this.UpgradeItems);
					updateAll(this.endEffect);
					updateAll(this.attackEffects);
					followCamera();
					flushPending();
				} catch (Exception exception) {
					System.out.println("updateGaming error " + exception + " debug  "
							+ debug);
				}
				break;
			}

			case 1:
				// ActionAttack starts at 320 and falls by UnitSpeed (2) per frame. It passes -50
				// after about 186 frames.
				if (this.ActionAttack < -50) {
					returnToMenu();
				} else {
					this.ActionAttack -= this.UnitSpeed;
				}
				break;

			case 3:
				updateIntro();
				updateAll(this.mainViewer);
				updateAll(this.enemies);
				updateAll(this.gallerys);
				break;

			case 4: {
				int debug = 0;
				try {
					debug = 1;
					updateAll(this.enemies);
					debug = 2;
					if (gameMode == 60) {
						updateScrollOffsets();
					}
					debug = 3;
					updateOtherInfo();
					debug = 4;
					followCamera();
					debug = 5;
					updatePanel();
					updateAll(this.myEffect);
					updateAll(this.UpgradeUnit);
					if (gameMode == 33) {
						updateAll(this.UpgradeItems);
					}
					debug = 6;
					updateAll(this.mainViewer);
					updateAll(this.playClock);
					updateTraps();
					flushPending();
					updateAll(this.gallerys);
				} catch (Exception exception) {
					System.out.println("updatedemoex " + exception + " debug "
							+ debug);
				}
				break;
			}

			case 5:
				updateAll(this.mainViewer);
				updateAll(this.enemies);
				updatePanel();
				updateAll(this.gallerys);
				break;

			case 7:
				switch (this.subState) {
				case 7:
					if (this.blinkTimer < 6) {
						this.blinkTimer++;
					} else {
						this.blinkTimer = 0;
					}
					break;
				}
				break;

			case 8:
				updateAll(this.UpgradeUnit);
				updateDemo();
				break;

			case 9:
				updateSprites();
				updateAll(this.UpgradeUnit);
				updateAll(this.playClock);
				updateDemo();
				break;

			case 12:
				this.Challenger.refresh();
				updateAll(this.UpgradeUnit);
				break;

			case 14:
				updateReels();
				break;

			case 16:
				updateAll(this.enemies);
				updateScrollOffsets();
				updateOtherInfo();
				followCamera();
				updateAll(this.myEffect);
				updateAll(this.EnemyEffect);
				updateAll(this.mainViewer);
				updateAll(this.endEffect);
				updateAll(this.UpgradeUnit);
				break;

			case 18:
				// Cycles through 0, 10, … 50.
				this.effectPhase += 10;
				if (this.effectPhase >= 60) {
					this.effectPhase = 0;
				}
				break;

			case 20:
				if (rewardPhase == 0) {
					// The bar fills in about 50 increments. Level 2 at rate 100 gives a total of
					// 200 and a step of 4.
					upgradeTotal = PlayerActor.upgradeLevels[upgradeIndex] * PlayerActor.upgradeRates[upgradeIndex];
					upgradeStep = upgradeTotal / 50;
					// At level 6 the bar is forced full and the level stays at 6.
					if (PlayerActor.upgradeLevels[upgradeIndex] >= 6) {
						upgradeProgress[upgradeIndex] = upgradeTotal;
					}
					attackBarWidth = barWidth * upgradeProgress[upgradeIndex] / upgradeTotal;
					if (attackBarWidth >= barWidth) {
						if (PlayerActor.upgradeLevels[upgradeIndex] >= 6) {
							PlayerActor.upgradeLevels[upgradeIndex] = 6;
						} else {
							PlayerActor.upgradeLevels[upgradeIndex]++;
							// The bonus grows with the new level. Going from 2 to 3 adds 15.
							PlayerActor.upgradeBonus[upgradeIndex] += PlayerActor.upgradeLevels[upgradeIndex] * 5;
						}
					}
				}
				break;

			case 21:
				if (rewardPhase == 0) {
					upgradeTotal = PlayerActor.defenceLevels[0] * PlayerActor.defenceRates[0];
					upgradeStep = upgradeTotal / 50;
					if (PlayerActor.defenceLevels[0] >= 6) {
						upgradeProgress[3] = upgradeTotal;
					}
					defenceBarWidth = barWidth * upgradeProgress[3] / upgradeTotal;
					if (defenceBarWidth >= barWidth) {
						if (PlayerActor.defenceLevels[0] >= 6) {
							PlayerActor.defenceLevels[0] = 6;
						} else {
							PlayerActor.defenceLevels[0]++;
							// This is (newLevel - 1) * 2. Reaching level 3 adds 4 to stat 4 and to
							// defenceBonus.
							PlayerActor.tempDefence = (short) (PlayerActor.defenceLevels[0] - 1 << 1);
							PlayerActor.defenceBonus[0] += PlayerActor.defenceLevels[0] - 1 << 1;
							this.Challenger.stats[4].value += PlayerActor.tempDefence;
							System.out.println("Actor.tempDefence=  " + PlayerActor.tempDefence
									+ ",perObj.pro[PRO_DEFENCE].proBaseValue" + this.Challenger.stats[4].value);
						}
					}
				}
				break;

			case 23:
			case 24:
			case 25:
				// The old value is compared, so the scene changes on the update where the counter
				// was already at 40.
				if (this.frameCount++ >= 40) {
					this.frameCount = 0;
					setScene((byte) 0);
				}
				break;
			}
			break;

		case 10:
			if (this.ActionAttack < -70) {
				setMenuState((byte) 16, (byte) 1);
			} else {
				this.ActionAttack -= this.UnitSpeed;
			}
			break;

		case 15: {
			int debug = 0;
			try {
				debug = 1;
				updateAll(this.UpgradeUnit);
				debug = 2;
				if (isLoading) {
					debug = 3;
					if (this.loadProgress == 10) {
						isLoading = false;
						changeState((byte) 9, (byte) 9);
						switch (this.nextState) {
						case 0:
							enterMode(gameMode);
							setScene((byte) 0);
							this.pendingIndex = -1;
							break;
						}
						this.loadProgress = 0;
					}
				}
			} catch (Exception exception) {
				System.out.println("updateLoading ex=  " + exception + ", debug  "
						+ debug);
			}
			break;
		}

		case 18: {
			// Waits 8 updates before switching to nextState.
			if (this.effectTicks < 8) {
				this.effectTicks++;
				break;
			}
			int debug = 0;
			try {
				debug = 1;
				if (this.nextState == 4) {
					// Benchmark mode reloads the data and goes to the menu instead of entering
					// state 4.
					if (this.benchMark) {
						debug = 2;
						initParticles();
						initData();
						debug = 4;
						menuMode = 0;
						debug = 5;
						setMenuState((byte) 0, (byte) 15);
						debug = 6;
						break;
					}
					changeState(this.nextState, this.nextState);
					break;
				}
				if (this.nextState == 16) {
					setMenuState((byte) 16, (byte) 1);
					break;
				}
				changeState(this.nextState, this.nextState);
			} catch (Exception exception) {
				System.out.println("updateEffect error =  " + exception
						+ " debug = " + debug);
			}
			break;
		}
		}
	} catch (Exception exception) {
		System.out.println("update error = " + exception + "state " + this.state
				+ "gameState= " + this.gameState);
	}
}
} // GameState
