package norterex;

/** The texts of the licence dialog's choices. */
public interface LicenseTextSource {
    String getFreeEvaluationText();

    String getTrialText();

    String getRegisteredText();

    String getPurchasedText();

    String getNonCommercialText();

    String getNonCommercialConfirmText();
}
