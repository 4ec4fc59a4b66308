/*
 * An OBEX client whose body payload is always zero bytes.
 */
package com.lorritor.obex;

public class NoBodyRequest extends ObexClient {
  @Override
  public byte[] buildPayload() {
    return new byte[]{};
  }
}
