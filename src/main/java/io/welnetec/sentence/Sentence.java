package io.welnetec.sentence;

/**
 * Builds a message such as <code>The argument storedProcedure ("a;b") contains illegal characters.</code>
 */
public final class Sentence {

  private final StringBuilder text;

  /**
   * The builder is changed in place by add, so each Sentence makes one message.
   */
  private Sentence(final String subject) {
    text = new StringBuilder(subject);
  }

  /**
   * Starts a sentence about one named thing.
   *
   * @param noun what the thing is
   * @param name the name of the thing
   *
   * @return the sentence
   */
  public static Sentence the(final Nouns noun, final String name) {
    return new Sentence("The " + noun + " " + name);
  }

  /**
   * Starts a sentence about one named thing and its value.
   *
   * @param noun  what the thing is
   * @param name  the name of the thing
   * @param value the value of the thing, quoted when it is a string
   *
   * @return the sentence
   */
  public static Sentence the(final Nouns noun, final String name, final Object value) {
    // ("storedProcedure", "a;b") gives The argument storedProcedure ("a;b"); the value 0 gives (0)
    // and null gives (null).
    return new Sentence("The " + noun + " " + name + " (" + (value instanceof String ? "\"" + value + "\"" : value) + ")");
  }

  /**
   * Starts a sentence about several named things.
   *
   * @param noun  what the things are
   * @param names the names of the things
   *
   * @return the sentence
   */
  public static Sentence allThe(final Nouns noun, final String[] names) {
    // Names {"DATABASE_HOST", "GCP_CLOUD_SQL_CONNECTION"} give "All the variables DATABASE_HOST,
    // GCP_CLOUD_SQL_CONNECTION".
    return new Sentence("All the " + noun + " " + String.join(", ", names));
  }

  /**
   * Says that the subject, of several things, is not as the superlative says.
   *
   * @param superlative what the subjects are not
   *
   * @return the sentence
   */
  public Sentence areNot(final Superlatives superlative) {
    return add(" are not ", superlative);
  }

  /**
   * Says that the subject contains what the superlative says.
   *
   * @param superlative what the subject contains
   *
   * @return the sentence
   */
  public Sentence contains(final Superlatives superlative) {
    return add(" contains ", superlative);
  }

  /**
   * Says that the subject is as the superlative says.
   *
   * @param superlative what the subject is
   *
   * @return the sentence
   */
  public Sentence is(final Superlatives superlative) {
    return add(" is ", superlative);
  }

  /**
   * Says that the subject is not as the superlative says.
   *
   * @param superlative what the subject is not
   *
   * @return the sentence
   */
  public Sentence isNot(final Superlatives superlative) {
    return add(" is not ", superlative);
  }

  /**
   * Ends the sentence.
   *
   * @return the sentence with a period
   */
  public String period() {
    return text + ".";
  }

  /**
   * Each verb carries its own spaces; this returns the same Sentence to allow chaining.
   */
  private Sentence add(final String verb, final Superlatives superlative) {
    text.append(verb).append(superlative);
    return this;
  }
}
