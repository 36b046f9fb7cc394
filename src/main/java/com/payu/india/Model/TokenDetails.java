/*
 * Describes a card token record: token and id, bin, number, type, default and locked flags,
 * related cards and tags, all carried through an Android Parcel. writeToParcel and the private
 * constructor used by CREATOR handle the fields in one shared order: five strings, the default
 * byte, the CardItem list, the tag strings, then the locked byte. The accessors read and replace
 * fields directly, and the list setters keep the caller's list.
 */
package com.payu.india.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class TokenDetails extends LabelValuePair {
    private String cardToken;
    private String tokenId;
    private String cardBin;
    private String cardNumber;
    private String cardType;
    private boolean defaultCard;
    private ArrayList<CardItem> cardList;
    private ArrayList<String> tags;
    private boolean locked;

    public TokenDetails() {

    }

    /**
     * Mirrors writeToParcel step for step; reading the tags before the card list would misread
     * both.
     */
    private TokenDetails(Parcel in) {
        cardToken = in.readString();
        tokenId = in.readString();
        cardBin = in.readString();
        cardNumber = in.readString();
        cardType = in.readString();
        defaultCard = in.readByte() != 0;
        // Nested cards are rebuilt with CardItem.CREATOR, and a list that was written as null
        // comes back null rather than empty.
        cardList = in.createTypedArrayList(CardItem.CREATOR);
        // Tags use the plain string-list format, so this read must stay paired with
        // writeStringList in writeToParcel.
        tags = in.createStringArrayList();
        locked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardToken);
        dest.writeString(tokenId);
        dest.writeString(cardBin);
        dest.writeString(cardNumber);
        dest.writeString(cardType);
        dest.writeByte((byte) (defaultCard ? 1 : 0));
        dest.writeTypedList(cardList);
        dest.writeStringList(tags);
        dest.writeByte((byte) (locked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TokenDetails> CREATOR = new Parcelable.Creator<TokenDetails>() {
        @Override
        public TokenDetails createFromParcel(Parcel in) {
            return new TokenDetails(in);
        }

        @Override
        public TokenDetails[] newArray(int size) {
            return new TokenDetails[size];
        }
    };

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getTokenId() {
        return tokenId;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Returns the stored list itself, so changes made by the caller also change this object.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCardList(ArrayList<CardItem> cardList) {
        this.cardList = cardList;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
