package io.welnetec.sentence;

import java.util.Locale;

/**
 * What a {@link Sentence} is about.
 */
public enum Nouns {
  ARGUMENT,
  OBJECT,
  PROPERTY,
  VARIABLE,
  VARIABLES;

  /**
   * Gets the word of the noun.
   *
   * @return the noun in lower case
   */
  @Override
  public String toString() {
    // Locale.ROOT keeps "argument" and "variable" the same under a Turkish default locale.
    return name().toLowerCase(Locale.ROOT);
  }
}
