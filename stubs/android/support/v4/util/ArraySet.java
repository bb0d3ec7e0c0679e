package android.support.v4.util;

import java.util.HashSet;

/**
 * Stand-in for android.support.v4.util.ArraySet: a plain HashSet.
 *
 * @param <E> the element type
 */
public class ArraySet<E> extends HashSet<E> {

    private static final long serialVersionUID = 1L;

    /** Creates an empty set. */
    public ArraySet() {
        super();
    }
}
