package com.torrelia.login;

public abstract class ReferenceHolder {

    private Object reference;

    public ReferenceHolder(Object reference) {
        this.reference = reference;
    }

    /**
     * After clear, getReference returns null, and subclasses must handle that.
     */
    public final void clear() {
        reference = null;
    }

    protected final Object getReference() {
        return reference;
    }
}
