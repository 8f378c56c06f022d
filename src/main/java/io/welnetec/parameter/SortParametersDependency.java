package io.welnetec.parameter;

/**
 * Implemented by a statement that takes the sort parameters.
 */
public interface SortParametersDependency {
  /**
   * Gets the sort parameters.
   *
   * @return the sort parameters
   */
  Parameters getSortParameters();
}
