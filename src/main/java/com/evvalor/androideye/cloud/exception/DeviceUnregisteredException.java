package com.evvalor.androideye.cloud.exception;

import java.io.IOException;

/**
 * Indicates that the device is not registered.
 */
public class DeviceUnregisteredException extends IOException
{
  /**
   * The underlying failure is kept as the cause, so handlers catching IOException can still
   * inspect it.
   */
  public DeviceUnregisteredException(Throwable e)
  {
    super(e);
  }
}
