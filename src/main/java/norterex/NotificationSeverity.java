/*
 * The severity a Notification carries: INFO, WARNING or ERROR.
 */
package norterex;

public enum NotificationSeverity {
    INFO, WARNING, ERROR
}
