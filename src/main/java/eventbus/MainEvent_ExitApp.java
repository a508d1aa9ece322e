/*
 * Carries no fields; only its type tells it apart from other events.
 */
package eventbus;

public class MainEvent_ExitApp extends Event {
}
