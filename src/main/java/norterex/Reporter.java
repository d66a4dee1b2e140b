package norterex;

/** The view that a blame's model belongs to and reports to; the blame view implements it. */
public interface Reporter {
}
