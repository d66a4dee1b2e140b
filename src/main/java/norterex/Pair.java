/*
 * A record of two values; getFirst and getSecond return the same as first and second.
 */
package norterex;

/** Two values. */
public record Pair<A, B>(A first, B second) {
    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
