/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient
{
	public Task<Player> getCurrentPlayer()
	{
		if ( PlayGames.m_player == null )
			return Tasks.forException( new IllegalStateException( "No player is signed in" ) );

		return Tasks.forResult( PlayGames.m_player );
	}
}
