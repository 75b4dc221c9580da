/*
 * Gives each thread its own java.util.Random through RandomThreadLocal, so one shared instance can
 * serve many threads without them sharing generator state.
 */
package util.random;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class PerThreadRandom extends BaseRandom {
    public final RandomThreadLocal randomStore = new RandomThreadLocal();

    @Override
    public final Random getRandom() {
        Object random = this.randomStore.get();
        // The thread-local creates a value on a thread's first get, so this check only guards
        // against a null value.
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }
}
