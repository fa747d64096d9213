// Stand-in for ExoPlayer 2's data source: open at a position, read until -1, close.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface DataSource {

    /** Returns the number of bytes from the position to the end, or -1 if unknown. */
    long open(DataSpec dataSpec) throws IOException;

    /** Returns the number of bytes read, or -1 at the end of the data. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
