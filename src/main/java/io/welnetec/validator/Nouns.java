package io.welnetec.validator;

/**
 * What a validated value is: a failing argument throws IllegalArgumentException, a failing property or variable
 * IllegalStateException.
 */
public enum Nouns {
  /**
   * Each name must also exist in io.welnetec.sentence.Nouns, because Validator maps them with
   * valueOf.
   */
  ARGUMENT,
  PROPERTY,
  VARIABLE
}
