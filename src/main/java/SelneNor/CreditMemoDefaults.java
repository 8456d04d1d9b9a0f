/*
 * Settings object that fixes two size parameters before initialize runs; clone builds a fresh
 * instance and copies the current settings into it with copyTo.
 */
package SelneNor;

public class CreditMemoDefaults extends SettingsBase {
     /**
     * Create a new CreditMemoDefaults object.
     */
    public CreditMemoDefaults() {
        digestBits = 384;
        rateBytes = 104;
        try { initialize(); }
        catch(Exception e) {}
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        CreditMemoDefaults liabilitySettings = new CreditMemoDefaults();
        copyTo(liabilitySettings);
        return liabilitySettings;
    }
}
