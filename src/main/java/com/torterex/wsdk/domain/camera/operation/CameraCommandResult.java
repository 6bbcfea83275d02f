package com.torterex.wsdk.domain.camera.operation;

/**
 * Container for carrying command results including success/error information
 *
 */
public class CameraCommandResult<T>
{
    /**
     * Shared failure with null data and an empty error message. All fields are final, so one
     * instance can be returned from anywhere.
     */
    public static final CameraCommandResult FAIL = new CameraCommandResult<>(false);

    private final boolean mSuccess;
    private final T mData;
    private final String mErrorMessage;

    /**
     * Create a new CameraCommandResult for a failed command
     *
     * @param errorMessage The reason the command failed.
     */
    public CameraCommandResult(String errorMessage)
    {
        // Unlike the other constructors, this keeps the message exactly as passed, null included,
        // and always marks the result as failed with no data.
        mErrorMessage = errorMessage;
        mSuccess = false;
        mData = null;
    }

    /**
     * Create a new CameraCommandResult with no data
     *
     * @param success True if the command was successful and false otherwise.
     */
    public CameraCommandResult(boolean success)
    {
        this(success, null);
    }

    /**
     * Create a new CameraCommandResult
     *
     * @param success True if the command was successful and false otherwise.
     * @param data    Any data returned from the command.
     */
    public CameraCommandResult(boolean success, T data)
    {
        // An empty string rather than null, so these constructors never leave getErrorMessage
        // null.
        this(success, data, "");
    }

    /**
     * Create a new CameraCommandResult
     *
     * @param success      True if the command was successful and false otherwise.
     * @param data         Any data returned from the command.
     * @param errorMessage An optional error message.
     */
    public CameraCommandResult(boolean success, T data, String errorMessage)
    {
        mSuccess = success;
        mData = data;
        mErrorMessage = errorMessage;
    }

    public boolean isSuccess()
    {
        return mSuccess;
    }

    public T getData()
    {
        return mData;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
