package io.welnetec.validator;

/**
 * Fails on a value outside the minimum and maximum that are set.
 */
public final class IntegerValidator extends Validator<Integer> {

  /**
   * A null bound is not checked; with neither bound set, validate never fails.
   */
  private Integer minimum = null;

  private Integer maximum = null;

  /**
   * The int is boxed, so the value is never null.
   */
  private IntegerValidator(final Nouns noun, final String name, final int value) {
    super(noun, name, value);
  }

  /**
   * Starts the validation of a value.
   *
   * @param noun  what the value is
   * @param name  the name of the value
   * @param value the value
   *
   * @return the validator
   */
  public static IntegerValidator the(final Nouns noun, final String name, final int value) {
    return new IntegerValidator(noun, name, value);
  }

  /**
   * Sets the least value that passes.
   *
   * @param minimum the least value
   *
   * @return the validator
   */
  public IntegerValidator minimum(final int minimum) {
    this.minimum = minimum;
    return this;
  }

  /**
   * Sets the greatest value that passes.
   *
   * @param maximum the greatest value
   *
   * @return the validator
   */
  public IntegerValidator maximum(final int maximum) {
    this.maximum = maximum;
    return this;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() {
    // Bounds are inclusive: minimum(1) passes 1, and 0 fails with "The argument limit (0) is not
    // valid."
    failIf((minimum != null && value < minimum) || (maximum != null && value > maximum));
  }
}
