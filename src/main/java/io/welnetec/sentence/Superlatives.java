package io.welnetec.sentence;

/**
 * What a {@link Sentence} says of its subject.
 */
public enum Superlatives {
  ALREADY_ASSIGNED("already assigned"),
  AUTO_COMMIT("in auto-commit mode"),
  CLOSED("closed"),
  ILLEGAL_CHARACTERS("illegal characters"),
  NULL("null"),
  READ_ONLY("read-only"),
  TOO_MANY_ELEMENTS("too many elements"),
  VALID("valid"),
  WARNINGS("warnings");

  private final String words;

  Superlatives(final String words) {
    this.words = words;
  }

  /**
   * Gets the words of the superlative.
   *
   * @return the words
   */
  @Override
  public String toString() {
    // These words go straight into messages that tests compare, such as "contains illegal
    // characters".
    return words;
  }
}
