/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient
{
	public void unlock( String strAchievementId )
	{
		PlayGames.m_achievements.add( strAchievementId );
	}

	public Task<Intent> getAchievementsIntent()
	{
		return Tasks.forResult( new Intent( "com.google.android.gms.games.VIEW_ACHIEVEMENTS" ) );
	}
}
