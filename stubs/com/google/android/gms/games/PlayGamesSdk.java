/* Stand-in for Google Play Games Services v2, which no registry here serves: see PlayGames. */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
	/** The stand-in's state lives in PlayGames, so there is nothing to set up. */
	public static void initialize( Context context )
	{
	}
}
