package net.syratec;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * This permission name must match the application id.
     */
    public static final String C2D_MESSAGE="net.syratec.osbornwildcats.permission.C2D_MESSAGE";
  }
}
