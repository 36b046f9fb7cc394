package com.payu.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-shot events: each value set is handed to an observer once, so a view created
 * again does not see an event that was already handled.
 */
class OneShotLiveData<T> : MutableLiveData<T>() {
    /**
     * One flag for all observers, so whichever observer is notified first consumes the value.
     */
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The wrapper drops re-deliveries of an already handled value, such as the latest value
        // replayed to a view created again.
        super.observe(owner) {
            if (pending) {
                pending = false
                observer.onChanged(it)
            }
        }
    }

    override fun setValue(value: T?) {
        // Set before super.setValue, which notifies active observers immediately; setting it after
        // would drop this value. postValue ends in setValue, so it is covered too.
        pending = true
        super.setValue(value)
    }
}

/** A signal with no content, sent through OneShotLiveData. */
class Event
