package com.dallevio.looxcieapp.android;

import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;

import com.dallevio.looxcieapp.android.channel.AppMetrics;
import com.dallevio.looxcieapp.android.opengl.MyGLSurfaceView;

import java.util.Arrays;
import java.util.List;

/** Abstract activity that renders the live viewfinder on a GL surface and tracks device orientation */
public abstract class DallevioViewfinderActivity extends DallevioBaseActivity implements SurfaceHolder.Callback  {

	private static final String TAG = "Dallevio::LiveViewfinderActivity";


	public static int VIDEO_ORIENTATION_NORMAL = 0;
	public static int VIDEO_ORIENTATION_ROTATED = 90;


	
	/** Live viewfinder video orientation **/
	private int mVideoOrientation = 0;


	/** Interface between java & GL */
	private MyGLSurfaceView myDrawable;
	
	/** Enabled only if the extending class wants to force the display contents **/
	/** to stay in a preferred display matrix regardless of orientation changes **/
	private boolean m_isOrientaionRestricted = false;
	private MyGLSurfaceView.SURFACE_DISPLAY_MATRIX m_restrictedSurfaceMatrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;
	
	@Override
    public void onCreate(Bundle savedInstanceState) { 
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// The Handler inside the listener binds to the thread running this call, the main thread
		// when reached from onCreate.
		registerOrienataionListener();        
    }
	
	
	
