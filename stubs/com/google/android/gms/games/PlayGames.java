/*
 * Stand-in for Google Play Games Services v2 (play-services-games-v2), which no registry here
 * serves: the real class and member names, only the members that GEActivityGPGS calls. PlayGames
 * holds what the sign-in service would: the player on this device (none until whoever runs the
 * stand-in puts one there), the achievements unlocked and the best score of each leaderboard.
 */
package com.google.android.gms.games;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PlayGames
{
	/** The player signed in on this device, or null when there is none. */
	public static Player m_player = null;
	public static final Set<String> m_achievements = new HashSet<String>();
	public static final Map<String, Long> m_scores = new HashMap<String, Long>();

	public static GamesSignInClient getGamesSignInClient( Activity activity )
	{
		return new GamesSignInClient();
	}

	public static PlayersClient getPlayersClient( Activity activity )
	{
		return new PlayersClient();
	}

	public static AchievementsClient getAchievementsClient( Activity activity )
	{
		return new AchievementsClient();
	}

	public static LeaderboardsClient getLeaderboardsClient( Activity activity )
	{
		return new LeaderboardsClient();
	}
}
