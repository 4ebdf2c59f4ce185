/*
 * Immutable pair of a language and a text with value equality over both fields; the no-argument
 * constructor gives two empty strings.
 */
package app.poi.data;

import kotlin.jvm.internal.Intrinsics;

/**
 * Translation
 */
public final class Translation {
  public final String language;
  public final String text;

  public Translation(String mLan, String mText) {
    language = mLan;
    text = mText;
  }

  public Translation() {
    this("", "");
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Translation)) {
      return false;
    }
    Translation o = (Translation) obj;
    String selftemp = this.language;
    String othertemp = o.language;
    if (!Intrinsics.areEqual(selftemp, othertemp)) {
      return false;
    }
    if (!Intrinsics.areEqual(this.text, o.text)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Calls hashCode on both fields, so both must be non-null here, while equals accepts nulls
    // through Intrinsics.areEqual.
    int result = this.language.hashCode() * 31 + this.text.hashCode();
    return result;
  }

  public final String toString() {
    return "Translation(mLan=" + this.language + ", mText=" + this.text + ')';
  }
}
