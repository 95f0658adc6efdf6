/*
 * Immutable pair tying an hBb_2 payload to an int index, both fixed once in the constructor.
 */
package com.android.billingclient.api;

final class IndexedPayload {
  private final hBb_2 payload;
  private final int index;

  IndexedPayload(hBb_2 payload, int index) {
    this.payload = payload;
    this.index = index;
  }

  final int index() {
    return index;
  }

  final hBb_2 payload() {
    return payload;
  }
}
