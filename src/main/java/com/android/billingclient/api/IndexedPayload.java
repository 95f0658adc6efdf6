package com.android.billingclient.api;

/**
 * Immutable pair of a payload and the index it was created with.
 */
final class IndexedPayload {
  private final hBb_2 mPEc;
  private final int ORE;

  IndexedPayload(hBb_2 payload, int index) {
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
