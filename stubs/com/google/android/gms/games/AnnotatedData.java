// Stand-in for the Play Games Services v2 SDK (not served on Maven Central): a loaded result.
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
