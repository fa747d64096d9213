// Stand-in for ExoPlayer 2's bandwidth meter type.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
