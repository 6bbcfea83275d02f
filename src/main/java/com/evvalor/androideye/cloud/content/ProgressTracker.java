/*
 * Combines the progress of a fixed sequence of weighted steps into one total fraction. It
 * republishes itself through the content dispatcher on every change, and once the last step is
 * advanced it is reported as complete.
 */
package com.evvalor.androideye.cloud.content;

import com.evvalor.androideye.Caches;
import com.evvalor.androideye.store.StoreItem;
import com.evvalor.utilities.MathUtils;

/**
 * Used for tracking the state of a series of async tasks towards the eventual download and
 * processing of premium content.
 */
public class ProgressTracker
{
    public final StoreItem item;
    private int stepIndex;
    private final float[] weights;
    private float progress;
    private float completedWeight;
    
    /**
     * The weights give each step's share of the total, for example 0.05, 0.8 and 0.15.
     */
    public ProgressTracker(StoreItem item, float... weights)
    {
        if (MathUtils.sum(weights) != 1.0f)
        {
            throw new IllegalArgumentException("Task weights must sum to 1");
        }
        this.item = item;
        this.weights = weights;
        this.stepIndex = 0;
        Caches.cloudContent.registerTask(item, this);
    }
    
    protected void setProgress(float progress)
    {
        this.progress = progress;
        Caches.cloudContent.registerTask(item, this);
    }
    
    protected void advanceStep()
    {
        // The guard stops extra advanceStep calls after the last step from indexing past the
        // array.
        if (stepIndex < weights.length)
        {
            completedWeight += weights[stepIndex++];
            progress = 0f;
        }
        Caches.cloudContent.registerTask(item, this);
        if (stepIndex == weights.length)
        {
            Caches.cloudContent.unregisterTask(item);
        }
    }
    
    protected void fail(Throwable t)
    {
        Caches.cloudContent.failTask(item, t);
    }
    
    public float getTotalProgress()
    {
        // Example with weights 0.05, 0.8 and 0.15, after one advance and with the download half
        // done: 0.05 + 0.8 × 0.5 = 0.45.
        return (completedWeight + currentStepProgress());
    }
    
    private float currentStepProgress()
    {
        if (stepIndex < weights.length)
        {
            return weights[stepIndex] * progress;
        }
        else
        {
            // Past the last step only completedWeight counts.
            return 0f;
        }
    }
}
