package com.dalranix.min;

/** One touch, kept by GERenderer.OnInput until onDrawFrame hands it to the engine. */
public class GEPress
{
	public int m_nPressType;
	public int m_nButton;
	public float[] m_fPressCoords;
	public float m_fPressure;

	public void Set( int nPressType, int nButton, float fX, float fY, float fPressure )
	{
		m_nPressType = nPressType;
		m_nButton = nButton;
		m_fPressCoords = new float[] { fX, fY };
		m_fPressure = fPressure;
	}
}
