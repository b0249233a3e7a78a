package com.elviza.oupeng.data.api;

/**
 * Hears the backend's answer on the main thread.
 */
public interface ApiCallback<T> {

    void onSuccess(T response, boolean isCache);

    /** isBusinessError: the backend answered and refused; false when it could not be reached. */
    void onFailure(String msg, boolean isBusinessError);
}
