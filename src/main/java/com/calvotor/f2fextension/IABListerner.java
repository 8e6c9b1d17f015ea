/*
 * Callbacks a client registers with IABManager for purchase outcomes.
 */
package com.calvotor.f2fextension;

public interface IABListerner
{
	public void onPurchaseProductSuccess();
	public void onRestorePurchaseSuccess();
	public void onProductUnAvailable();
}
