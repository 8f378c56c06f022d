package io.welnetec.validator;

/**
 * Fails on a null value.
 */
public final class ObjectValidator extends Validator<Object> {

  private ObjectValidator(final Nouns noun, final String name, final Object value) {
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
  public static ObjectValidator the(final Nouns noun, final String name, final Object value) {
    return new ObjectValidator(noun, name, value);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void validate() {
    // Only null fails, with a message that has no value, such as "The argument id is null."
    failIfNull();
  }
}
