// Stand-in for ExoPlayer 2's HTTP data source factory: its data sources read the uri with
// HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(userAgent);
    }

    private static final class HttpDataSource implements DataSource {

        private final String userAgent;
        private HttpURLConnection connection;
        private InputStream input;

        HttpDataSource(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            if (dataSpec.position != 0) {
                // A server that ignores Range and answers 200 makes this source read from byte 0,
                // unlike ExoPlayer's, which skips up to the position.
                connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
            }
            input = connection.getInputStream();
            return connection.getContentLength();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            return readLength == 0 ? 0 : input.read(buffer, offset, readLength);
        }

        @Override
        public void close() throws IOException {
            try {
                if (input != null) {
                    input.close();
                }
            } finally {
                input = null;
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            }
        }
    }
}