	@Override
    public void onResume() { 
		Log.d(TAG, "onResume()");
		super.onResume();
		if (m_orientationEvtListner != null)
			m_orientationEvtListner.enable();
		// Assigns myDrawable, so it must run before setDispalyOrientationMatrix, which
		// dereferences it.
		prepareToStartRender();
		setDispalyOrientationMatrix();
    }
	
	
	@Override    
	public void onPause() {
		Log.d(TAG, "onPause()");
        super.onPause();
        if (m_orientationEvtListner != null)
        	m_orientationEvtListner.disable();
        handleGLSurfaceState(false);
        
	}

	
	private void handleGLSurfaceState(boolean showSurface){
		Log.d(TAG, "Render ::handleGLSurfaceState() " + showSurface);

		// myDrawable is null until prepareToStartRender runs; the GL view is switched only once it
		// reports INTIALISED.
		if(myDrawable!=null && myDrawable.getSurfaceState() == MyGLSurfaceView.SURAFCACE_STATE.INTIALISED )
			myDrawable.handleGLSurfaceState(showSurface);
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	////////////////////////// Going to render image   //////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////
	

	protected void renderImage() {
		Log.d(TAG, "renderImage() ");
		// myDrawable is assigned in prepareToStartRender, so this requires onResume to have run
		// first.
		myDrawable.setVisibility(View.VISIBLE);
		myDrawable.requestRender();
		AppMetrics.getAppMetrics().addFramesCount();
	}


	

	/////////////////////////////////////////////////////////////////////////////////
	/////////////////////////// Setting  rendeeing orientaion  //////////////////////
	/////////////////////////////////////////////////////////////////////////////////

	/** 
	 * Set video orientation to the viewfinder manager, and reset display surface accordingly
	 * 
	 * @param videoOrienataion
	 */
	protected void setVideoOrientation(int videoOrienataion){
		
		Log.d(TAG, "setVideoOrientation() " + videoOrienataion);
		mVideoOrientation = videoOrienataion;

		//Tell to the renderer that current rendering orientation
		myDrawable.setVideoOrientation(mVideoOrientation);
		
		//Initialize the display surface with the new video orientation
		setDispalyOrientationMatrix();
	}


	
	protected int getVideoOrientation(){
		Log.d(TAG, "getVideoOrientation() " + mVideoOrientation);
		return mVideoOrientation;
	}
	
	/** 
	 * Reset display surface for changed orientation
	 * */
	
	protected void reinitDisplaySurface(int videoOrientation){
	
		Log.d(TAG, "reinitDisplaySurface() " );
		setVideoOrientation(videoOrientation);
		setDispalyOrientationMatrix();
	}

	/////////////////////////////////////////////////////////////////////////////////
	///////////////////////////START///////////////////////////////////STOP///////////
	///////////////RENDER///////////////////////////////////////////// RENDERING ///
	/////////////////////////////////////////////////////////////////////////////////

	
	/**
	 * Before stating rendeering need to finish all surface configurations.
	 */
	public void prepareToStartRender(){
		
		//TODO: Check with mVideoOrientation value later
		myDrawable = getGlSurfaceView();
		myDrawable.getHolder().addCallback(this);
		
	
		// Enable now only if the view is already shown and laid out; otherwise surfaceCreated or
		// surfaceChanged enables it later.
		if((myDrawable.getVisibility()==View.VISIBLE) && (myDrawable.getWidth() > 0)){
			
			handleGLSurfaceState(true);
			
		}
	}
	
	/**
	 * 
	 * Class extending this MUST implement this function to provide the desired GLSurfaceView.
	 * 
	 * **/
	abstract protected MyGLSurfaceView  getGlSurfaceView();
	
	
	
	/** Prepare everything to stop render actions */
	public void prepareToStopRendering(){
		
		handleGLSurfaceState(false);					
	}
	
	/////////////////////////////////////////////////////////////////////////////////
	/////////////////////////SET RESTRICTED ORIENTAION///////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////
	
	public void restrictOrientaion(MyGLSurfaceView.SURFACE_DISPLAY_MATRIX restrictedDisplayMatrix){
		
		// The flag is private and only ever set to true, so a restriction cannot be lifted;
		// afterwards orientation events leave the renderer alone and the hint reads 360.
		m_isOrientaionRestricted = true;
		m_restrictedSurfaceMatrix = restrictedDisplayMatrix;
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////
	/////////////////////////SET DISPLAY ORIENTAION///////////////////////////////
	////////////////////////// SURFACE_DISPLAY MATRIX /////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////
	
	private void setDispalyOrientationMatrix(){
		
		
		// Also kept when the device orientation is none of 0, 90, 180 or 270, for example the
		// transient 359 or -90.
		MyGLSurfaceView.SURFACE_DISPLAY_MATRIX surface_Disp_matrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.PORTRAIT_FULL_SCREEN;
		
		
		if (m_isOrientaionRestricted){
			
			surface_Disp_matrix = m_restrictedSurfaceMatrix;
		}
		else
		{
			
			int currentOrienataion;
			currentOrienataion = getCurrentOrienataion();
	
			// Device portrait with rotated video (90 or 270) fills the screen; unrotated video
			// gets half. Landscape is the reverse.
			if(currentOrienataion == 0 || currentOrienataion == 180){		
				if (getVideoOrientation() == 90 || getVideoOrientation() == 270)
					surface_Disp_matrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.PORTRAIT_FULL_SCREEN;
				else
					surface_Disp_matrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.PORTRAIT_HALF_SCREEN;
		
			} else if (currentOrienataion == 90 || currentOrienataion == 270 ) {
				
				if (getVideoOrientation() == 90 || getVideoOrientation() == 270)
					surface_Disp_matrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.LANDSCAPE_HALF_SCREEN;
				else
					surface_Disp_matrix = MyGLSurfaceView.SURFACE_DISPLAY_MATRIX.LANDSCAPE_FULL_SCREEN;
			}
		}
		
		myDrawable.setSurfaceDisplayMatrix(surface_Disp_matrix);
		myDrawable.reInitSurface();
		myDrawable.reInitSurface();
		
	}
	

	/////////////////////////////////////////////////////////////////////////////////
	//////////////////ORIENTATION Handlers //////////////////////////////////////////
	////////////////// Rotation Detection & Notification Handler /////////////////////

	private OrientationEventListener m_orientationEvtListner;
	
	protected void registerOrienataionListener() {
		// Registering again, as some subclasses' onCreate does, stops the listener it replaces.
		if (m_orientationEvtListner != null)
			m_orientationEvtListner.disable();
		m_orientationEvtListner = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) 
		{
			int rotation;
			int tolerenceRange = 0;  //Avoid un-necessary orientation change in border angles

			private int TOLERENCE_LEVEL = 3;
			private int ORIENTATION_CHANGE_DELAY = 1000;
			
			NotifyOrientationChange notifyOrientationChange;
			Handler OrientationChangeDelayHandler = new Handler();
			
			
			@Override
			public void onOrientationChanged(int orientation) {

				// Reported when the device lies flat; the stored rotation is left unchanged.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					Log.d(TAG, "Unknown orienataion !!!!!!!!!!!");
					return;
				}
				
				
				
				// Sensor degrees map to rotation in 60-degree bands. Readings in the gaps (30–60,
				// 120–150, 210–240, 300–330) keep the previous rotation. For example, 100 gives
				// 270 and 45 leaves it as it was.
				if ((orientation > 60) && (orientation < 120)) {
					rotation = 270;
				}
				
				if ((orientation > 150) && (orientation < 210)) {
					rotation = 180;
				}

				if ((orientation > 240) && (orientation < 300)) {
					rotation = 90;
				}
				
				if ((orientation < 30) || (orientation > 330)) {
					rotation = 0;
				}
				// A new rotation is accepted only on the third differing reading. The counter
				// resets only on acceptance, so the readings need not be consecutive.
				if (m_CurrentOrientation != rotation) {
					// Require several differing readings before accepting the change
					
					tolerenceRange++;					
					if(tolerenceRange < TOLERENCE_LEVEL)
						return;

					tolerenceRange = 0;

				}

				
				if(m_CurrentOrientation!=rotation){
					
					
					//Hard-coded, Extreme border cases
					if ((m_CurrentOrientation == 0) && (rotation == 270))
						m_CurrentOrientation = 359;
					if ((m_CurrentOrientation == 270) && (rotation == 0))
						m_CurrentOrientation = -90;
						
						
					// Here m_CurrentOrientation still holds the old value (or 359/-90), so the
					// matrix chosen now reflects the old orientation. The delayed repeat runs
					// after the update below and applies the new one.
					onDispOrientationChanged(m_CurrentOrientation, rotation);
									
					//Delayed repeat of the notification for portrait to landscape or vice versa
					OrientationChangeDelayHandler.removeCallbacks(notifyOrientationChange);
					notifyOrientationChange = new NotifyOrientationChange (m_CurrentOrientation, rotation);
					// Re-notifies the same pair after ORIENTATION_CHANGE_DELAY (1000 ms).
					OrientationChangeDelayHandler.postDelayed(notifyOrientationChange, ORIENTATION_CHANGE_DELAY);
					
					m_CurrentOrientation = rotation;
				}
			}

		};
		
		m_orientationEvtListner.enable();
		

	}

