package com.sollario.mustachetest.object;

import com.amazon.device.iap.model.Product;
import com.example.android.trivialdrivesample.util.SkuDetails;

/**
 * This will grab the relevant items from each of the vendor's individual SKU classes
 */
public class SKUHolder {
    /* Variables */
    public String type, sku, title,description, price;

    /**
     * Create an instance using a Google product
     *
     * @param mSkuDetails Google product
     */
    public SKUHolder(SkuDetails mSkuDetails)
    {
        // The type comes straight from the Google SKU details as a string.
        type            = mSkuDetails.getType();
        sku             = mSkuDetails.getSku();
        title           = mSkuDetails.getTitle();
        description     = mSkuDetails.getDescription();
        price           = mSkuDetails.getPrice();
    }

    /**
     * Create an instance using an Amazon product
     *
     * @param product Amazon product
     */
    public SKUHolder(Product product)
    {
        // The Amazon product type is an enum, so its constant name is stored, which lets both
        // stores fill the same String field.
        type            = product.getProductType().name();
        sku             = product.getSku();
        title           = product.getTitle();
        description     = product.getDescription();
        // The price is kept as the store's own string, not parsed into a number.
        price           = product.getPrice();
    }
}
