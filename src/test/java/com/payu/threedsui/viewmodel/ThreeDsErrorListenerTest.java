/*
 * Checks that ThreeDsErrorListener, when called from a worker thread, ends loading on
 * ThreeDsViewModel and publishes the error text.
 */
package com.payu.threedsui.viewmodel;

import static org.junit.Assert.*;

import com.payu.threedsui.Merchant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreeDsErrorListenerTest {
    @Test
    public void errorEndsLoadingAndPublishesTheMessage() throws Exception {
        ThreeDsViewModel viewModel = new ThreeDsViewModel(RuntimeEnvironment.getApplication());
        viewModel.isLoading.setValue(true);
        // onError runs on a separate thread, so its updates to the view model may reach the
        // LiveData only after join returns.
        Thread worker = new Thread(() -> new ThreeDsErrorListener(viewModel).onError("Gateway timeout."));
        worker.start();
        worker.join();
        // Waits, with a limit of 1000, until errorMessage is set, so the two assertions below see
        // the values the worker posted.
        Merchant.idleUntil(() -> viewModel.errorMessage.getValue() != null, 1000);
        assertFalse(viewModel.isLoading.getValue());
        assertEquals("Gateway timeout.", viewModel.errorMessage.getValue());
    }
}
