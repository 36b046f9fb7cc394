/*
 * Holds a merchant's key, name, email, salt and callback URL plus five optional feature flags, and
 * parcels them. writeToParcel writes the five strings and then the five flags with writeValue, and
 * the protected constructor reads them back in the same order. The flags use writeValue and
 * readValue instead of single bytes, so a flag that was never set stays null rather than becoming
 * false.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentSettings implements Parcelable {
    private String merchantKey;
    private String merchantName;
    private String merchantEmail;
    private String merchantSalt;
    private String callbackUrl;
    /**
     * Boxed, so each flag has three states: true, false, or null when it was never set.
     */
    private Boolean enableEmi;
    private Boolean enableNetbanking;
    private Boolean enableWallet;
    private Boolean enableCards;
    private Boolean allowSaveCard;

    public PaymentSettings() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantKey);
        dest.writeString(merchantName);
        dest.writeString(merchantEmail);
        dest.writeString(merchantSalt);
        dest.writeString(callbackUrl);
        // writeValue writes a type tag before each value, which is how a null flag can be told
        // apart from false on the way back.
        dest.writeValue(enableEmi);
        dest.writeValue(enableNetbanking);
        dest.writeValue(enableWallet);
        dest.writeValue(enableCards);
        dest.writeValue(allowSaveCard);
    }

    /**
     * Must read the fields in writeToParcel's order; readValue uses the class loader to rebuild
     * each tagged Boolean.
     */
    protected PaymentSettings(Parcel in) {
        merchantKey = in.readString();
        merchantName = in.readString();
        merchantEmail = in.readString();
        merchantSalt = in.readString();
        callbackUrl = in.readString();
        // Each flag comes back as written, null included.
        enableEmi = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableNetbanking = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableWallet = (Boolean) in.readValue(Boolean.class.getClassLoader());
        enableCards = (Boolean) in.readValue(Boolean.class.getClassLoader());
        allowSaveCard = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Creator<PaymentSettings> CREATOR = new Creator<PaymentSettings>() {
        @Override
        public PaymentSettings createFromParcel(Parcel in) {
            return new PaymentSettings(in);
        }

        @Override
        public PaymentSettings[] newArray(int size) {
            return new PaymentSettings[size];
        }
    };

    public String getMerchantName() {
        return merchantName;
    }


    public String getMerchantEmail() {
        return merchantEmail;
    }


    /**
     * Returns null when the flag was never set; unboxing that result into a boolean throws
     * NullPointerException.
     */
    public Boolean getAllowSaveCard() {
        return allowSaveCard;
    }


    /**
     * Can also be null, just like getAllowSaveCard.
     */
    public Boolean getEnableEmi() {
        return enableEmi;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantSalt(String merchantSalt) {
        this.merchantSalt = merchantSalt;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public void setEnableCards(Boolean enableCards) {
        this.enableCards = enableCards;
    }

    public void setAllowSaveCard(Boolean allowSaveCard) {
        this.allowSaveCard = allowSaveCard;
    }

    public void setEnableWallet(Boolean enableWallet) {
        this.enableWallet = enableWallet;
    }

    public void setEnableEmi(Boolean enableEmi) {
        this.enableEmi = enableEmi;
    }

    public void setEnableNetbanking(Boolean enableNetbanking) {
        this.enableNetbanking = enableNetbanking;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
