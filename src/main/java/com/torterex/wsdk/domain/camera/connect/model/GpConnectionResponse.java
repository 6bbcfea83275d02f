/*
 * Reports the end of a connection request back to its caller and pairs the outcome with the
 * originating GpConnectionRequest. One constructor records a success or a failure without a
 * camera. The other marks success with CONNECTED status and holds the connected camera.
 */
package com.torterex.wsdk.domain.camera.connect.model;

import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.discover.GpConnectionStateEnum;

public class GpConnectionResponse {

    private final boolean mSuccess;
    private final int mStatus;
    private final String mErrorMessage;
    private final GoProCamera mCamera;
    private final GpConnectionRequest mRequest;

    public GpConnectionResponse(boolean success, int status, String errorMessage, GpConnectionRequest request)
    {
        mSuccess = success;
        mStatus = status;
        mErrorMessage = errorMessage;
        // This path never carries a camera, even when success is true.
        mCamera = null;
        mRequest = request;
    }

    public GpConnectionResponse(GoProCamera camera, GpConnectionRequest request)
    {
        mCamera = camera;
        mStatus = GpConnectionStateEnum.CONNECTED;
        // A successful response has a null error message, not an empty one.
        mErrorMessage = null;
        mSuccess = true;
        mRequest = request;
    }

    public GpConnectionRequest getRequest()
    {
        return mRequest;
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    public GoProCamera getCamera()
    {
        return mCamera;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
