package io.welnetec.parameter;

/**
 * Parameters that a caller hands to a statement.
 */
public interface Parameters {
  /**
   * Throws when the parameters are not valid; statements call it before a connection is taken.
   */
  void validate();
}
