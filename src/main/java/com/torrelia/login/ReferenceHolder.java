/*
 * Base class that keeps one reference for its subclasses; after clear(), getReference returns
 * null.
 */
package com.torrelia.login;

public abstract class ReferenceHolder<T> {

    private T reference;

    public ReferenceHolder(T reference) {
        this.reference = reference;
    }

    public final void clear() {
        reference = null;
    }

    protected final T getReference() {
        return reference;
    }
}
