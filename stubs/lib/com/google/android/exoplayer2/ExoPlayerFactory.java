// Stand-in for ExoPlayerFactory of ExoPlayer (com.google.android.exoplayer2), absent from the served 2.14.2: only the members this app calls.
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
