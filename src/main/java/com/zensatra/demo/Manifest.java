/*
 * Holds the names of the app's custom receive and send permissions as string constants.
 */
package com.zensatra.demo;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_PERMISSION = "com.zensatra.mhxyyhbb.gdt.qq.RECEIVE_PERMISSION";
    public static final String SEND_PERMISSION = "com.zensatra.mhxyyhbb.gdt.qq.SEND_PERMISSION";
  }
}
