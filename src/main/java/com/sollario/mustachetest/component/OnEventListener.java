/*
 * A callback pair: onSuccess receives a result of type T, and onFailure receives the exception.
 */
package com.sollario.mustachetest.component;

public interface OnEventListener<T>
{
    public void onSuccess(T result);
    public void onFailure(Exception e);
}
