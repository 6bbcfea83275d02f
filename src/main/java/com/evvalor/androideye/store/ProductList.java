/*
 * Pairs a list of store items with the IAPService product details for them, keyed by product id.
 * The constructor fetches the details once for every item's ItemId. applyPrices copies the price
 * text and numeric price onto the matching items in place, and getAvailableItems filters the same
 * list.
 */
package com.evvalor.androideye.store;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Helps to manage a StoreItem List. Hides which items aren't offered, and
 * queries the IAPService to find prices for each item.
 */
public class ProductList<T extends StoreItem>
{
    private final List<T> items;
    private final HashMap<String, ProductDetails> productDetailsById = new HashMap<String,
            ProductDetails>();

    public ProductList(List<T> items)
    {
        this.items = items;
        // Lists.transform gives a view that maps each item to its ItemId, so a single query covers
        // the whole list.
        for(ProductDetails details : IAPService.getInstance()
                                               .getProductDetails(Lists.transform(this.items, new
                                                                                        ProductIdFunction
                                                                                        ())))
        {
            // If two details share a productId, the later one replaces the earlier.
            productDetailsById.put(details.productId, details);
        }
    }

    public void applyPrices()
    {
        for(T item : items)
        {
            ProductDetails details = productDetailsById.get(item.ItemId);
            // Items without details keep their current price; a null numeric price still updates
            // the text but leaves the numeric price unchanged.
            if(details != null)
            {
                item.PriceText = details.price;
                if(details.getNumericPrice() != null)
                {
                    item.setPrice(details.getNumericPrice());
                }
            }
        }
    }

    public List<T> getAvailableItems()
    {
        List<T> availableItems = new ArrayList<T>();
        for(T item : items)
        {
            if(item.isAvailable())
            {
                // Play Store items count as available only if the service returned details for
                // them; other items need only isAvailable.
                if(item.isPlayStoreItem())
                {
                    if(productDetailsById.containsKey(item.ItemId))
                    {
                        availableItems.add(item);
                    }
                }
                else
                {
                    availableItems.add(item);
                }
            }
        }
        return availableItems;
    }

    private static class ProductIdFunction implements Function<StoreItem, String>
    {
        @Override
        public String apply(StoreItem item)
        {
            return item.ItemId;
        }
    }
}
