package norterex;

/** ListUtil under the name the bisect code uses. */
final class Lists {
    private Lists() {
    }

    static java.util.List<?> concat(java.util.List<?>[] lists) {
        return ListUtil.concat(lists);
    }
}
