package com.android.billingclient.api;

/**
 * Immutable pair of a payload and the index it was created with.
 */
final class NnavJ_2 {
  private final hBb_2 mPEc;
  private final int ORE;

  NnavJ_2(hBb_2 payload, int index) {
    this.mPEc = payload;
    this.ORE = index;
  }

  final int ORE() {
    return ORE;
  }

  final hBb_2 mPEc() {
    return mPEc;
  }
}
