package com.CalveNia.HindiSongsss7895;

/**
 * Asks a running job to stop. The job polls isCancelled and ends early once it is true.
 */
public interface CancelSignal {
    /**
     * Requests the stop. It can be called from any thread.
     */
    void cancel();

    boolean isCancelled();
}
