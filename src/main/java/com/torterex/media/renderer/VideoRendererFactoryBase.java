/*
 * Package-private base holding the Context and event Handler that each video renderer factory
 * passes on to the renderers it builds.
 */
package com.torterex.media.renderer;

import android.content.Context;
import android.os.Handler;

import com.torterex.media.player.contract.IVideoRendererFactory;

abstract class VideoRendererFactoryBase implements IVideoRendererFactory {

    protected final Context mContext;
    protected final Handler mEventHandler;

    VideoRendererFactoryBase(Context context, Handler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
    }
}
