/*
 * A GLSurfaceView with an OpenGL ES 2 context that hands each touch to its GERenderer as a press
 * type, pointer id, position and pressure.
 */
package com.dalranix.min;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

public class GEGLSurfaceView extends GLSurfaceView
{
	private GERenderer m_renderer = null;

	public GEGLSurfaceView( Context context )
	{
		super( context );
		// Must come before setRenderer, because GLSurfaceView refuses it once a renderer is set.
		setEGLContextClientVersion( 2 );
	}

	public void setRenderer( GERenderer renderer )
	{
		super.setRenderer( renderer );
		m_renderer = renderer;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// The press types are the engine's: 0 down, 1 up, 2 move.
		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			OnPointer( 0, event, event.getActionIndex() );
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			OnPointer( 1, event, event.getActionIndex() );
			break;
		case MotionEvent.ACTION_MOVE:
			// A move reports every pointer, not only the one at the action index.
			for ( int ii = 0; ii < event.getPointerCount(); ++ii )
				OnPointer( 2, event, ii );
			break;
		}
		// Cancel and any other action send nothing, but the event is still consumed.
		return true;
	}

	private void OnPointer( int nPressType, MotionEvent event, int nIndex )
	{
		// The pointer id is sent rather than the index, because indices shift as fingers lift
		// while ids stay the same.
		m_renderer.OnInput( nPressType, event.getPointerId( nIndex ), event.getX( nIndex ), event.getY( nIndex ), event.getPressure( nIndex ) );
	}
}
