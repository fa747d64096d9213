// Stand-in for ExoPlayer 2's load control type; the stand-in player buffers nothing, so it is empty.
package com.google.android.exoplayer2;

public interface LoadControl {
}
