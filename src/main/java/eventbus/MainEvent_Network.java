package eventbus;

/** Network became available (true) or was lost (false). */
public class MainEvent_Network extends Event {
    private final boolean value;

    public MainEvent_Network(boolean value) {
        this.value = value;
    }

    public boolean getValue() { return value; }
}
