/*
 * Declares one constant holding a custom permission name scoped to this app's package.
 */
package com.jx885.coach;

public final class Manifest {
  public static final class permission {
    public static final String coach="getui.permission.GetuiService.com.jx885.coach";
  }
}
