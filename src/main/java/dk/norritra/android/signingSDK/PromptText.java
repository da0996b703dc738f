/*
 * Immutable holder of the four strings that sign puts on the BiometricPrompt: title, subtitle,
 * description and the negative-button label.
 */
package dk.norritra.android.signingSDK;

/**
 * Texts of the biometric prompt that HwBackedKeyManager shows before a key is used.
 */
public class PromptText {

    private final String title;
    private final String subtitle;
    private final String description;
    /**
     * Labels the negative button; pressing it hands a BiometricException to onError.
     */
    private final String cancelText;

    public PromptText(String title, String subtitle, String description, String cancelText) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.cancelText = cancelText;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getCancelText() {
        return cancelText;
    }
}
