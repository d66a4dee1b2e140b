package norterex;

/** The kind of a confirmation dialog; only questions are asked. */
public enum DialogType {
    QUESTION
}
