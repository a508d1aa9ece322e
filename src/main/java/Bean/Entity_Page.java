package Bean;

/** A page of a list reply: {items}. */
public class Entity_Page<T> {
    private T[] items;

    public T[] getItems() { return items; }
}
