package norterex;

import org.jetbrains.annotations.NotNull;

/** The splash progress from "from" to "total" (of total) handed to a task; its end closes the splash. */
public final class SubProgress {
    private final SplashProgress splash;
    private final int from;
    private final int total;

    private SubProgress(SplashProgress splash, int from, int total) {
        this.splash = splash;
        this.from = from;
        this.total = total;
    }

    /** @param done how far the task already is, of total */
    @NotNull
    public static SubProgress create(@NotNull SplashProgress splash, int done, int from, int total) {
        final SubProgress progress = new SubProgress(splash, from, total);
        progress.setProgress(done, total);
        return progress;
    }

    public void setProgress(int done, int of) {
        splash.setProgress(from + (total - from) * done / Math.max(of, 1), total);
    }
}
