/*
 * Singleton source of license-related strings. Each method passes an English and a Chinese form to
 * Localizer.localize. ProductInfo.getName() is inserted at each call, so the strings follow the
 * current product name.
 */
package norterex;

public final class LicenseTexts implements LicenseTextSource {

    /**
     * The private constructor makes this the only instance.
     */
    public static final LicenseTexts INSTANCE = new LicenseTexts();

    private LicenseTexts() {
    }

    @Override
    public String getFreeEvaluationText() {
        return Localizer.localize("Free " + ProductInfo.getName() + " evaluation for commercial use", "免费的" + ProductInfo.getName() + "评估用于商业用途");
    }

    @Override
    public String getTrialText() {
        // The trial length is fixed text in both languages and is not computed here.
        return Localizer.localize("You may try " + ProductInfo.getName() + " free of charge for 30 days.", "您可以免费试用" + ProductInfo.getName() + " 30天。");
    }

    @Override
    public String getRegisteredText() {
        return Localizer.localize("Registered user, commercial use (all features, support)", "注册用户，商业用途（所有功能，邮件技术支持）");
    }

    @Override
    public String getPurchasedText() {
        return Localizer.localize("You have purchased a " + ProductInfo.getName() + " license and are eligible to use " + ProductInfo.getName() + " for both commercial and non-commercial purposes.", "您已购买" + ProductInfo.getName() + "许可证，并且有资格将" + ProductInfo.getName() + "用于商业和非商业用途。");
    }

    @Override
    public String getNonCommercialText() {
        return Localizer.localize("Non-commercial use only (most features, no support)", "仅限非商业用途（大多数功能，无邮件技术支持）");
    }

    @Override
    public String getNonCommercialConfirmText() {
        return Localizer.localize("You confirm that you will use " + ProductInfo.getName() + " solely for non-commercial purposes.", "您确认仅将" + ProductInfo.getName() + "用于非商业目的。\n");
    }

    /**
     * Static and outside the LicenseTextSource methods, so callers reach it without the instance.
     */
    public static String getLicenseTypeLabel() {
        return Localizer.localize("License Type", "许可证类型");
    }
}
