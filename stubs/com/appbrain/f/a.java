// Stand-in for a piece of an ad SDK, not the real one: a failed server call.
package com.appbrain.f;

public class a extends Exception {
}
