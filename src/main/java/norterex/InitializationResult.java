/*
 * A result that applies itself and reports through an error handler.
 */
package norterex;

public interface InitializationResult {
    void apply(ErrorHandler errorHandler);
}
