/*
 * Stand-in for Google Play asset delivery (com.google.android.play:core), which no registry here
 * serves. The store is a folder on this machine: see AssetPackManager.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

/** A result that arrives later; its listeners are called on the thread that sets it. */
public class Task<ResultT> {
    private final List<OnSuccessListener<? super ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        if (complete) {
            listener.onSuccess(result);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public void setResult(ResultT result) {
        this.result = result;
        complete = true;
        for (OnSuccessListener<? super ResultT> listener : listeners) {
            listener.onSuccess(result);
        }
        listeners.clear();
    }
}
