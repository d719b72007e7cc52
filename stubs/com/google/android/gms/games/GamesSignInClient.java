/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient
{
	public Task<AuthenticationResult> isAuthenticated()
	{
		return Tasks.forResult( new AuthenticationResult( PlayGames.m_player != null ) );
	}

	/** There is no sign-in screen: only the player already on the device signs in. */
	public Task<AuthenticationResult> signIn()
	{
		return isAuthenticated();
	}
}
