/*
 * Parcelable creator for AccountData: createFromParcel hands the parcel to AccountData's Parcel
 * constructor, and newArray returns a typed array of the requested size with every slot null.
 */
package com.lorritor.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorritor.ui.SelectDataTypeActivity.AccountData;

final class AccountDataCreator implements Parcelable.Creator
{

    @Override
    public AccountData createFromParcel(Parcel parcel)
    {
        return new AccountData(parcel);
    }

    @Override
    public AccountData[] newArray(int size)
    {
        return new AccountData[size];
    }

}
