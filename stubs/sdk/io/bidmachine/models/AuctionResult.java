/* Stand-in for the BidMachine SDK (not rebuilt): the result a request holds once it has won an auction. */
package io.bidmachine.models;

public interface AuctionResult {
}
