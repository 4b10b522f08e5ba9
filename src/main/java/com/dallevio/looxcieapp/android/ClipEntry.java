/*
 * Holds one clip's metadata, built either from a bare ID or from a name/value string handed to the
 * inherited parse. setInfoItem maps each tag to a field and reads numbers as hexadecimal text.
 * update merges a newer entry into this one. A nonzero time marks the entry as initialized and
 * gates the relative date. Thumbnails live in app-private storage as clip<ID>.bmp: saveThumbnail
 * writes them, and drawThumbnail shows them or falls back to a default drawable.
 */
package com.dallevio.looxcieapp.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.dallevio.looxcieapp.android.logging.LOG;
import com.dallevio.looxcieapp.android.util.NameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Store the individual video entrys.  Has ID and supplemental information.
 *
 */
public class ClipEntry extends NameValuePair implements Comparable<ClipEntry>{
	/*
	 * Field Definitions
	 */
	// Clip ident
	private int ID;
    /**
     * Only setPending sets this flag, and nothing in this class clears it.
     */
    private boolean fPending = false;	  // clip is initializing
    /**
     * saveThumbnail clears this only after the bytes are written and the stream closed. If either
     * step fails, the flag stays set.
     */
    boolean thumbnailRequestPending = false;
	// Clip Info.
	private String name;	// Clip name
    private String description; // Clip description
	private long time;		// Time, in seconds since the epoch
	private int duration;	// in second
	private int framerate;
    private long size = 0;
	private String tags;
	private int resolution;
	private String locFile;	// Name of local video file
	private int downloadProgress;	// Percentage of download completed
	/**
	 * Static, so every entry shares one value: the last PROGRESS tag parsed on any clip wins,
	 * until resetClipSaveProgress sets it back to 0.
	 */
	private static int saveProgress;// Percentage of save completed
	private int clip_Attr;
	
	/*
	 * Information Item names
	 */
	private static final String	CLIPINFO_ID 		= "ID";
	private static final String CLIPINFO_NAME 		= "NAME";
    public static final String CLIPINFO_DESC 		= "DESC";
	private static final String CLIPINFO_TIME 		= "TIME";
	private static final String CLIPINFO_DURATION 	= "DUR";
	private static final String CLIPINFO_FRAMERATE 	= "FRAME";
	private static final String CLIPINFO_SIZE 		= "SIZE";
	private static final String CLIPINFO_TAGS 		= "TAGS";
	private static final String CLIPINFO_RESOLUTION = "RES";
	private static final String CLIPINFO_PROGRESS	= "PERCENTAGE";
	private static final String CLIP_SAVE_PROGRESS   = "PROGRESS";
	private static final String CLIP_ATTRIBUTES      = "ATTR";

	/*
	 * Local File definition
	 */
	private static final String LOC_FILENAME 		= "LOCNAME";	

	public ClipEntry(int ClipId) {
		ID = ClipId;
	}
	
	/**
	 * If the string carries no ID tag, ID stays 0. That case is only logged, and the object is
	 * still returned.
	 */
	public ClipEntry(String nameValuePair) throws IllegalArgumentException {
		parse(nameValuePair);
		
		if (ID == 0) 
			LOG.E("***Illegal value for Clip Id(0).This case is a fatal exception.[From ClipEntry.Java line# 76]***"); 
	}

	@Override
	public int compareTo(ClipEntry another) {
		// Reverses numeric order so higher IDs sort first: comparing ID 5 with ID 3 returns -1,
		// placing 5 before 3.
		return (ID == another.ID) ? 0 : (ID < another.ID) ? 1 : -1;
	}

