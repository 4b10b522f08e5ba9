/*
 * Builds, shows and tracks the app's alert and progress dialogs on whatever activity
 * SidekickActivity reports as current, and does nothing when there is none. The alert dialog
 * references are static, so every DialogHandler sees the same open dialog, and most dismiss
 * listeners clear their field. Saving a clip runs in steps. showClipSavingProgressDialog shows the
 * save layout, the Save button sends the create request and starts a one-second poll on a Handler,
 * and the static setters record saved or error events, which the poll reads to finish. Saving to
 * the phone uses showClipSaveToPhoneProgressbarDlg, whose returned bar is fed through
 * updateClipDownloadingProgress.
 */
package com.dallevio.looxcieapp.android.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallevio.looxcieapp.android.ClipEntry;
import com.dallevio.looxcieapp.android.NewClipActivity;
import com.dallevio.looxcieapp.android.R;
import com.dallevio.looxcieapp.android.SidekickActivity;
import com.dallevio.looxcieapp.android.SidekickApp;
import com.dallevio.looxcieapp.android.logging.LOG;

public class DialogHandler {
	private static final String TAG="DialogHandler";
	/**
	 * These alert fields are static, so they are shared by every DialogHandler instance. A null
	 * means no dialog of that kind is tracked.
	 */
	private static AlertDialog downloadErrorAlert;
	private static AlertDialog pendingClipstoShareAlert;
	private static AlertDialog SaveProgressAlertDialog;
	private static AlertDialog ShareProgressAlertDialog;
	private static AlertDialog shareCancelAlert;	
	private static AlertDialog saveCancelAlert;
	private static AlertDialog infoAlertDlg;
	private static AlertDialog ClipsSavealertDlg;
	private static AlertDialog invalidSettingsAlert;
	private static AlertDialog massStorageErrDlg;
	private static AlertDialog newClipCreatedDlg;
	

	/**
	 * Set by setClipSaved or setClipSavingStatus and cleared by startingClipSave. While it is
	 * true, the next poll tick stops polling and treats the save as finished.
	 */
	private static boolean clip_saved = false;
	/**
	 * Set by setClipSaveError or onClipSaveError(int). The poll reads it on its next tick, shows
	 * the error and clears it again.
	 */
	private static boolean clip_save_Error = false;
	/**
	 * Set when Save is pressed. setClipSaved accepts an id only while this is true and then clears
	 * it, so only the first saved event after each Save counts.
	 */
	private static boolean waitingForCustomClip = false;
	/**
	 * Id from the last accepted saved event. It is passed to requestClipInfo and
	 * newCustomClipCreated, and it keeps its earlier value, starting at 0, until an event is
	 * accepted.
	 */
	private static int clip_ID = 0;
	private static TextView saveProgresTxt = null;
	/**
	 * Bar of the latest save-to-phone dialog. It is an instance field, unlike the dialogs, so
	 * progress must go to the handler that built that dialog.
	 */
	ProgressBar clipDownloadingProBar;
	/**
	 * Bar of the clip-save dialog. The poll writes to it, so showClipSavingProgressDialog must
	 * have set it before any tick runs.
	 */
	ProgressBar clipSavePrg;
	
	/**
	 * Reason code passed to onClipSaveError(int) and turned into text by getClipsaveErrorMessage.
	 * It is reset to 0 each time Save is pressed.
	 */
	private static int clip_save_error_reason = 0;
	
	private  showProgressDialog initializingSessionDialog;
	private SidekickApp theApp;
	
