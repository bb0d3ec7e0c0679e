package com.CalveNia.HindiSongsss7895;

/**
 * A cancel signal that one thread sets and another reads.
 */
public class CancelSignalImpl implements CancelSignal {
    private volatile boolean cancelled;

    public CancelSignalImpl() {
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
