/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient
{
	/** Each leaderboard keeps its best score. */
	public void submitScore( String strLeaderboardId, long lScore )
	{
		PlayGames.m_scores.merge( strLeaderboardId, lScore, Math::max );
	}

	public Task<Intent> getAllLeaderboardsIntent()
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.VIEW_LEADERBOARDS" ) );
	}
}
