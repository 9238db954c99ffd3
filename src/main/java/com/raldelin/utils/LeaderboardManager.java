/*
 * Stores one int per leaderboard in a private preferences file, under the key top_ plus the id. A
 * new score replaces the stored one only when it improves on it.
 */
package com.raldelin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the best score of each leaderboard on the device.
 */
public class LeaderboardManager {

	private final SharedPreferences preferences;

	public LeaderboardManager(Context context) {
		preferences = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
	}

	/** Keeps score as the leaderboard's best when there is none yet or it beats the best. */
	public void updateScore(int score, boolean higherIsBetter, String leaderboardId) {
		String key = key(leaderboardId);
		int best = preferences.getInt(key, 0);
		// contains is checked because 0 is also the default. For a lower-is-better board, a first
		// score of 5 must still be kept, although 5 < 0 is false.
		if (!preferences.contains(key) || (higherIsBetter ? score > best : score < best)) {
			// apply writes to disk in the background, but getTopScore sees the new value at once.
			preferences.edit().putInt(key, score).apply();
		}
	}

	/** The best score kept for the leaderboard, 0 before any. */
	public int getTopScore(String leaderboardId) {
		return preferences.getInt(key(leaderboardId), 0);
	}

	private static String key(String leaderboardId) {
		return "top_" + leaderboardId;
	}
}
