/*
 * Holds a coroutine context with two arrays of the same size, pairing each slot in values with a
 * thread context element, plus a mutable int index.
 */
package heap;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ThreadContextElement;

public final class StateBuffer {
    public final CoroutineContext context;
    public final Object[] values;
    public final ThreadContextElement<Object>[] continuations;

    public int index;

    public StateBuffer(CoroutineContext context, int size) {
        this.context = context;
        values = new Object[size];
        continuations = new ThreadContextElement[size];
    }
}
