/*
 * Builds a modal SWT dialog with three radio choices, a confirmation check box for non-commercial
 * use, and OK and Cancel buttons. OK works out a problem string from the selection: null means the
 * choice is saved and in force, so the dialog closes as accepted; otherwise the top label shows
 * the problem. Choices go through choose, which writes the licence settings, saves the settings
 * store and asks the state provider for the resulting state. A licence file must pass the verifier
 * before it is chosen, and Cancel leaves the dialog unaccepted.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.sc.application.ApplicationPaths;
import norterex.LicenseSettings;
import norterex.LicenseState;
import norterex.LicenseStateProvider;
import norterex.LicenseTexts;
import norterex.LicenseVerifier;
import norterex.ProductInfo;
import norterex.TaskExecutor;
import norterex.Ui;
import norterex.VersionInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks how the program is used: non-commercial use (confirmed), the 30-day evaluation for
 * commercial use, or a registered licence file. The choice is saved, so the next start does not
 * ask while it stays in force; a licence file counts only if it verifies.
 */
final class LicenseDialog
{
    private final LicenseStateProvider licenseManager;
    private final AppSettings appSettings;
    private final SettingsStore settingsStore;
    private final LicenseVerifier verifier;
    private final LicenseState state;

    LicenseDialog(NorteRexMain owner, @NotNull LicenseStateProvider licenseManager, UsageStatistics statistics,
        boolean[] downloadNeeded, boolean firstOrValidVersion, ApplicationPaths paths, @NotNull AppSettings appSettings,
        @NotNull SettingsStore settingsStore, TaskExecutor executor, VersionInfo version,
        @NotNull LicenseVerifier verifier, @NotNull LicenseState state)
    {
        this.licenseManager = licenseManager;
        this.appSettings = appSettings;
        this.settingsStore = settingsStore;
        this.verifier = verifier;
        this.state = state;
    }

    /** Blocks the calling thread until a licence in force was chosen (true) or the user cancelled. */
    boolean open()
    {
        // Shells may be created only on the UI thread, so run is handed to it instead of being
        // called directly.
        return Ui.syncCall(this::run, false);
    }

    private boolean run()
    {
        final Display display = Ui.getDisplay();
        final Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(ProductInfo.getName() + ": " + LicenseTexts.getLicenseTypeLabel());
        shell.setLayout(new GridLayout());
        final LicenseTexts texts = LicenseTexts.INSTANCE;
        // The top label first describes the start-up state and is later reused to show each
        // problem found by OK.
        final Label message = add(new Label(shell, SWT.WRAP), 0, describe(state));
        final Button nonCommercial = add(new Button(shell, SWT.RADIO), 0, texts.getNonCommercialText());
        // An indent of 20 places the confirmation box and the explanatory labels under their radio
        // buttons.
        final Button confirm = add(new Button(shell, SWT.CHECK), 20, texts.getNonCommercialConfirmText());
        final Button evaluation = add(new Button(shell, SWT.RADIO), 0, texts.getFreeEvaluationText());
        add(new Label(shell, SWT.WRAP), 20, texts.getTrialText());
        final Button registered = add(new Button(shell, SWT.RADIO), 0, texts.getRegisteredText());
        add(new Label(shell, SWT.WRAP), 20, texts.getPurchasedText());

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        buttons.setLayout(new GridLayout(2, true));
        final Button ok = add(new Button(buttons, SWT.PUSH), 0, "OK");
        final Button cancel = add(new Button(buttons, SWT.PUSH), 0, "Cancel");
        shell.setDefaultButton(ok);

        // An array, because the listener lambda cannot assign a local variable; it is read after
        // the modal dialog ends.
        final boolean[] accepted = {false};
        ok.addListener(SWT.Selection, e ->
        {
            // Order matters: an unconfirmed non-commercial choice is refused before choose runs,
            // so nothing is saved. With no radio selected, the last fallback message is used. For
            // example, selecting evaluation calls choose(EVALUATION), and a null result closes the
            // dialog.
            final String problem = nonCommercial.getSelection() && !confirm.getSelection()
                ? "Please confirm the non-commercial use."
                : nonCommercial.getSelection() ? choose(LicenseSettings.Choice.NON_COMMERCIAL)
                : evaluation.getSelection() ? choose(LicenseSettings.Choice.EVALUATION)
                : registered.getSelection() ? installLicense(shell)
                : "Please choose how you use " + ProductInfo.getName() + ".";
            if (problem == null)
            {
                accepted[0] = true;
                shell.close();
            }
            else
            {
                message.setText(problem);
                // Re-packed because the new message may wrap to more lines than the old one.
                shell.pack();
            }
        });
        cancel.addListener(SWT.Selection, e -> shell.close());

        shell.pack();
        Ui.openModal(shell);
        // True only if OK found no problem; Cancel or closing the window leaves it false.
        return accepted[0];
    }

    /** Saves the choice; returns why it is not in force, or null. */
    @Nullable
    private String choose(@NotNull LicenseSettings.Choice choice)
    {
        final LicenseSettings settings = appSettings.getLicenseSettings();
        // The choice is saved before the state is checked, so it stays written even when it is not
        // in force, as with an expired evaluation.
        settings.choose(choice);
        settingsStore.save(true);
        final LicenseState now = licenseManager.getState(settings, true);
        // A valid state yields null, which closes the dialog; any invalid state returns its
        // description as the message.
        return now.isInvalid() ? describe(now) : null;
    }

    @Nullable
    private String installLicense(@NotNull Shell shell)
    {
        final FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText("Select your licence file");
        final String path = dialog.open();
        // Null means the file dialog was cancelled, so the licence dialog stays open.
        if (path == null)
        {
            return "Please select your licence file.";
        }
        try
        {
            // The verifier returns a refusal text or null; only a verified file leads to saving
            // the REGISTERED choice.
            final String refusal = verifier.verify(Files.readAllBytes(Path.of(path)), true);
            return refusal != null ? refusal : choose(LicenseSettings.Choice.REGISTERED);
        }
        catch (IOException ex)
        {
            // A read failure becomes a message in the dialog instead of an exception thrown out of
            // the listener.
            return "Could not read " + path + ": " + ex.getMessage();
        }
    }

    @NotNull
    private static String describe(@NotNull LicenseState state)
    {
        // VALID maps to an empty message, and every state without its own case asks the user to
        // choose.
        return switch (state)
        {
            case EVALUATION_EXPIRED -> "The " + LicenseSettings.EVALUATION_DAYS + "-day evaluation period has ended.";
            case UNVERIFIED -> "The licence file could not be verified.";
            case VALID -> "";
            default -> "Please choose how you use " + ProductInfo.getName() + ".";
        };
    }

    @NotNull
    private static <T extends Control> T add(@NotNull T control, int indent, @NotNull String text)
    {
        final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.horizontalIndent = indent;
        // Labels get a width hint of 480 so that SWT.WRAP can break their text; without a hint, a
        // wrapping label is laid out on one line.
        data.widthHint = control instanceof Label ? 480 : SWT.DEFAULT;
        control.setLayoutData(data);
        if (control instanceof Button button)
        {
            button.setText(text);
        }
        else
        {
            ((Label) control).setText(text);
        }
        return control;
    }
}
