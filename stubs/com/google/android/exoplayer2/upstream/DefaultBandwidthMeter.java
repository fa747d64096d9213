// Stand-in for ExoPlayer 2's default bandwidth meter: it takes data sources' transfer reports and
// measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {

    public void onTransferStart() {
    }

    public void onBytesTransferred(int bytes) {
    }

    public void onTransferEnd() {
    }
}
