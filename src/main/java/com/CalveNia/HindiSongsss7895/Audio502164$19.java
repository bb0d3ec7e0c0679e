package com.CalveNia.HindiSongsss7895;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast (1 is Toast.LENGTH_LONG) when track info cannot be
 * fetched.
 */
final class Audio502164$19 implements Runnable {
    final Audio502164 this$0;

    Audio502164$19(final Audio502164 activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
