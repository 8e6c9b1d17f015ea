/*
 * Callbacks through which the billing code reports purchase, restore and product-query results.
 */
package com.calvotor.f2fextension;

public interface Android_IABListener {
    void onPurchaseProductSuccess(String productID);
    void onRestorePurchaseSuccess(String productID);
    void onGetProductResult(String productID, boolean isSuccess);
    void onProductUnAvailable(String productID);
}
