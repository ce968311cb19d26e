/*
 * Exposes one permission name as a constant nested inside a holder class.
 */
package com.cyrotor.installationparabole;

public final class Manifest {
   public static final class permission {
      /**
       * As a compile-time constant, referencing classes inline this value when compiled.
       */
      public static final String MAPS_RECEIVE=
        "com.example.astra.permission.MAPS_RECEIVE";
   }
}
