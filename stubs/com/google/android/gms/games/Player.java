/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

public interface Player
{
	String getPlayerId();

	String getDisplayName();
}
