// Stand-in for a piece of an ad SDK, not the real one: its string table. The stand-in holds no
// texts and decodes nothing, so every entry is empty.
package com.appbrain.ui;

final class q {
  static String a(int id, String language) {
    return "";
  }
}
