package com.google.a.d;

import com.google.a.b.a.g;
import com.google.a.b.r;

final class b extends r {
  @Override
  public void a(a tokenReader) {
    // Instances of g are handed to o(); any other reader has its field i rewritten in place
    // instead.
    if (tokenReader instanceof g) {
      ((g)tokenReader).o();
    } else {
      int i = tokenReader.i;
      // A zero i is first replaced by the result of access$200. Only 13, 12 and 14 are accepted,
      // becoming 9, 8 and 10; anything else throws.
      if (i == 0) {
        i = a.access$200(tokenReader);
      }
      if (i == 13) {
        tokenReader.i = 9;
        return;
      }
      if (i == 12) {
        tokenReader.i = 8;
        return;
      }
      if (i == 14) {
        tokenReader.i = 10;
        return;
      }
      throw new IllegalStateException("Expected a name but was " + tokenReader.f() + "  at line " + tokenReader.v() + " column " + tokenReader.w() + " path " + tokenReader.q());
    }
  }
}
