package io.welnetec.error;

/**
 * Thrown when no item of a class is found.
 */
public class NotFoundException extends RuntimeException {

  /**
   * Instantiates the exception for the class of the missing item.
   *
   * @param type the class of the item
   */
  public NotFoundException(final Class<?> type) {
    // For Item the message is "No example.Example$Item was found."
    super("No " + type.getName() + " was found.");
  }
}
