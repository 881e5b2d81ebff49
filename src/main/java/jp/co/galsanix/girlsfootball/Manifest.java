/*
 * Holds the app's C2D_MESSAGE permission name as one string constant for code lookups.
 */
package jp.co.galsanix.girlsfootball;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="jp.co.galsanix.girlsfootball.permission.C2D_MESSAGE";
  }
}
