package norterex;

/** An action an ActionProvider makes; the menu entry that offers it runs it. */
public abstract class ProviderAction {
    /** Runs on the calling thread; a failure goes to errorHandler. */
    public abstract void run(ErrorHandler errorHandler);

    /** The entry runs the action off the UI thread (git or a server may take long), then the workflow. */
    public MenuAction toMenuAction(DisplayText text, Workflow workflow, ErrorHandler errorHandler) {
        return new MenuAction(text.text()) {
            @Override
            public void run() {
                Thread.startVirtualThread(() -> {
                    ProviderAction.this.run(errorHandler);
                    workflow.proceed();
                });
            }
        };
    }
}
