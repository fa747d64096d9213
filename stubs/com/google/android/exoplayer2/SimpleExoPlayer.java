// Stand-in for ExoPlayer 2's player: it renders nothing; prepare() reads the media source's data
// through to the end on the calling thread, as a player's loader would, and release() closes it.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SimpleExoPlayer {

    private DataSource dataSource;
    private byte[] readBytes = new byte[0];

    SimpleExoPlayer() {
    }

    public void prepare(MediaSource mediaSource) {
        release();
        dataSource = mediaSource.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            dataSource.open(new DataSpec(mediaSource.getUri(), 0));
            int count;
            while ((count = dataSource.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            release();
            throw new IllegalStateException(e);
        } finally {
            readBytes = out.toByteArray();
        }
    }

    /** The bytes the last prepare() read from its source. */
    public byte[] readBytes() {
        return readBytes;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
    }

    public void release() {
        if (dataSource != null) {
            try {
                dataSource.close();
            } catch (IOException ignored) {
            }
            dataSource = null;
        }
    }
}
