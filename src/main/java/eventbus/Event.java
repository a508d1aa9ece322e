package eventbus;

/** Base of the events posted on EventBus. */
public class Event {
}