	/**
	 * Bound to the looper of the thread that builds this handler, and the poll runs on that
	 * thread.
	 */
	private Handler getClipProgressHandler = new Handler();
	// Polls the clip save progress once a second until the save finishes or fails
	private Runnable updateClipSaveProgress = new Runnable() {
		public void run() {
			// The error branch stops polling and closes the save dialog first, then shows the
			// generic message with the reason text. The flag is cleared last so the next save
			// starts clean.
			if(clip_save_Error == true)
			{
				getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
				dismissClipSaveProgressDialog();
				onClipSaveError(SidekickApp.getApplication().getString(R.string.save_clip_error_msg)+getClipsaveErrorMessage(clip_save_error_reason));
				clip_save_Error = false;
			}
			else
			{
				// Asks for clip info with id 0 on every tick, before getSaveProgress() is read.
				theApp.requestClipInfo(0);
				// The save counts as still running while progress is below 100 and no saved event
				// has arrived.
				if((ClipEntry.getSaveProgress() < 100)&&(clip_saved == false))
				{
					// Only progress from 0 to 99 reschedules. For example, 42 sets the bar to 42
					// and queues the next tick 1000 ms later. A negative value leaves the poll
					// unscheduled, so it stops without closing the dialog.
					if((ClipEntry.getSaveProgress() >= 0)&&(ClipEntry.getSaveProgress() < 100))
					{
						clipSavePrg.setProgress(ClipEntry.getSaveProgress());
						LOG.D("### getting clip save progress "+ClipEntry.getSaveProgress());
						getClipProgressHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
					}
				}
				else
				{
					// Reached at progress 100 or more, or when a saved event arrived. The bar is
					// forced full before the dialog closes.
					clipSavePrg.setProgress(100);
					getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
					// Neither way into this branch meets the abort condition in
					// dismissClipSaveProgressDialog, so closing the dialog here sends no abort.
					dismissClipSaveProgressDialog();
					// Asks for the saved clip's info. If only progress reached 100 and no event
					// was accepted, clip_ID still holds the earlier id.
					theApp.requestClipInfo(clip_ID);
					// This is an exact class comparison, so a subclass of NewClipActivity is not
					// notified. The clip-saved dialog notifies it once the user closes the dialog.
					if (SidekickActivity.getCurrentActivity() != null && SidekickActivity.getCurrentActivity().getClass() == NewClipActivity.class) {
						onClipSaved();
					}
				}
			}
			
		}
	};
	
	public DialogHandler(SidekickApp sApp) {
		theApp = sApp;
		
	}
	
	/**
	 * Builds a new wrapper on every call, and dismissInitializingSessionDialog only reaches the
	 * one built last.
	 */
	public void showInitializingSessionDialog()
	{
		initializingSessionDialog = new showProgressDialog(SidekickActivity.getCurrentActivity(),R.string.please_wait);
		
		initializingSessionDialog.show();
	}
	
	
	/**
	 * This does nothing if no dialog is up, and it always drops the wrapper.
	 */
	public void dismissInitializingSessionDialog()
	{
		if(initializingSessionDialog != null)
		{
			initializingSessionDialog.dismiss();
		}
		
		initializingSessionDialog = null;
	}
	

	/**
	 * Stops the poll before closing, so no tick touches a closed dialog. The dismiss is guarded
	 * because Android can throw IllegalArgumentException when the window is already detached, and
	 * the catch lets the abort check still run. The field is cleared whether or not the dialog was
	 * showing.
	 */
	public void dismissClipSaveProgressDialog()
	{
		if (ClipsSavealertDlg != null && ClipsSavealertDlg.isShowing()) {
			if(getClipProgressHandler!=null)
				getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
			try{
				ClipsSavealertDlg.dismiss();
			}catch (IllegalArgumentException ie) {
				Log.d(TAG, "Illegal argument exception for clip progerss dialog dismiss");
			}
			ClipsSavealertDlg = null;
			// The abort is sent only when the headset reports a connection and the save has not
			// finished. Otherwise only the local dialog is closed.
			if(theApp.isHeadsetConnected() && clip_saved == false && ClipEntry.getSaveProgress() < 100)
			{
				SidekickApp.getApplication().requestAbortClipSave();
			}
		}
		ClipsSavealertDlg = null;
	}
	
