package com.evvalor.androideye.cloud.exception;

import java.io.IOException;

/**
 * Indicates that there is not enough storage space left.
 */
public class InsufficientStorageException extends IOException
{
  public InsufficientStorageException()
  {
  }

  /**
   * Keeps the original failure as the cause; the no-argument form carries none.
   */
  public InsufficientStorageException(Throwable e)
  {
    super(e);
  }
}
