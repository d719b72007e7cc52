/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

public class AuthenticationResult
{
	private final boolean m_bAuthenticated;

	AuthenticationResult( boolean bAuthenticated )
	{
		m_bAuthenticated = bAuthenticated;
	}

	public boolean isAuthenticated()
	{
		return m_bAuthenticated;
	}
}
