// Stand-in for a piece of an ad SDK, not the real one: server addresses, placeholders under the
// reserved .invalid domain (the stand-in has no server).
package com.appbrain.ui;

final class k {
  static final String d = "https://offerwall.invalid/offerwall/"; // offerwall page
  static final String e = "https://offerwall.invalid/offerwall-noplay/"; // same, no Play Store
  static final String f = "https://api.invalid/"; // API server
}
