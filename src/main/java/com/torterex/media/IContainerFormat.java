/*
 * The same two accessors as ContainerFormat: file extension and MIME type.
 */
package com.torterex.media;

public interface IContainerFormat {
  String getExtension();

  String getMimeType();
}
