// Stand-in for ExoPlayer 2's media source: what the stand-in player needs to read the media.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    Uri getUri();

    DataSource createDataSource();
}
