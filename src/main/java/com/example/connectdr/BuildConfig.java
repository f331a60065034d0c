package com.example.connectdr;

/**
 * Build constants of the recorder-link library module (driversupport).
 */
public final class BuildConfig {
  /** Product class written into the first frames, until the recorder's own frames set it (DenbunConst.ClassType: 4 = ITTAI). */
  public static final byte[] PRODUCT_CLASS = { 0x04 };
}