	private void dismissNewClipCreatedDialog() {
		if (newClipCreatedDlg != null && newClipCreatedDlg.isShowing()) {
			newClipCreatedDlg.dismiss();
		}
		newClipCreatedDlg = null;
	}
	
	
	/**
	 * No only closes the dialog. The field is cleared on any dismissal, so
	 * dismissSharecancelDialog acts only on a live dialog.
	 */
	public void triggerShareCancelConfirmDialog(String confirmatonText) {
		
		if(SidekickActivity.getCurrentActivity() != null)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
		    builder.setInverseBackgroundForced(true);
		    builder.setPositiveButton(getResString(android.R.string.yes), 
		    		new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
		           	}
		    })
		           .setNegativeButton(getResString(android.R.string.no), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                           dialog.dismiss();
		               }
		    });
		    shareCancelAlert = builder.create();
		    shareCancelAlert.setMessage(confirmatonText);
		    shareCancelAlert.setCancelable(true);
		    shareCancelAlert.setOwnerActivity(SidekickActivity.getCurrentActivity());
		    shareCancelAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		              shareCancelAlert = null;
		        }
		    });
		    shareCancelAlert.show();
		}
	}

	/**
	 * Any open info dialog is closed first so infoAlertDlg tracks just this one. Any exception
	 * while building or showing is caught and printed, so a failed dialog never reaches the
	 * caller.
	 */
	public void triggerErrorDilaog(String message, String title,boolean quitAppOnUserAction)
	{
		try{
		if(SidekickActivity.getCurrentActivity() != null)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
		    builder.setInverseBackgroundForced(true);
			    
		    builder.setPositiveButton(getResString(android.R.string.yes), 
		    		new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           		
			           		dialog.dismiss();
		           	}
		    });
		   
		    dismissInfoAlertDialog();
		    infoAlertDlg = builder.create();
		    infoAlertDlg.setTitle(title);
		    infoAlertDlg.setIcon(android.R.drawable.stat_notify_error);
	     	infoAlertDlg.setMessage(message);
	    	infoAlertDlg.setCancelable(true);
	    	infoAlertDlg.setOwnerActivity(SidekickActivity.getCurrentActivity());
	    	infoAlertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		              infoAlertDlg = null;
		        }
	    	});
		    infoAlertDlg.show();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shares the infoAlertDlg field with triggerErrorDilaog and replaces the reference. Only the
	 * button empties the share queue, and closing with back leaves the queue as it was.
	 */
	public void triggerNoConnectivityDialog(String message, String title)
	{
		try{
			if(SidekickActivity.getCurrentActivity() != null)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
				builder.setInverseBackgroundForced(true);

				builder.setPositiveButton(getResString(android.R.string.yes), 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();							
							ClipShareUtil.clearSharingQueue();
					}
				});

				infoAlertDlg = builder.create();
				infoAlertDlg.setTitle(title);
				infoAlertDlg.setIcon(android.R.drawable.stat_notify_error);
				infoAlertDlg.setMessage(message);
				infoAlertDlg.setCancelable(true);
				infoAlertDlg.show();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Empties the share queue on every call, even when no new dialog is shown. A new dialog is
	 * built only if none is showing, so repeated calls do not stack. It cannot be cancelled, so
	 * only OK closes it.
	 */
	public void showInavalidSettingsMessage(String title, String message) {
		ClipShareUtil.clearSharingQueue();
		if (invalidSettingsAlert == null || invalidSettingsAlert.isShowing() == false) {

			SidekickActivity activity = SidekickActivity.getCurrentActivity();
			if (activity != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setInverseBackgroundForced(true);
				builder.setCancelable(false)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.dismiss();
									}
								});

				invalidSettingsAlert = builder.create();
				invalidSettingsAlert.setTitle(title);
				invalidSettingsAlert
						.setIcon(android.R.drawable.stat_notify_error);
				invalidSettingsAlert.setMessage(message);
				invalidSettingsAlert.setCancelable(false);
				invalidSettingsAlert.setOwnerActivity(SidekickActivity
						.getCurrentActivity());
				invalidSettingsAlert
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								invalidSettingsAlert = null;
							}
						});
				invalidSettingsAlert.show();
			}
		}
	}
      
	/**
	 * Its single button moves on to the next queued clip. The dialog is not kept in a field, so
	 * none of the dismiss helpers can reach it.
	 */
	public void showSharefailMessage(String title, String message) {
		if (SidekickActivity.getCurrentActivity() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SidekickActivity.getCurrentActivity());
			builder.setInverseBackgroundForced(true);
			builder.setCancelable(false)
					.setNegativeButton(
							getResString(R.string.share_cancel_btn_txt),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									ClipShareUtil.shareClipfromQueue();
									dialog.dismiss();
								}
							});

			AlertDialog alert = builder.create();
			alert.setTitle(title);
			alert.setIcon(android.R.drawable.stat_notify_error);
			alert.setMessage(message);
			alert.setCancelable(false);
			alert.show();
		}
	}
	
/**
 * OK removes the local clip at the current share location. Closing with back only dismisses, and
 * the clip stays.
 */
