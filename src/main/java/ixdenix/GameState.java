/*
 * Keeps game-wide values in public static fields shared by every class that reads or writes them;
 * the name entry form, for one, sets playerName and resets totalScore.
 */
package ixdenix;

import javax.microedition.lcdui.Font;

/**
 * Utility class holding runtime configuration or state.
 */
public final class GameState {
	public static int hintCount = 0;
	public static int score = 0;
	public static int elapsedSeconds = 0;
	public static int counter = 0;
	public static boolean hintShown = false;
	public static int difficulty = 1;
	public static int stage = 0;
	/**
	 * The piece type: 0 Blue, 1 Gold.
	 */
	public static int pieceType = 0;
	public static int totalScore = 0;
	public static long startTime = 0L;
	public static String playerName = "";
	/**
	 * Bold small system font, made once when the class loads.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static int screenWidth = 336;
}
