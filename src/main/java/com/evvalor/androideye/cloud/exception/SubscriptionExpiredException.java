package com.evvalor.androideye.cloud.exception;

import java.io.IOException;

/**
 * Indicates that the user's subscription has expired.
 */
public class SubscriptionExpiredException extends IOException
{
}
