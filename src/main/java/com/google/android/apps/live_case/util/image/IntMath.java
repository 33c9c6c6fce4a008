package com.google.android.apps.live_case.util.image;

public class IntMath {

  /** Divides p by q, rounding the quotient away from zero. */
  public static int ceilDiv(int p, int q) {
    // Signs are combined before dividing magnitudes, e.g. (7,2) gives 8/2 = 4 and (-7,2) gives -4.
    // A q of 0 throws ArithmeticException.
    return (p > 0 ? 1 : -1) * (q > 0 ? 1 : -1)
        * (Math.abs(p) + Math.abs(q) - 1) / Math.abs(q);
  }
}
