/*
 * Caches the row's child views, found once in VideosAdapter.getView and stored as the row's tag,
 * so recycled rows are rebound without new lookups.
 */
package com.dallevio.looxcieapp.android;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    public TextView title;
    public TextView displayName;
    public ImageView thumbnail;
    public ImageView playStatus;
    public TextView streamDate;
    public TextView duration;
    public ViewGroup streamInfo;
    public ImageView liveIndicator;
    public TextView likeCount;
    public ImageView profileView;
    public TextView commentsCount;
}
