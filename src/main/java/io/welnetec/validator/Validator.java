package io.welnetec.validator;

import io.welnetec.sentence.Sentence;
import io.welnetec.sentence.Superlatives;

/**
 * Base of the validators: holds the named value and throws the exception that its noun calls for.
 *
 * @param <T> the type of the value
 */
abstract class Validator<T> {

  private final Nouns noun;

  private final String name;

  /**
   * Package-private so that the subclasses can test the value.
   */
  final T value;

  Validator(final Nouns noun, final String name, final T value) {
    this.noun = noun;
    this.name = name;
    this.value = value;
  }

  /**
   * Throws when the value fails validation.
   */
  public abstract void validate();

  final void failIfNull() {
    if (value == null) {
      // A null value has nothing to quote, so the message leaves the value out.
      throw failure(Sentence.the(sentenceNoun(), name).is(Superlatives.NULL).period());
    }
  }

  final void failIf(final boolean invalid) {
    if (invalid) {
      throw failure(Sentence.the(sentenceNoun(), name, value).isNot(Superlatives.VALID).period());
    }
  }

  private RuntimeException failure(final String message) {
    // Only ARGUMENT gives IllegalArgumentException; PROPERTY and VARIABLE give
    // IllegalStateException.
    return noun == Nouns.ARGUMENT ? new IllegalArgumentException(message) : new IllegalStateException(message);
  }

  private io.welnetec.sentence.Nouns sentenceNoun() {
    // valueOf throws IllegalArgumentException for a name that the sentence enum lacks.
    return io.welnetec.sentence.Nouns.valueOf(noun.name());
  }
}
