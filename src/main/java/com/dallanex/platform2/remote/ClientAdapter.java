/*
 * Contract for sending map-shaped data to a named target as a one-way request, a notification, or
 * a request that returns a reply map, each also with an extra string; every method may throw
 * IOException.
 */
package com.dallanex.platform2.remote;

import java.io.IOException;
import java.util.Map;

public abstract interface ClientAdapter
{
  public abstract void sendRequest(Map data, String target)
    throws IOException;

  public abstract void sendNotify(Map data, String target)
    throws IOException;

  public abstract Map request(Map data, String target)
    throws IOException;

  public abstract void sendRequest(Map data, String target, String extra)
    throws IOException;

  public abstract void sendNotify(Map data, String target, String extra)
    throws IOException;

  public abstract Map request(Map data, String target, String extra)
    throws IOException;
}
