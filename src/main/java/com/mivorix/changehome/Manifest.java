/*
 * Holds one permission name as a string constant, nested under a permission class so code can
 * refer to it by field.
 */
package com.mivorix.changehome;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.mivorix.changehome.permission.JPUSH_MESSAGE";
  }
}
