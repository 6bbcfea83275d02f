/*
 * Contract for a container format's file extension and MIME type.
 */
package com.torterex.media;

public interface ContainerFormat {
  String getExtension();

  String getMimeType();
}
