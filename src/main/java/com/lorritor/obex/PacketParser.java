/*
 * Declares a single method, parse2, taking two flags and bytes.
 */
package com.lorritor.obex;

public interface PacketParser {
  int parse2(boolean value, boolean slot, byte[] forbidden);
}
