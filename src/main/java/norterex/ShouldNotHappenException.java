package norterex;

/** A state the code rules out was reached. */
public class ShouldNotHappenException extends RuntimeException {
}
