/* Stand-in for the BidMachine SDK (not rebuilt): the callback of BidMachine.initialize. */
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
