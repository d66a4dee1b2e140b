package norterex;

/** {@link UiErrorHandler} under the name the updater and the actions use ({@code handler::handle}). */
public interface ErrorHandler extends UiErrorHandler {
}
