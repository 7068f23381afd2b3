/*
 * Generic one-method callback; subclasses receive a single value of type T.
 */
package com.hw.common.interfaces;

public abstract class CommonCallback<T> {
    public abstract void callback(T t);
}
