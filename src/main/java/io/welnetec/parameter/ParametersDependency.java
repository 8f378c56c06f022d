package io.welnetec.parameter;

/**
 * Implemented by a statement that takes the selection parameters.
 */
public interface ParametersDependency {
  /**
   * Gets the selection parameters.
   *
   * @return the selection parameters
   */
  Parameters getParameters();
}
