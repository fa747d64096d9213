// Stand-in for ExoPlayer 2's extractors factory type; the stand-in player parses no container.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
