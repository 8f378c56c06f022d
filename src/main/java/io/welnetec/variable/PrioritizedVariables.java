package io.welnetec.variable;

import io.welnetec.validator.Nouns;
import io.welnetec.validator.StringValidator;

/**
 * Looks a setting up by the name of its constant: a JVM system property first, then an environment variable.
 */
public final class PrioritizedVariables {

  /**
   * Created eagerly; it holds no state.
   */
  private static final PrioritizedVariables INSTANCE = new PrioritizedVariables();

  private PrioritizedVariables() {
  }

  /**
   * Gets the shared instance.
   *
   * @return the instance
   */
  public static PrioritizedVariables getInstance() {
    return INSTANCE;
  }

  /**
   * Tells whether the variable is set.
   *
   * @param variable the variable
   *
   * @return true when a system property or an environment variable holds it
   */
  public boolean exists(final Enum<?> variable) {
    return find(variable) != null;
  }

  /**
   * Gets the variable as an int.
   *
   * @param variable the variable
   *
   * @return the value
   *
   * @throws IllegalStateException when the variable is set nowhere
   */
  public int getInt(final Enum<?> variable) {
    // A value that is not an integer, such as "abc" or " 5", throws NumberFormatException.
    return Integer.parseInt(getString(variable));
  }

  /**
   * Gets the variable as a string.
   *
   * @param variable the variable
   *
   * @return the value
   *
   * @throws IllegalStateException when the variable is set nowhere, or blank
   */
  public String getString(final Enum<?> variable) {
    final String value = find(variable);
    // Fails with IllegalStateException, because the noun is VARIABLE. A blank value also fails,
    // even though exists reports it as set.
    StringValidator.the(Nouns.VARIABLE, variable.name(), value).validate();
    return value;
  }

  private String find(final Enum<?> variable) {
    // A system property such as -DDATABASE_PORT=1 wins over the environment; the enum constant's
    // name must match the setting exactly.
    final String value = System.getProperty(variable.name());
    return value != null ? value : System.getenv(variable.name());
  }
}
