package norterex;

/** Two values, as Pair; the name the commit and status code use. */
public record UpdateFileSet<A, B>(A first, B second) {
    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
