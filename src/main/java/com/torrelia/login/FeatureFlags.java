/*
 * Six nullable Boolean flags live in static fields and are reached through the single INSTANCE.
 * Each getter returns its field as it stands and each setter overwrites it with no check. Because
 * the state is static, a value set anywhere is seen by every later caller in the process.
 */
package com.torrelia.login;

/**
 * Process-wide flags held in static fields; each is null until its setter runs.
 */
public final class FeatureFlags {
   private static Boolean flagFive;
   private static Boolean flagOne;
   private static Boolean flagTwo;
   private static Boolean flagSix;
   private static Boolean flagThree;
   private static Boolean flagFour;
   /**
    * The constructor is private, so INSTANCE is the only instance. Its methods still read and
    * write class-level state.
    */
   public static final FeatureFlags INSTANCE = new FeatureFlags();

   private FeatureFlags() {
   }

   /**
    * This returns null until setFlagOne runs, so unboxing the result into a boolean would throw
    * NullPointerException.
    */
   public final Boolean getFlagOne() {
      return flagOne;
   }

   public final Boolean getFlagTwo() {
      return flagTwo;
   }

   public final Boolean getFlagThree() {
      return flagThree;
   }

   public final Boolean getFlagFour() {
      return flagFour;
   }

   public final Boolean getFlagFive() {
      return flagFive;
   }

   public final Boolean getFlagSix() {
      return flagSix;
   }

   public final void setFlagOne(Boolean value) {
      flagOne = value;
   }

   public final void setFlagTwo(Boolean value) {
      flagTwo = value;
   }

   public final void setFlagThree(Boolean value) {
      flagThree = value;
   }

   public final void setFlagFour(Boolean value) {
      flagFour = value;
   }

   public final void setFlagFive(Boolean value) {
      flagFive = value;
   }

   public final void setFlagSix(Boolean value) {
      flagSix = value;
   }
}
