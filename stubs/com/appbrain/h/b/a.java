// Stand-in for a piece of an ad SDK, not the real one: client details added to requests. The
// stand-in gathers none.
package com.appbrain.h.b;

public final class a implements java.io.Serializable {
}
