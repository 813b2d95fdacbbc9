/*
 * Tracks eight stages, each moving from locked (-1) to active (0) to done (1). onEvent checks each
 * game event against the current stage's completion event and, on a match, calls advance, which
 * unlocks or completes that stage depending on its state.
 */
package act_02;

public final class Stage {
	static int index = 0;
	private int count = 0;
	// -1: locked, 0: active, 1: done
	static byte[] states = new byte[] { -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Column 6 holds the event key that unlocks a stage and column 7 the key that completes it.
	 */
	static int[][] table = new int[][] {
		{23, 27, 37, 37, 38, 38, 0, 9},
		{50, 55, 61, 61, 62, 62, 1, 10},
		{75, 80, 89, 89, 90, 90, 2, 11},
		{108, 110, 119, 119, 120, 120, 3, 12},
		{128, 130, 138, 138, 139, 139, 3, 13},
		{152, 153, 159, 159, 160, 160, 5, 14},
		{167, 170, 181, 181, 182, 182, 6, 15},
		{182, 182, 182, 182, 182, 182, 7, 16},
	};
	/**
	 * Rows hold a check type, a threshold or stage number, and an event code. Type 7 is met once
	 * the stage in column 1 is done; types 0 to 2 once count reaches column 1.
	 */
	private static int[][] events = new int[][] {
		{7, 0, 0}, //0
		{7, 1, 0}, //1
		{7, 2, 0}, //2
		{7, 3, 0}, //3
		{7, 4, 0}, //4
		{7, 5, 0}, //5
		{7, 6, 0}, //6
		{7, 7, 0}, //7
		{7, 8, 0}, //8
		{2, 1, 23}, //9
		{2, 1, 24}, //10
		{2, 1, 25}, //11
		{1, 1, 14}, //12
		{2, 1, 22}, //13
		{2, 1, 26}, //14
		{2, 1, 22}, //15
		{2, 999, 22}, //16
	};

	/**
	 * Values at or past the number of stages are ignored.
	 */
	public static void setIndex(int i) {
		if (i < states.length) {
			index = i;
		}
	}
	
	public static int getIndex() {
		return index;
	}
	
	/**
	 * For example, with stage 0 active, key 9 is {2,1,23}, so onEvent(2, 23) raises count to 1,
	 * marks stage 0 done and resets count.
	 */
	private void advance() {
		int i = index;
		switch (states[i]) {
		case -1:
			if (table[i][6] != -1) {
				if (isEventMet(table[i][6])) {
					states[i] = 0;
				}
			} else {
				states[i] = 0;
			}
			break;
		case 0:
			if (table[i][4] != -1) {
				if (isEventMet(table[i][7])) {
					states[i] = 1;
					count = 0;
				}
			} else {
				states[i] = 1;
			}
			break;
		}
	}
	
	private boolean isEventMet(int evtKey) {
		switch (events[evtKey][0]) {
		case 0:
		case 1:
		case 2:
			if (count >= events[evtKey][1]) {
				return true;
			}
			break;
		case 7:
			if (states[events[evtKey][1]] == 1) {
				return true;
			}
			break;
		}
		return false;
	}

	public final void onEvent(int type, int code) {
		int evtKey = table[index][7];
		switch (type) {
		case 0:
			if (events[evtKey][0] == type && code == events[evtKey][2]) {
				advance();
			}
			break;
		case 1:
			if (events[evtKey][0] == type && code == events[evtKey][2]) {
	 			count++;
				advance();
			}
			break;
		case 2:
			if (events[evtKey][0] == type && code == events[evtKey][2]) {
				count++;
				advance();
			}
			break;
		case 8:
			// Type 8 matches on the type alone, without comparing the code.
			if (events[evtKey][0] == type) {
				advance();
			}
			break;
		}
	}
	
	public static void resetState(int i, byte v) {
		states[i] = v;
	}
	
	public static byte getState(int i) {
		return states[i];
	}
	
	final boolean isActive(int i) {
		if (states[i] == -1) {
			return false;
		} else {
			return true;
		}
	}
	
	final boolean isDone(int i) {
		if (states[i] == 1) {
			return true;
		} else {
			return false;
		}
	}
}
