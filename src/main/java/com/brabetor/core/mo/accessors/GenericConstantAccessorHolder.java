package com.brabetor.core.mo.accessors;

/**
 * à utiliser pour apporter une valeur constante (ne peut être modifié)
 */
public class GenericConstantAccessorHolder<T> extends GenericAccessorHolder<T> {

    /**
     * The lambda captures the constant once; any later setAccessor call is silently ignored, so
     * the value never changes.
     */
    public GenericConstantAccessorHolder(T constant) {
        this.accessor = () -> constant;
    }

    @Override
    public void setAccessor(Accessor<T> accessor) {
        // ne fait rien car la valeur est constante
    }

    @Override
    public Accessor<T> getAccessor() {
        return this.accessor;
    }
}