	protected void onDispOrientationChanged(int currentOrientation, int newOrientation) {

		Log.d(TAG, "onDispOrientationChanged  " + currentOrientation + " " + newOrientation );
		
		
		if(!m_isOrientaionRestricted ){
			
			myDrawable.setRenderingOrientation(newOrientation);
			setDispalyOrientationMatrix();
		}		
	}


	
	/////////////////////////////////////////////////////////////////////////////////
	/////////////////////////GET DISPLAY ORIENTAION HINT///////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	/** Get the Display orientation Hint. */
	public int getCurrentOrientationHint() {
		
		int orientation = 0;
		if(!m_isOrientaionRestricted ){
		
			// Device rotation to hint: 0→90, 90→0, 180→270, 270→180; any other value gives 0
			// before the offset. For example, 180 on a front camera with offset 180 gives
			// (270+180)%360 = 90.
			if (m_CurrentOrientation == 0)
				orientation = 90;
			else if (m_CurrentOrientation == 90)
				orientation = 0;
			else if (m_CurrentOrientation == 180)
				orientation = 270;
			else if (m_CurrentOrientation == 270)
				orientation = 180;
	
			orientation = (orientation + getCamera_Inbuilt__Rotation_Nullify_Offset()) % 360;
			
		}else{
			
				// 360 lies outside the 0–359 range produced above, marking the orientation as
				// unknown.
				orientation = 360;   //Unknown orienatation
		}		
		return orientation;
	}

	/**
	 * Orientation hint for the server: 1 when the device is in portrait (0 or 180), otherwise 0.
	 */
	public int getOrientationHintForServer() {
		return (m_CurrentOrientation == 0 || m_CurrentOrientation == 180) ? 1
				: 0;
	}
	
	
	private int getCamera_Inbuilt__Rotation_Nullify_Offset(){
		
		
		int frontCamera_Rotation_nullify_offset = 0;
		if(!m_isOrientaionRestricted){
			
			
			//Front camera on a model not in the exclusion list needs a 180 offset, else 0.
			List<String> Front_Cam_Inbuilt_Rotation_List = Arrays.asList(getResources()
					.getStringArray(R.array.front_camera_inbuilt_rotation_exclusion_list));

			// A 180 offset applies only to the front camera on a Build.MODEL absent from the
			// exclusion array; otherwise the offset is 0.
			if ((theApp.getCameraType() == SidekickApp.CAMERA_TYPE.CAMERA_FRONT)
					&& !Front_Cam_Inbuilt_Rotation_List.contains(Build.MODEL))
				frontCamera_Rotation_nullify_offset = 180;
		}
		return frontCamera_Rotation_nullify_offset;
	}
	
	/** Get the current orientation of the device in degrees. */
	public int getCurrentOrienataion() {
		return m_CurrentOrientation;
	}





	/////////////////////////////////////////////////////////////////////////////////
	//////Hendling Reinitializauon After Surface view is available & changes   /////
	///////// Reinitialize after switch applaciton(paused state) /////////////////// 
	/////////////////////////////////////////////////////////////////////////////////

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		Log.d(TAG, "surfaceChanged()");
		// Re-enables the GL surface once it exists again, such as after returning from the paused
		// state.
		handleGLSurfaceState(true);
	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		Log.d(TAG, "surfaceCreated()");
		handleGLSurfaceState(true);
		myDrawable.requestLayout();		
	}

	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.d(TAG, "surfaceDestroyed()");
	}



	/////////////////////////////////////////////////////////////////////////////////
	////////////////////TRY to handle Fast multiple cycle notification calls //////////
	/////////////////////////////////////////////////////////////////////////////////


		private class NotifyOrientationChange implements Runnable {


			 
			 
			 public NotifyOrientationChange(int currentOrientation, int newOrientation)
			 {
				 this.currentOrientation = currentOrientation;
				 this.newOrientation = newOrientation;
			 }
			
			  
			 int currentOrientation;
			 int newOrientation;


		  @Override
		  public void run() {
		        
			  // Runs on the Handler's thread after the delay, with the values captured when it was
			  // posted.
			  onDispOrientationChanged(currentOrientation, newOrientation);
		   }
		};	
		
}
