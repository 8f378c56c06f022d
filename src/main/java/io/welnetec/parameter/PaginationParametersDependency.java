package io.welnetec.parameter;

/**
 * Implemented by a statement that takes the pagination parameters.
 */
public interface PaginationParametersDependency {
  /**
   * Gets the pagination parameters.
   *
   * @return the pagination parameters
   */
  Parameters getPaginationParameters();
}