	// Update the generated ClipEntry with a new one 
    // (discarding empty or 0 values in the new ClipEntry)
	public void update(ClipEntry o) {
		// Zero and null mean "not supplied", so an update can never reset a field to 0 or null.
		// locFile, downloadProgress, clip_Attr and the pending flags are not copied.
		if (o.ID != 0)
			ID = o.ID;
		if (o.name != null) {
			LOG.D("Update Name = " + o.name);
			name = o.name;
		}
		if (o.description != null) 
            description = o.description;
		if (o.time != 0) 
			time = o.time;
		if (o.duration != 0)
			duration = o.duration;
		if (o.framerate != 0)
			framerate = o.framerate;
		if (o.size != 0)
			size = o.size;
		if (o.tags != null)
			tags = o.tags;
		if (o.resolution != 0)
			resolution = o.resolution;
	}
	@Override
	public void setInfoItem(String tag, String val) {
		// Values are hexadecimal, so "1A" gives 26. Tags that match none of the branches are
		// ignored. A malformed number throws NumberFormatException for every tag except SIZE.
		if      (tag.contentEquals(CLIPINFO_ID) == true) 
			ID = Integer.parseInt(val,16);
		else if (tag.contentEquals(CLIPINFO_NAME) == true) {
            LOG.D("Set Name = " + val);
            name = val;
        }
        else if (tag.contentEquals(CLIPINFO_DESC) == true) 
            description = val;
		else if (tag.contentEquals(CLIPINFO_TIME) == true) {
			time = Long.parseLong(val,16);
			LOG.D("Set time = " + Long.toString(time));
		}
		else if (tag.contentEquals(CLIPINFO_DURATION) == true)
			duration = Integer.parseInt(val,16);
		else if (tag.contentEquals(CLIPINFO_FRAMERATE) == true)
			framerate = Integer.parseInt(val,16);
		else if (tag.contentEquals(CLIPINFO_SIZE) == true) {
			// A bad SIZE falls back to 0 instead of throwing, and update then treats that 0 as
			// absent.
			try {
				size = Long.parseLong(val, 16);
			} catch ( NumberFormatException  e ){
				LOG.E("Exception as cannot convert the clip size " + val);
				size = 0;
			}
		}
		else if (tag.contentEquals(CLIPINFO_TAGS) == true)
			tags = val;
		else if (tag.contentEquals(CLIPINFO_RESOLUTION) == true)
			resolution = Integer.parseInt(val,16);
		else if (tag.contentEquals(LOC_FILENAME) == true) 
			locFile = val;
		else if (tag.contentEquals(CLIPINFO_PROGRESS) == true)
            downloadProgress = Integer.parseInt(val,16);
		else if (tag.contentEquals(CLIP_SAVE_PROGRESS) == true)
			saveProgress = Integer.parseInt(val,16);
		else if (tag.contentEquals(CLIP_ATTRIBUTES) == true)
			clip_Attr = Integer.parseInt(val, 16);
	}
    public int getID() { return ID; }
    public String getName() {return name;}
    public long getTime(){ return time;}
    public int getDuration(){return duration;}
    /**
     * Autoboxes the primitive size into a Long.
     */
    public Long getSize() {return size;}
    public String getLocalFilename() {return locFile;}
    public int getDownloadProgress() {return downloadProgress;}
    public static int getSaveProgress() {return saveProgress;}
    public int getClipAttr() {return clip_Attr;}

	public void setID(int id) {ID = id;}
    public void setDescription(String value) { description=value; }

    /**
     * Prefers a non-empty description, then a non-empty name, then the data_pending resource
     * string.
     */
    public String getDescription() {
        String myName = "";
        if (description != null && description.length() > 0)
            myName = description;
        else if (name != null && name.length() > 0)
            myName = name;
        else
            myName = SidekickApp.getAppContext().getResources().getString(R.string.data_pending);
        return myName;
    }

    public CharSequence getFormattedDate() {
        CharSequence formattedDate = "";
        if (isInitialized()) {
            // time is in seconds, but DateUtils takes milliseconds: 1000 s becomes 1,000,000 ms.
            // An uninitialized entry yields an empty string.
            formattedDate = DateUtils.getRelativeTimeSpanString(time * 1000);
        }
        return formattedDate;
    }

    public void setPending() { fPending = true; }

    public boolean isPending() { return fPending; }

    public boolean isThumbnailRequestPending() { return thumbnailRequestPending; }
    public void setThumbnailRequestPending(boolean req) { thumbnailRequestPending = req; }

    /**
     * time 0 is the "not yet filled" marker, so a clip stamped exactly at the epoch would count as
     * uninitialized.
     */
    public boolean isInitialized() {
        return time != 0;
    }

    private String getThumbnailFileName() {
        // The ID is written in decimal, unlike the hex input: ID 0x1A becomes "clip26.bmp".
        String filename =  "clip" + Integer.toString(ID) + ".bmp";
        return filename;
    }
    public boolean isThumnailAvailable() {
        File root = SidekickApp.getAppContext().getFilesDir();
        File file = new File(root, getThumbnailFileName());
        return file.exists();
    }

    /**
     * Writes the first len bytes of buffer to the app's files directory, replacing any earlier
     * file. The stream is closed even if the write throws.
     */
    public void saveThumbnail(byte[] buffer, int len) {
        try {
            FileOutputStream fos = SidekickApp.getAppContext().openFileOutput(getThumbnailFileName(), Context.MODE_PRIVATE);
            try {
                fos.write(buffer, 0, len);
            } finally {
                fos.close();
            }
            setThumbnailRequestPending(false);
        } catch (FileNotFoundException e) {
            LOG.E("Failed to create thumbnail");
        }  catch (IOException e) {
            LOG.E("Failed to save thumbnail");
        }
    }

    /**
     * Does nothing if the drawable or the view is missing.
     */
    private void drawDefaultThumbnail(ImageView view) {
        Drawable d = SidekickApp.getAppContext().getResources().getDrawable(R.drawable.ic_contact_picture);
        if ((d != null) && (view != null)) {
            view.setImageDrawable(d);
        }
    }

    /**
     * Reads from getFilesDir, the same directory openFileOutput writes to in saveThumbnail, and
     * passes the absolute path as the image URI.
     */
    public void drawThumbnail(ImageView view) {
        File root = SidekickApp.getAppContext().getFilesDir();
        File file = new File(root, getThumbnailFileName());
        if (file.exists()) {
            Uri uri = Uri.parse(file.getAbsolutePath());
            if (uri == null)
                drawDefaultThumbnail(view);
            else
                view.setImageURI(uri);
        } else {
            drawDefaultThumbnail(view);
        }
    }

	public static void resetClipSaveProgress() {
		saveProgress = 0;
	}

	/**
	 * Returns the same label for every entry, whatever its fields hold.
	 */
	public String getDisplayUserName() {
		return "My Clips";
	}
}