public void triggerDownloadErrorDialog(String confirmatonText) {
		
		if(SidekickActivity.getCurrentActivity() != null)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
		    builder.setInverseBackgroundForced(true);
		    builder.setPositiveButton(getResString(android.R.string.ok), 
		    		new DialogInterface.OnClickListener() {
			           	public void onClick(DialogInterface dialog, int id) {
			           		
				           		dialog.dismiss();
				           		theApp.requestRemoveLocalClip(ClipShareUtil.getShareClipLocation());
			           		
		           	}
		    });
		    downloadErrorAlert = builder.create();
		    downloadErrorAlert.setMessage(confirmatonText);
		    downloadErrorAlert.setCancelable(true);
		    downloadErrorAlert.setOwnerActivity(SidekickActivity.getCurrentActivity());
		    downloadErrorAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		              downloadErrorAlert = null;
		        }
		    });
		    downloadErrorAlert.show();
		}
	}

	public void showClipUploadProgressDialog()
	{
    	}
	public void ShowPendingClipAlert(int pendingClipNum)
	{
	}
	    
	/**
	 * Replaces any showing save-to-phone dialog and returns its bar. The result is null when no
	 * activity is current. The status text starts as the preparing message until progress arrives
	 * through updateClipDownloadingProgress.
	 */
	public ProgressBar showClipSaveToPhoneProgressbarDlg(String clipDesc,String clipSize,String StatusTitleTxt)
	{
		ProgressBar bar = null;
		LOG.D("showClipsaveophoneProgressDialog() start");
		if(SidekickActivity.getCurrentActivity() != null)
		{
			if(SaveProgressAlertDialog != null && SaveProgressAlertDialog.isShowing())
			{
				SaveProgressAlertDialog.dismiss();
				SaveProgressAlertDialog = null;
				// This also cancels any pending clip-save poll ticks.
				getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
			}
			
			View layout = SidekickActivity.getCurrentActivity().getWindow().getLayoutInflater().inflate(R.layout.shareprogressbardialog, null,false);
			clipDownloadingProBar = (ProgressBar)layout.findViewById(R.id.ShareProgressBar);
			TextView savingStatusText = (TextView)layout.findViewById(R.id.sharingstatusTxt);
			TextView sharingInfoTxt = (TextView)layout.findViewById(R.id.sharinginfoTxt);
			TextView clip_name_text = (TextView)layout.findViewById(R.id.clipNameTxt);
			TextView clipSizeText = (TextView)layout.findViewById(R.id.clipSizeTxt);
			
			clip_name_text.setText(clipDesc);
			clipSizeText.setText(clipSize);
			sharingInfoTxt.setText(StatusTitleTxt);
			savingStatusText.setText(R.string.share_prepare_msg);
			
			Button cancelBtn = (Button)layout.findViewById(R.id.sharingcancelBtn);
				// Cancel opens a confirmation instead of aborting at once. The abort happens only
				// on Yes.
				cancelBtn.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(final View v) {
	    			triggerSaveToPhoneCancelConfirmDialog(getResString(R.string.saving_cancel_conf));
	    			
	    		}
				});	
	    	
	    	    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
	    	    builder.setView(layout);
		    	SaveProgressAlertDialog = builder.create();
			   
		    	// Swallow the back and search keys so the progress dialog stays up
		    	SaveProgressAlertDialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			          if((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_SEARCH))
			            {
			        	    return true;
			          }
			          else
			          {
			        	  return false;
			          }
			        }
			    });	
			
		    	SaveProgressAlertDialog.setOwnerActivity(SidekickActivity.getCurrentActivity());
		    	// The field is not cleared on dismissal. Only dismissSaveProgressAlertDialog or a
		    	// later call to this method replaces it.
		    	SaveProgressAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		        }
		    });
		    	SaveProgressAlertDialog.show(); 
		    	bar = clipDownloadingProBar;
		}
		return bar;
	}
    	
	/**
	 * Re-shows the dialog last built by showClipSaveToPhoneProgressbarDlg, so
	 * SaveProgressAlertDialog must still be non-null. clipDesc is not read.
	 */
	public void showClipSaveToPhoneProgressDlg(String clipDesc)
	{
		SaveProgressAlertDialog.show(); 
		}
	
	public void triggerSaveToPhoneCancelConfirmDialog(String confirmatonText) {
		
		if(SidekickActivity.getCurrentActivity() != null)
		{
		    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
		    builder.setInverseBackgroundForced(true);
		    builder.setPositiveButton(getResString(android.R.string.yes), 
		    		new DialogInterface.OnClickListener() {
			           	// This aborts the download, while still connected, and closes the progress dialog.
			           	public void onClick(DialogInterface dialog, int id) {
		          		dialog.dismiss();
		          		if(theApp.isConnected())
		          			theApp.requestAbortClipDownload();
			 		   	dismissSaveProgressAlertDialog();
		           	}
		    })
		           .setNegativeButton(getResString(android.R.string.no), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                           dialog.dismiss();
		               }
		    });
		    saveCancelAlert = builder.create();
		    saveCancelAlert.setMessage(confirmatonText);
		    saveCancelAlert.setCancelable(true);
		    saveCancelAlert.setOwnerActivity(SidekickActivity.getCurrentActivity());
		    saveCancelAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		        public void onDismiss(DialogInterface dialog) {
		              saveCancelAlert = null;
		        }
		    });
		    saveCancelAlert.show();
		}
	}
	
	/**
	 * Asks whether to download an existing clip again. The dialog cannot be cancelled, so only Yes
	 * or No closes it.
	 */
	public void showFileExistsDialog(final int ClipId,final boolean isSDData,final String sharePrefixName,final  ClipEntry entry)
	{
		
		LOG.D("showFileExistsDialog() start");
		if(SidekickActivity.getCurrentActivity() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
			builder.setTitle(getResString(R.string.app_full_name)).setMessage(R.string.clip_already_exists).setCancelable(false).setPositiveButton(getResString(R.string.Yes), new DialogInterface.OnClickListener() {
				           	public void onClick(DialogInterface dialog, int id) { 
				           	
		    		   	// Yes downloads the clip again under the temporary name, which replaces the
		    		   	// saved file once complete, and opens the save-to-phone progress dialog.
		    		   	// entry must be non-null for its description and size.
		    		   	theApp.requestClipDownload(ClipId, isSDData, "tmp", null);
		    		   	// This goes through theApp.getDialogHandler(), so the download bar is
		    		   	// stored on that handler's instance field.
		    		   	theApp.getDialogHandler().showClipSaveToPhoneProgressbarDlg(entry.getDescription(),FormatUtilities.formatIntoKB(entry.getSize()),getResString(R.string.saving_msg));

						    }
		    				
			    		   }).setNegativeButton(getResString(R.string.No), new DialogInterface.OnClickListener() {
				               public void onClick(DialogInterface dialog, int id) {
				                           dialog.dismiss();
				                		   }
			    		   });
			
			builder.create();
			builder.show();
		}
	}
	    
	
    /**
     * Opens in one of two modes. With a start time of 0 or more it waits for a name and Save. A
     * negative start time attaches to a running save.
     */
    public void showClipSavingProgressDialog(final int clipStartTime, final int clipEndTime) {

	if(SidekickActivity.getCurrentActivity() != null)
	{
		// Clears clip_saved so a saved flag left from an earlier save does not end the new poll on
		// its first tick.
		startingClipSave();
		
		View layout = SidekickActivity.getCurrentActivity().getWindow().getLayoutInflater().inflate(R.layout.save_clip, null,false);
		clipSavePrg = (ProgressBar)layout.findViewById(R.id.ClipSaveProgress);
		final EditText clipNameTxt = (EditText)layout.findViewById(R.id.saveClipName);
		saveProgresTxt = (TextView)layout.findViewById(R.id.saveProgresTxt);
		final Button saveBtn = (Button)layout.findViewById(R.id.save);
		final TextView ttile = (TextView)layout.findViewById(R.id.saveClipTitle);
		Button cancelBtn = (Button)layout.findViewById(R.id.cancel);
		final TextView titleTxt = (TextView)layout.findViewById(R.id.saveClipTitle);
		// A negative start time means a save is already running; clipEndTime then holds its progress
		if(clipStartTime <0)
		{
			saveBtn.setEnabled(false);
			clipNameTxt.setVisibility(View.INVISIBLE);
			saveProgresTxt.setVisibility(View.VISIBLE);
			ttile.setVisibility(View.INVISIBLE);
			clipSavePrg.setVisibility(View.VISIBLE);
			clipSavePrg.setProgress(clipEndTime);
			// Removing the runnable before posting keeps only one poll chain running. For example,
			// (-1, 37) shows the bar at 37 with Save disabled and polls from one second later.
			getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
			getClipProgressHandler.postDelayed(updateClipSaveProgress, 1000);
		}
		else
		{
			// In naming mode the bar and status text stay hidden until Save is pressed.
			clipSavePrg.setVisibility(View.INVISIBLE);
			saveProgresTxt.setVisibility(View.INVISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
		builder.setView(layout);
		ClipsSavealertDlg = builder.create();
		ClipsSavealertDlg.setOwnerActivity(SidekickActivity.getCurrentActivity());
		// Any way of closing the dialog stops the poll and clears the field.
		ClipsSavealertDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
					Log.d(TAG, "Dismissing ClipsSavealertDlg ");
				
					getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
					ClipsSavealertDlg = null;
				}
		    });
		    ClipsSavealertDlg.setCancelable(true);		    
		    ClipsSavealertDlg.show();
		    // Set after show. Only the search key is consumed, so back still cancels while the
		    // dialog is cancellable.
		    ClipsSavealertDlg.setOnKeyListener( new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			          if(keyCode == KeyEvent.KEYCODE_SEARCH)
			          {
			        	  return true;
			          }
			          else
			          {
			        	  return false;
			          }
			        }
			    });	
		    if(saveBtn != null)
		    {
			    saveBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(final View v) {
								// An empty name is sent when the name field is missing.
								String clipName = "";
								if (clipNameTxt != null) {
									clipName = clipNameTxt.getText().toString();
									clipNameTxt.setVisibility(View.INVISIBLE);
									titleTxt.setText(clipNameTxt.getText().toString());

								}
								// The reason is cleared before the request, so an older code
								// cannot label this save's error.
								clip_save_error_reason = 0;
								theApp.requestCreateNewClip(clipStartTime,clipEndTime, clipName);
								clipSavePrg.setVisibility(View.VISIBLE);
								saveProgresTxt.setVisibility(View.VISIBLE);
								saveBtn.setEnabled(false);
								// Reset before the poll starts, so the first tick reads this
								// save's progress and not a leftover value.
								ClipEntry.resetClipSaveProgress();
								ClipsSavealertDlg.setCancelable(false);
								getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
								getClipProgressHandler.postDelayed(updateClipSaveProgress, 1000);
								// setClipSaved ignores saved events until this flag is set.
								waitingForCustomClip = true;
							}
						});
			}
		    if(cancelBtn != null)
		    {
			    // Sends the abort and a status request directly, then closes. The close can send
			    // one more abort when its own condition holds. This works the same before Save was
			    // ever pressed.
			    cancelBtn.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(final View v) {
		    			saveProgresTxt.setText(theApp.getString(R.string.clip_abort_title_tag));
						getClipProgressHandler.removeCallbacks(updateClipSaveProgress);
		    			theApp.requestAbortClipSave();
		    			theApp.requestUpdatedStatus();
		    			dismissClipSaveProgressDialog();
		    			
		    		}
				});	
		    }
		}
	}
    
    /**
     * Called on disconnection. It empties the share queue, then closes each progress dialog that
     * is showing. An abort is sent first only if the app still reports a connection.
     */
    public void removeDialogsOnDisconnection()
    {      		
		    ClipShareUtil.clearSharingQueue();

		    if(SaveProgressAlertDialog != null && SaveProgressAlertDialog.isShowing())
	        {
		    	if(theApp.isConnected())
		    	{
		    		theApp.requestAbortClipDownload();
		    	}
	   			dismissSaveProgressAlertDialog();
	        }

	        
	        if(ShareProgressAlertDialog != null && ShareProgressAlertDialog.isShowing())
	        {
	        	if(theApp.isConnected())
	        	{
	        		theApp.requestAbortClipDownload();
	        	}
	        	dismissShareProgressDialog();
	        }
	    	
        
    }
    
    /**
     * Like the other dismiss helpers below, this acts only while the dialog is showing. A dialog
     * that is built but hidden keeps its reference.
     */
    public void dismissDownloadErrorDialog()
	{		
		if(downloadErrorAlert != null && downloadErrorAlert.isShowing())
		{
			downloadErrorAlert.dismiss();
			downloadErrorAlert = null;
		}
	}
    
	public void dismissInvalidSettingsAlert()
	{		
		if(invalidSettingsAlert != null && invalidSettingsAlert.isShowing())
		{
			invalidSettingsAlert.dismiss();
			invalidSettingsAlert = null;
		}
	}
	public void dismissShareProgressDialog()
	{		
		if(ShareProgressAlertDialog != null && ShareProgressAlertDialog.isShowing())
		{
			ShareProgressAlertDialog.dismiss();
			ShareProgressAlertDialog = null;
		}
	}
	
	public void dismissSharecancelDialog()
	{		
		if(shareCancelAlert != null && shareCancelAlert.isShowing())
		{
			shareCancelAlert.dismiss();
			shareCancelAlert = null;
		}
	}
	
	
	public void dismissSaveProgressAlertDialog()
	{		
		if(SaveProgressAlertDialog != null && SaveProgressAlertDialog.isShowing())
		{
			SaveProgressAlertDialog.dismiss();
			SaveProgressAlertDialog = null;
		}
	}
	
	public void dismissSaveCancelAlertDialog()
	{		
		if(saveCancelAlert != null && saveCancelAlert.isShowing())
		{
			saveCancelAlert.dismiss();
			saveCancelAlert = null;
		}
	}
	public void dismissInfoAlertDialog()
	{		
		if(infoAlertDlg != null && infoAlertDlg.isShowing())
		{
			infoAlertDlg.dismiss();
			infoAlertDlg = null;
		}
	}
	
	public void dismissPendingClipAlertDialog()
	{		
		if(pendingClipstoShareAlert != null && pendingClipstoShareAlert.isShowing())
		{
			pendingClipstoShareAlert.dismiss();
			pendingClipstoShareAlert = null;
		}
	}
	
	public void dismissMassStorageErrDlg()
	{		
		if(massStorageErrDlg != null && massStorageErrDlg.isShowing())
		{
			massStorageErrDlg.dismiss();
			massStorageErrDlg = null;
		}
	}
	/**
	 * True only while the dialog is on screen. A dialog that is built but hidden counts as not up.
	 */
	public boolean isSaveProgressDialogUp()
	{
		if(SaveProgressAlertDialog != null && SaveProgressAlertDialog.isShowing())
		{
			return true;
		}
		return false;
	}
	
	public boolean isShareProgressDialogUp()
	{
		if(ShareProgressAlertDialog != null && ShareProgressAlertDialog.isShowing())
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Resolves strings through the application, so this works when no activity is current.
	 */
	private String getResString(int resID) 
	{
		return SidekickApp.getApplication().getString(resID);
	}

	/**
	 * Static so event code can report without a handler instance. For example, after Save an event
	 * for id 7 sets clip_saved and clip_ID to 7. A following event for id 8 is ignored until Save
	 * is pressed again.
	 */
	public static void setClipSaved(int clip_Id) {

		if (waitingForCustomClip) {
			LOG.D("### got clipsaved event for clip id " + clip_Id);
			clip_saved = true;
			clip_ID = clip_Id;
			waitingForCustomClip = false;
		}
	}
	
	public static void startingClipSave()
	{
		clip_saved = false;
	}
	
	public static void setClipSaveError()
	{
		clip_save_Error = true;
	}
	
	/**
	 * Sets clip_saved directly and skips the waitingForCustomClip check. Passing true ends a
	 * running poll on its next tick.
	 */
	public static void setClipSavingStatus(boolean clipSaveStat)
	{
		clip_saved = clipSaveStat;
	}
	
		/**
		 * Both buttons only close the dialog, and any earlier clip-saved dialog is closed first so
		 * just one is up. Closed over the custom clip's screen, it returns from that screen.
		 */
		public void onClipSaved()
		{
			
			if(SidekickActivity.getCurrentActivity() != null)
			{
			    AlertDialog.Builder builder = new AlertDialog.Builder(SidekickActivity.getCurrentActivity());
			    builder.setInverseBackgroundForced(true);
			    String btnName = SidekickApp.getApplication().getString(R.string.viewClipBtnText);
			    builder.setPositiveButton(btnName, 
			    		new DialogInterface.OnClickListener() {
				           	public void onClick(DialogInterface dialog, int id) { 
				           	    
				           		dialog.dismiss();
			    		   }
			    });
			    
			    btnName = SidekickApp.getApplication().getString(R.string.backtoAllvideoBtnText);
			    builder.setNegativeButton(btnName, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                           dialog.dismiss();
		                		   }
			    });
			    
				// Closes any earlier clip-saved dialog so only one is tracked.
				dismissNewClipCreatedDialog();
				newClipCreatedDlg = builder.create();
				newClipCreatedDlg.setTitle(SidekickApp.getApplication().getString(R.string.clipSavedTitle));
				newClipCreatedDlg.setMessage(SidekickApp.getApplication().getString(R.string.clipSavedMsg));
				newClipCreatedDlg.setCancelable(true);
				newClipCreatedDlg.setOwnerActivity(SidekickActivity.getCurrentActivity());
				newClipCreatedDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						newClipCreatedDlg = null;
						// This is an instanceof test, so subclasses of NewClipActivity are
						// notified here too, unlike the exact class check in the poll.
						if (((AlertDialog) dialog).getOwnerActivity() instanceof NewClipActivity) {
							((NewClipActivity) ((AlertDialog) dialog).getOwnerActivity()).newCustomClipCreated(clip_ID);
						}
			    	}
			    });
			    newClipCreatedDlg.show();
			    // Consume every key so only the buttons close the dialog
			    newClipCreatedDlg.setOnKeyListener( new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        	return true;
		        	}
			    });
		   }
	}	
		
	/**
	 * Records the reason before raising the flag, so the poll reads both on its next tick. For
	 * example, code 13 appends the insufficient-storage text.
	 */
	public static void onClipSaveError(int ErrorCode)
    {
    	clip_save_error_reason = ErrorCode;
    	clip_save_Error = true;
    }
    	
    /**
     * Shown through triggerErrorDilaog, so it replaces any open info dialog.
     */
    public void onClipSaveError(String errorMsg)
    {
    	 if(SidekickActivity.getCurrentActivity() != null)
    	 {
    		 triggerErrorDilaog(errorMsg , SidekickApp.getApplication().getString(R.string.save_clip_error_title), false);
    	 }
    }
    
    /**
     * Only codes 13 and 14 have text. Any other code, including 0, gives an empty string, so the
     * user sees the generic message alone.
     */
    private String getClipsaveErrorMessage(final int ErrorCode)
	{
		String msg = "";
		
		switch(ErrorCode)
		{
			case 13:
				msg = theApp.getString(R.string.archive_error_insufficient_storage_msg);
			break;
			
			case 14:
				msg = theApp.getString(R.string.dallevio_err_config_error);
			break;
			
			default:
			break;
		}
		
		return msg;
	}
    
    public void updateClipDownloadingProgress(int progress)
	{
    	// Progress that arrives while the bar is not on screen is dropped, not stored.
    	if(clipDownloadingProBar != null && clipDownloadingProBar.isShown())
		{
    		clipDownloadingProBar.setProgress(progress);
		}
	}
	
    
    /**
     * Wraps a ProgressDialog that is rebuilt on every show() for the parent it was given at
     * construction.
     */
    class showProgressDialog {
    	private SidekickActivity myParent;
    	private ProgressDialog theDialog;
    	private int myMessageId;
    	
    	public showProgressDialog(SidekickActivity parent, int messageId) 
    	{
    		myParent = parent;
    		myMessageId = messageId;
    	}
    	
    	/**
    	 * The dialog is indeterminate and shows the parent's text for the message id. Cancelling
    	 * with back dismisses it.
    	 */
    	private boolean create() {
    		theDialog = new ProgressDialog(myParent);
    		if (theDialog == null) 
    		{
    			return false;
    		}
    		theDialog.setMessage(myParent.getResources().getText(myMessageId));
    		theDialog.setIndeterminate(true);
    		theDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			public void onCancel(DialogInterface dialog) {
    				dialog.dismiss();
    			}
    		});
    		return true;
    	}
    	
    	/**
    	 * The dismiss listener clears theDialog, so a dismiss() call after the user cancels does
    	 * nothing.
    	 */
    	public void show() {
    		if (this.create()) {
    			theDialog.setOwnerActivity(myParent);
    			theDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    				public void onDismiss(DialogInterface dialog) {
    					theDialog = null;
    		     	}
    		    });
    		    theDialog.show();
    		}
    	}
    	
    	public void dismiss() {
    		if (theDialog != null && theDialog.isShowing()) 
    		{
    			theDialog.dismiss();
    			theDialog = null;
    		}
    	}
    		  
      }
    
}
