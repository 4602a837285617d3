package com.welrovik.ultralabtools.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pack of the store list, as the store server describes it.
 */
public class StoreModel implements Parcelable {

    /**
     * The constant order is part of the parcel format. Writer and reader need the same order.
     */
    public enum Type {
        ACTION,
        PURCHASED,
        FREE,
        PAID,
        DOWNLOADED,
        DOWNLOADING
    }

    private String productId;
    private String packTitle;
    private String packDescription;
    private String packPreview;
    private float packPrice;
    private String displayPackPrice;
    private String downloadButtonTitle;
    private Type type;
    private String offerProductId;
    private String offerTitle;
    private String offerDescription;
    private String actionTitle;
    private String actionMessage;
    private String actionSubmitButtonTitle;
    private String actionCancelButtonTitle;
    private String actionUrl;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field needs
     * the same change in both places.
     */
    protected StoreModel(Parcel in) {
        productId = in.readString();
        packTitle = in.readString();
        packDescription = in.readString();
        packPreview = in.readString();
        packPrice = in.readFloat();
        displayPackPrice = in.readString();
        downloadButtonTitle = in.readString();
        // Type travels as its ordinal. A value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        type = Type.values()[in.readInt()];
        offerProductId = in.readString();
        offerTitle = in.readString();
        offerDescription = in.readString();
        actionTitle = in.readString();
        actionMessage = in.readString();
        actionSubmitButtonTitle = in.readString();
        actionCancelButtonTitle = in.readString();
        actionUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(packTitle);
        dest.writeString(packDescription);
        dest.writeString(packPreview);
        dest.writeFloat(packPrice);
        dest.writeString(displayPackPrice);
        dest.writeString(downloadButtonTitle);
        // Type must be set before parceling, or a NullPointerException is thrown here.
        dest.writeInt(type.ordinal());
        dest.writeString(offerProductId);
        dest.writeString(offerTitle);
        dest.writeString(offerDescription);
        dest.writeString(actionTitle);
        dest.writeString(actionMessage);
        dest.writeString(actionSubmitButtonTitle);
        dest.writeString(actionCancelButtonTitle);
        dest.writeString(actionUrl);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<StoreModel> CREATOR = new Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel in) {
            return new StoreModel(in);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    public String getProductId() {
        return productId;
    }

    public String getPackTitle() {
        return packTitle;
    }

    public String getPackDescription() {
        return packDescription;
    }

    public String getPackPreview() {
        return packPreview;
    }

    public float getPackPrice() {
        return packPrice;
    }

    public String getDisplayPackPrice() {
        return displayPackPrice;
    }

    public String getDownloadButtonTitle() {
        return downloadButtonTitle;
    }

    public Type getType() {
        return type;
    }

    /**
     * The store sets DOWNLOADING here, over the server's type, for packs still being downloaded.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public String getOfferProductId() {
        return offerProductId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public String getActionMessage() {
        return actionMessage;
    }

    public String getActionSubmitButtonTitle() {
        return actionSubmitButtonTitle;
    }

    public String getActionCancelButtonTitle() {
        return actionCancelButtonTitle;
    }

    public String getActionUrl() {
        return actionUrl;
    }
}
