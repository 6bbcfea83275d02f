/*
 * Publishes a ProgressTracker under store item IDs in the inherited ProgressCache. A bundle is
 * fanned out to each of its member item IDs, so a watcher of a single item sees the bundle's
 * progress. Completion and failure use the same fan-out.
 */
package com.evvalor.androideye.cloud.content;

import com.evvalor.android.rx.ProgressCache;
import com.evvalor.androideye.store.StoreBundle;
import com.evvalor.androideye.store.StoreItem;

public class ContentTaskDispatcher extends ProgressCache<String, ProgressTracker>
{
    public void registerTask(StoreItem source, ProgressTracker progress)
    {
        if (source instanceof StoreBundle)
        {
            for (String itemId : ((StoreBundle) source).getItemIds())
            {
                publish(itemId, progress);
            }
        }
        else
        {
            publish(source.ItemId, progress);
        }
    }
    
    public void unregisterTask(StoreItem source)
    {
        if (source instanceof StoreBundle)
        {
            for (String itemId : ((StoreBundle) source).getItemIds())
            {
                complete(itemId);
            }
        }
        // Unlike registerTask, completion and failure also apply to the item's own ID when it is a
        // bundle, not only to its members.
        complete(source.ItemId);
    }
    
    public void failTask(StoreItem source, Throwable t)
    {
        if (source instanceof StoreBundle)
        {
            for (String itemId : ((StoreBundle) source).getItemIds())
            {
                fail(itemId, t);
            }
        }
        fail(source.ItemId, t);
    }
}
