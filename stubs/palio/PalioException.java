// Stand-in for the host platform's API (package palio): the platform's checked exception.
package palio;

public class PalioException extends Exception {
}
