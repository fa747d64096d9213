// Stand-in for ExoPlayer 2's default load control.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
