package com.lorritor.ui;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

class SelectDataTypeActivity$AccountData implements Parcelable {
    private String accountName = "";
    
    private String accountType = "";
    
    String label = "";
    
    public static final Parcelable.Creator CREATOR = new AccountDataCreator();
    
    /**
     * With an authenticator, the type is copied and the label is read from the authenticator's
     * package; labelId 0 gives an empty label, and a missing label throws. Without one, the given
     * text becomes the label, the name is emptied and the type stays "".
     */
    public SelectDataTypeActivity$AccountData(Context context, String string, AuthenticatorDescription authenticatorDescription) {
    	super();
        this.accountName = string;
        if (authenticatorDescription != null) {
            this.accountType = authenticatorDescription.type;
            String packageName = authenticatorDescription.packageName;
            PackageManager packageManager = context.getPackageManager();
            if (authenticatorDescription.labelId != 0) {
                this.label = (String) packageManager.getText(packageName, authenticatorDescription.labelId, null);
                if (this.label == null) {
                    throw new IllegalArgumentException("LabelID provided, but label not found");
                }
            } else {
                this.label = "";
            }
        } else {
            this.label = string;
            this.accountName = "";
        }
    }
    
    /**
     * Reads fields in the same order writeToParcel writes them: name, type, label. Both must
     * change together.
     */
    SelectDataTypeActivity$AccountData(Parcel parcel) {
        this.accountName = parcel.readString();
        this.accountType = parcel.readString();
        this.label = parcel.readString();
    }
    
    public String getAccountName() {
        return this.accountName;
    }
    
    public String getAccountType() {
        return this.accountType;
    }
    
    public CharSequence getLabel() {
        return this.label;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        return this.label.toString();
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.accountName);
        parcel.writeString(this.accountType);
        parcel.writeString(this.label);
    }
}
