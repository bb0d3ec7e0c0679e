package com.CalveNia.HindiSongsss7895;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder handed to clients of a local service, giving them the service object itself. The
 * reference is weak so that a client holding the binder does not keep a destroyed service alive.
 *
 * @param <T> The service class.
 */
public class LocalBinder<T> extends Binder {
    final WeakReference<T> service;

    LocalBinder(T service) {
        this.service = new WeakReference<T>(service);
    }
}
