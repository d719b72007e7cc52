/*
 * Subclass that tells native code Google Play is in use when it is constructed and sends the
 * social calls to GEActivityGPGS, which the context must be. Most calls are posted to the UI
 * thread; the two player getters run on the caller's thread.
 */
package com.dalranix.min;

import android.content.Context;

public class GERendererGPGS extends GERenderer
{
	public GERendererGPGS( Context context, int nWidth, int nHeight, int nPhysicalWidth, int nPhysicalHeight )
	{
		super( context, nWidth, nHeight, nPhysicalWidth, nPhysicalHeight );
		nativeGooglePlayUsed();
	}

	public native void nativeGooglePlayUsed();

	/**
	 * Runs on the calling thread, not through runOnUiThread.
	 */
	public String PlatformSocial_GetPlayerID()
	{
		return ((GEActivityGPGS)(m_context)).getGooglePlayPlayerID();
	}

	public String PlatformSocial_GetPlayerDisplayName()
	{
		return ((GEActivityGPGS)(m_context)).getGooglePlayPlayerDisplayName();
	}

	public void PlatformSocial_SignIn()
	{
		//Sign-in has a lot to do with the UI (buttons, dialog boxes, etc)
		((GEActivityGPGS)(m_context)).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((GEActivityGPGS)(m_context)).GooglePlaySignin();
			}
		});
	}

	public void PlatformSocial_ShowLeaderboards()
	{
		((GEActivityGPGS)(m_context)).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((GEActivityGPGS)(m_context)).GooglePlayAction( 0 );
			}
		});
	}

	private int m_nShowAchievementCounter = 0;

	/**
	 * The counter counts every call and is never reset: calls 1, 3 and 5 do nothing, while calls 2
	 * and 4 show the list.
	 */
	public void PlatformSocial_ShowAchievements()
	{
	    //Only show the achievement list when the count is even
		if ( ++m_nShowAchievementCounter % 2 == 0 )
		{
		((GEActivityGPGS)(m_context)).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((GEActivityGPGS)(m_context)).GooglePlayAction( 1 );
			}
		});
	}
	}


	public void PlatformSocial_UnlockAchievement( String strAchievement )
	{
		// A copy of the string is captured for the posted runnable.
		final String strCopy = new String( strAchievement );
		((GEActivityGPGS)(m_context)).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((GEActivityGPGS)(m_context)).GooglePlayUnlockAchievement( strCopy );

			}
		});

	}

	/**
	 * The activity method takes the leaderboard first and the score second, the reverse of this
	 * method's parameters.
	 */
	public void PlatformSocial_SetScoreForLeaderboard( final int nScore, final String strLeaderboard )
	{
		((GEActivityGPGS)(m_context)).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				((GEActivityGPGS)(m_context)).GooglePlaySetLeaderboardScore(strLeaderboard, nScore);
			}
		});

	}
}
