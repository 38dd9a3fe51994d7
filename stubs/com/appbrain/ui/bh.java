// Stand-in for a piece of an ad SDK, not the real one: server-set settings; with no server there are none, so defaults apply.
package com.appbrain.ui;

import java.util.HashMap;
import java.util.Map;

final class bh {
  static final class a {
    static final bh a = new bh();
  }

  private final Map<String, String> values = new HashMap<String, String>();

  bh c() {
    return this;
  }

  String a(String key, String fallback) {
    String value = values.get(key);
    return value != null ? value : fallback;
  }

  static int a(String key, int fallback) {
    try {
      return Integer.parseInt(a.a.a(key, String.valueOf(fallback)));
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
