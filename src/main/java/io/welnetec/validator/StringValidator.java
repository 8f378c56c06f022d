package io.welnetec.validator;

/**
 * Fails on a null or blank value.
 */
public final class StringValidator extends Validator<String> {

  private StringValidator(final Nouns noun, final String name, final String value) {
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
  public static StringValidator the(final Nouns noun, final String name, final String value) {
    return new StringValidator(noun, name, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() {
    // The null check comes first, because isBlank on null would throw NullPointerException.
    failIfNull();
    // A value of "  " fails with "The argument item.name ("  ") is not valid."
    failIf(value.isBlank());
  }
}
