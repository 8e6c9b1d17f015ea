/* Stand-in for the BidMachine SDK (not rebuilt): the content an interstitial request asks for. */
package io.bidmachine;

public enum AdContentType {
    All
}
