/*
 * Builds the screen where the user picks which data categories to import from a connected phone.
 * prepareData requires a phone_info value and registers the row and account collections in
 * activityParams, and loadPreferences reads them back after recreation. populateViews turns each
 * phone module into a row map, with modules 0 and 1 ahead of the rest, then derives parallel
 * title, icon, mark and checked lists for DataTypeAdapter. loadAccounts groups system accounts by
 * authenticator type, and both populateViews and onResumeEqually reload them. Dialogs are
 * registered in dialogManager under their method names so they can be rebuilt after restore.
 */
package com.lorritor.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.lorritor.service.DMIPhone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class SelectDataTypeActivity extends ViewController {
    ArrayList<Boolean> checkedStates;
    ArrayList<Integer> iconIds;
    ArrayList<Integer> typeIds;
    ArrayList<String> titles;
    ArrayList<String> importMarks;
    LinearLayout footerLayout;
    /**
     * Entries are separated by ";" and each joins two lowercase parts with "--".
     */
    String phoneModelList = "intel--k00z;asus--padfone t004;asus--padfone 2;";
    ButtonClickListener nextClickListener = null;
    /**
     * Row maps for the list, using keys such as title, impMark, impMarkID, checkbox and id.
     * basicTypes and extraTypes are merged into it in that order.
     */
    ArrayList dataTypes = null;
    ArrayList basicTypes = null;
    ArrayList extraTypes = null;
    boolean hasAccountData = false;
    boolean ready = true;
    boolean active = true;
    int selectionPb = 0;
    int selectionCal = 0;
    int selectIndex = 0;
    DataTypeAdapter accountAdapter = null;

    /**
     * Set in populateViews when the phone lists any module. In that case Next starts disabled.
     */
    boolean hasSelectableTypes = false;
    DMIPhone phone = null;
    /**
     * Import targets: googleAccounts entries followed by exchangeAccounts entries, with a
     * this-phone entry put in front whenever any exist.
     */
    ArrayList<AccountData> accounts = new ArrayList<AccountData>();
    private ArrayList googleAccounts = new ArrayList();
    private ArrayList exchangeAccounts = new ArrayList();
    ArrayList<Integer> selectedItems = new ArrayList<Integer>();
    DataTypeItemClickListener itemClickListener = null;
    /**
     * Selection state restored from activityParams and handed to itemClickListener in
     * populateViews.
     */
    CommCallback selectedItemsState = null;
    ListView typeListView = null;
    boolean dataTypeFlag = false;
    final int stateFirst = 1;
    final int stateSecond = 2;
    final int stateThird = 3;
    /**
     * Lets Dlg_duplicate_data open its dialog only once. loadPreferences resets it.
     */
    boolean duplicateDialogShown = false;
    private Toast toast2 = null;

    public SelectDataTypeActivity() {
        this.logTag = "[select data types to import]";
    }

    private boolean hasSmsModule() {
        boolean found = false;
        // Stops at the first module whose id is 2. populateViews then shows the default-SMS-app
        // tip.
        for (int i = 0; i < phone.modules.size(); i++) {
            if (2 == phone.modules.get(i).moduleId) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Cancels toast2 if it exists
     */
    final void cancelToast2() {
        if (toast2 != null)
            toast2.cancel();
    }

    /**
     * Finds the authenticator description whose type matches the given account type.
     *
     * @param systemAccountType the account type in the system
     * @param someArray         the list of AuthenticatorDescription objects
     * @return the AuthenticatorDescription object that matches the given account
     */
    private AuthenticatorDescription findAuthenticator(String systemAccountType, AuthenticatorDescription[] someArray) {
        // The first matching type wins. loadAccounts catches the thrown exception and skips that
        // account.
        for (int i = 0; i < someArray.length; i++) {
            if (someArray[i].type.equals(systemAccountType)) {
                return someArray[i];
            }
        }

        throw new RuntimeException("Unable to find matching authenticator");
    }

    private void addModuleEntry(int modIndex) {
        HashMap map;
        DMIPhone.DMIPhoneModule module = this.phone.modules.get(modIndex);
        int id = module.moduleId;
        String title = module.getLocalizedName(this);
        // Ids 0 and 1 go to basicTypes and every other id goes to extraTypes, so populateViews
        // lists the first two first. Ids 4 and 5 start with the photo description mark. A selected
        // module's mark becomes the imported mark in either group. The resource id is kept as
        // impMarkID so refreshImportMarks can resolve it again. Example: modules 3, 0, 4 end up in
        // the order 0, 3, 4.
        switch (id) {
            case 0:
            case 1:
                map = new HashMap();
                map.put("title", title);
                map.put("impMark", "");
                map.put("checkbox", Boolean.valueOf(false));
                map.put("id", Integer.valueOf(id));
                if (module.selected) {
                    map.put("impMark", getText2(R.string.UI_IMPORTED));
                    map.put("impMarkID", Integer.valueOf(R.string.UI_IMPORTED));
                }
                this.basicTypes.add(map);
                return;
            default:
                map = new HashMap();
                map.put("title", title);
                map.put("impMark", "");
                if (id == 4 || id == 5) {
                    map.put("impMark", getText2(R.string.UI_PHOTO_DESCRIPTION));
                    map.put("impMarkID", Integer.valueOf(R.string.UI_PHOTO_DESCRIPTION));
                }
                map.put("checkbox", Boolean.valueOf(false));
                map.put("id", Integer.valueOf(id));
                if (module.selected) {
                    map.put("impMark", getText2(R.string.UI_IMPORTED));
                    map.put("impMarkID", Integer.valueOf(R.string.UI_IMPORTED));
                }
                this.extraTypes.add(map);
                return;
        }
    }

    final void showToast(int toast) {
        // The toast is built only on the first call, and later calls show that same instance. This
        // lets cancelToast2 dismiss whichever toast is on screen.
        if (toast2 == null) {
            toast2 = Toast.makeText(this, toast, Toast.LENGTH_LONG);
        }
        toast2.show();
    }

    void refreshImportMarks() {
        LorriTorLog.logInfo(this.logTag, "In updateUI");
        // An empty list is only logged.
        if (this.dataTypes.size() == 0) {
            LorriTorLog.logError(this.logTag, "m_dataTypes.size():0");
        }
        // Resolves the text again from the stored resource ids, so restored marks follow the
        // current resources. Rows without an id key keep their text.
        for (int i = 0; i < this.dataTypes.size(); i++) {
            HashMap map = (HashMap) this.dataTypes.get(i);
            if (map.containsKey("id_import_to")) {

                map.put("import_to", getText2(((Integer) map.get("id_import_to"))));
            }
            if (map.containsKey("impMarkID")) {
                map.put("impMark", getText2(((Integer) map.get("impMarkID"))));
            }
        }

    }


    void Dlg_all_import() {
        // The message inserts the connected device name. OpenReadWriteListener handles OK.
        String msg = String.format(getText2(R.string.UI_MSGBOX_TEXT_ALL_IMPORTED), this.phone.btDevice.name);
        new AlertBuilder(Objects.requireNonNull(this.dialogManager), this, "Dlg_all_import", this.activityParams).setMessage(msg).setTitle(R.string.app_name_0).setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new OpenReadWriteListener(this)).show();
    }

    void Dlg_duplicate_data() {
        // The dialog describes the row at selectIndex. Its cancel button, OK button and
        // back-cancel each receive that row's map.
        if (!this.duplicateDialogShown) {
            this.duplicateDialogShown = true;
            HashMap map = (HashMap) this.dataTypes.get(this.selectIndex);
            new AlertBuilder(Objects.requireNonNull(this.dialogManager), this, "Dlg_duplicate_data", this.activityParams).setNegativeButton(R.string.UI_MSGBOX_BTN_CANCEL, new ItemCancelListener(this, map)).setTitle(getResources().getString(R.string.UI_MSGBOX_CONTENT_TITLE)).setMessage(getResources().getString(R.string.UI_MSGBOX_RETRY_CONTENT, (String) map.get("title"), this.phone.btDevice.name)).setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new ItemConfirmListener(this, map)).setOnCancelListener(new ImportCancelListener(this, map)).show();
        }
    }


    void Dlg_pbap() {
        // Non-cancelable, so the user must press OK, which YesClickListener handles.
        new AlertBuilder(Objects.requireNonNull(this.dialogManager), this, "Dlg_pbap", this.activityParams).setMessage(getResources().getString(R.string.UI_TIP_SelDT_2, new Object[]{this.phone.btDevice.name})).setTitle(R.string.app_name_0).setCancelable(false).setPositiveButton(R.string.UI_MSGBOX_BTN_OK, new YesClickListener(this)).show();
    }

    @Override
    Boolean prepareData(Object[] settings) {
        LorriTorLog.logDebug(this.logTag, "set_in_arg()");
        // Clears pair_step and makes the back-key listener target ScanActivity.
        putValue("pair_step", null);
        this.nextClickListener = new ButtonClickListener(this, "com.lorritor.ui.ScanActivity");
        if (this.dataTypes == null) {
            this.dataTypes = new ArrayList();
        }
        // Each collection is registered only when its key is missing, so lists restored by
        // loadPreferences stay in place.
        if (!this.activityParams.containsKey("m_dataTypes")) {
            this.activityParams.putSerializable("m_dataTypes", this.dataTypes);
        }
        if (!this.activityParams.containsKey("mAccounts")) {
            this.activityParams.putParcelableArrayList("mAccounts", this.accounts);
        }
        if (!this.activityParams.containsKey("mAccounts_google")) {
            this.activityParams.putParcelableArrayList("mAccounts_google", this.googleAccounts);
        }
        if (!this.activityParams.containsKey("mAccounts_exchange")) {
            this.activityParams.putParcelableArrayList("mAccounts_exchange", this.exchangeAccounts);
        }
        if (this.basicTypes == null) {
            this.basicTypes = new ArrayList();
        }
        if (this.extraTypes == null) {
            this.extraTypes = new ArrayList();
        }
        if (itemClickListener == null) {
            itemClickListener = new DataTypeItemClickListener(this);
        }

        // Without phone_info this returns false and the rest does not run. populateViews relies on
        // phone being set here.
        if (!hasKey("phone_info")) {
            return false;
        }
        this.phone = (DMIPhone) getValue("phone_info");
        LorriTorLog.logDebug(this.logTag, this.phone.toString());
        this.sessionHelper.setCallback(new DataTypeMessageHandler(this));
        return true;
    }

    @Override
	protected void onResumeEqually() {
		super.onResumeEqually();        
        // Reloads accounts on each resume, as populateViews does. loadAccounts clears the list
        // first, so the leading this-phone entry is never doubled. An AccountData built with a
        // null authenticator uses the given string as its label.
        loadAccounts();
        if (this.accounts.size() > 0) {
            this.hasAccountData = true;
            putValue("bHasAccountData", Boolean.valueOf(this.hasAccountData));
            AccountData accountData = new AccountData(this,getResources().getString(R.string.UI_IMPORTED_TO_THISPHONE), null);
            this.accounts.add(0, accountData);
        }
        this.accountAdapter.notifyDataSetChanged();
    }

    void setSelectionPb(int selectionPb) {
        // This setter and the next two each mirror their value into activityParams, so it is
        // restored with the screen.
        this.selectionPb = selectionPb;
        this.activityParams.putInt("mSelectionPB", this.selectionPb);
    }

    void setSelectionCal(int selectionCal) {
        this.selectionCal = selectionCal;
        this.activityParams.putInt("mSelectionCal", this.selectionCal);
    }

    void setSelectIndex(int si) {
        this.selectIndex = si;
        this.activityParams.putInt("mSelectIndex", this.selectIndex);
    }

    @Override
    void setLayout() {
        setContentView(R.layout.layout_list);
    }

    @Override
    Boolean populateViews() {
        LorriTorLog.logDebug(this.logTag, "set_view()");
        this.typeListView.setVisibility(View.VISIBLE);
        // 2 is ListView.CHOICE_MODE_MULTIPLE, so several types can be checked.
        this.typeListView.setChoiceMode(2);
        setStep(4);
        this.headerTitle.setText(R.string.UI_TITLE_CHOOSE_DATA_TYPE);
        this.filterLayout.setVisibility(View.GONE);
        this.footerLayout.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.INVISIBLE);
        if (hasSmsModule()) {
            TextView view = (TextView) findViewById(R.id.tip_content);
            Drawable img = getResources().getDrawable(R.drawable.tip_icon);
            // The tip starts with three spaces, and the ImageSpan replaces the first one with an
            // icon scaled to one line height. A 40-pixel line, for example, gives a 40-by-40 icon.
            img.setBounds(0, 0, view.getLineHeight(), view.getLineHeight());
            ImageSpan span = new ImageSpan(img, ImageSpan.ALIGN_BASELINE);
            String tipString = "   " + getResources().getString(R.string.UI_TIP_SELECT_DEFAULT_SMS_APP);
            SpannableString spannableString = new SpannableString(tipString);
            spannableString.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            view.setText(spannableString);
            view.setVisibility(View.VISIBLE);
        }
        loadAccounts();
        if (this.accounts.size() > 0) {
            this.hasAccountData = true;
            putValue("bHasAccountData", Boolean.valueOf(this.hasAccountData));
            AccountData accountData = new AccountData(this,getResources().getString(R.string.UI_IMPORTED_TO_THISPHONE), null);
            this.accounts.add(0, accountData);
        }
        // A restored screen that has rows only refreshes their marks. Otherwise every row list is
        // cleared and rebuilt from the phone's modules, basic before extra.
        if (this.paramsRestored && this.dataTypes.size() > 0) {
            refreshImportMarks();
        } else {
            this.dataTypes.clear();
            this.basicTypes.clear();
            this.extraTypes.clear();
            this.selectedItems.clear();
            for (int i = 0; i < this.phone.modules.size(); i++) {
                addModuleEntry(i);
            }
            this.dataTypes.addAll(this.basicTypes);
            this.dataTypes.addAll(this.extraTypes);
        }
        if (this.phone.modules.size() > 0) {
            this.hasSelectableTypes = true;
        }
        // Next starts disabled when there is something to pick. It is enabled again only if some
        // row already holds a true checkbox; fresh rows all start false.
        if (this.hasSelectableTypes) {
            this.nextButton.setClickable(false);
            this.nextButton.setEnabled(false);
        }
        if (hasAnyChecked()) {
            this.nextButton.setClickable(true);
            this.nextButton.setEnabled(true);
        }
        // Parallel lists rebuilt on each call, with one index per row that has a non-null id.
        this.checkedStates = new ArrayList();
        this.iconIds = new ArrayList();
        this.typeIds = new ArrayList();
        this.titles = new ArrayList();
        this.importMarks = new ArrayList();
        for (int i = 0; i < this.dataTypes.size(); i++) {
            HashMap map = (HashMap) this.dataTypes.get(i);
            if (!map.isEmpty()) {
                Integer id = (Integer) map.get("id");
                String importedHint = (String) map.get("impMark");
                Boolean checked = (Boolean) map.get("checkbox");
                if (id != null) {
                    int iconId;
        			String title = this.phone.findModule(id).getLocalizedName(this);
        			String iconName = this.phone.findModule(id).getEnglishName(this);
        			// The drawable name is the module's English name lowercased with spaces
        			// removed, so "Call Log" becomes "calllog". getIdentifier returns 0 when no
        			// such drawable exists.
        			iconId = getResources().getIdentifier(iconName.toLowerCase().replace(" ", ""), "drawable", getPackageName());
                    // Overwrites the stored title, so restored rows show the current localized
                    // text.
                    map.put("title", title);
                    this.checkedStates.add(checked);
                    this.titles.add(title);
                    this.iconIds.add(Integer.valueOf(iconId));
                    this.typeIds.add(id);
                    this.importMarks.add(importedHint);
                }
            }
        }
        this.accountAdapter = new DataTypeAdapter(this, this);
        this.typeListView.setAdapter(this.accountAdapter);
        this.itemClickListener.setHandler(this.selectedItemsState);
        this.typeListView.setOnItemClickListener(this.itemClickListener);
        // The back button is invisible but still gets the listener that targets ScanActivity. Next
        // opens ReadWriteDataActivity through ModuleSelectButton.
        this.backButton.setOnClickListener(this.nextClickListener);
        this.nextButton.setText(getText2(R.string.UI_BTN_Next));
        this.nextButton.setOnClickListener(new ModuleSelectButton(this,this,"com.lorritor.ui.ReadWriteDataActivity"));
        // Dialogs held by dialogManager are reshown; otherwise runDialogsNoArg decides what to
        // open.
        if (this.dialogManager.count() > 0) {
            this.dialogManager.showAll();
        } else {
            runDialogsNoArg();
        }
        // Cleared after use, so a later call rebuilds the rows from the modules instead of reusing
        // them.
        if (this.paramsRestored) {
            this.paramsRestored = false;
        }
        return true;
    }

    @Override
	Boolean findWidgets() {
		this.footerLayout = (LinearLayout) findViewById(R.id.uiFooter);
		this.typeListView = (ListView) findViewById(R.id.manufacturerList);
		return true;
	}

    @Override
	void handleBack() {
		super.handleBack();
		// Dismisses any shown toast first. The app then closes if there is no listener; otherwise
		// the key acts like pressing the ScanActivity-bound listener.
		cancelToast2();
		if (this.nextClickListener == null) {
			LorriTorLog.logError(this.logTag, "on_back_key,m_btnBackPress is null");
			this.closeApp = true;
			finish();
		} else {
			this.nextClickListener.onClick(null);
		}
	}

    void updateNextButton() {
		// With no selections this sends message 2 through sessionHelper and disables Next.
		// Otherwise it sends message 1 and enables Next. The callback set in prepareData receives
		// these messages.
		if (this.itemClickListener.handler.selections.size() == 0) {
			Message msg = this.sessionHelper.obtainMessage(2);
			this.sessionHelper.sendMessage(msg);
			this.nextButton.setClickable(false);
			this.nextButton.setEnabled(false);
			return;
		}
		Message msg = this.sessionHelper.obtainMessage(1);
    	this.sessionHelper.sendMessage(msg);
    	this.nextButton.setClickable(true);
    	this.nextButton.setEnabled(true);
	}

    @Override
	@SuppressWarnings("unchecked")
	void loadPreferences() {
		super.loadPreferences();
		// Restores the fields after super. Each account list keeps its current value when its key
		// is absent, the ints default to 0, and a missing selection state becomes a new
		// CommCallback.
		this.dataTypes = (ArrayList) this.activityParams.getSerializable("m_dataTypes");
		if (this.dataTypes == null) {
			this.dataTypes = new ArrayList();
		}
		this.hasSelectableTypes = this.activityParams.getBoolean("m_hasDTCanSelect", false);
		ArrayList accountList = this.activityParams.getParcelableArrayList("mAccounts");
		if (accountList != null) {
			this.accounts = accountList;
		}
		accountList = this.activityParams.getParcelableArrayList("mAccounts_google");
		if (accountList != null) {
			this.googleAccounts = accountList;
		}
		accountList = this.activityParams.getParcelableArrayList("mAccounts_exchange");
		if (accountList != null) {
			this.exchangeAccounts = accountList;
		}
		this.selectionPb = this.activityParams.getInt("mSelectionPB", 0);
		this.selectionCal = this.activityParams.getInt("mSelectionCal", 0);
		this.selectIndex = this.activityParams.getInt("mSelectIndex", 0);
		this.selectedItemsState = (CommCallback) this.activityParams.getSerializable("m_dtselectedItems");
		if (this.selectedItemsState == null) {
			this.selectedItemsState = new CommCallback();
		}
		// Reset so the duplicate dialog can open again after recreation.
		this.duplicateDialogShown = false;
	}

    public boolean hasAnyChecked() {
        boolean result = false;
        // Returns true at the first row whose checkbox is true. Rows without the key are skipped,
        // and an empty list gives false.
        for (int i = 0; i < this.dataTypes.size(); i++) {
            HashMap map = (HashMap) this.dataTypes.get(i);
            Object obj = map.get("checkbox");
            if (obj != null) {
                result = ((Boolean) obj).booleanValue();
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    void loadAccounts() {
        // Clears all three lists, so repeated calls never accumulate entries.
        this.accounts.clear();
        this.googleAccounts.clear();
        this.exchangeAccounts.clear();
        AuthenticatorDescription[] descriptions = AccountManager.get(this).getAuthenticatorTypes();
        Account[] systemAccounts = AccountManager.get(this).getAccounts();
        for (int i = 0; i < systemAccounts.length; i++) {
            AuthenticatorDescription authDes = null;
            String systemAccountType = systemAccounts[i].type;
            try {
                // Accounts whose type has no authenticator are logged and skipped.
                authDes = findAuthenticator(systemAccountType, descriptions);
            } catch (RuntimeException e) {
                LorriTorLog.logError("ViewController", "GetAccountData,cannot get systemAccountType:" + systemAccountType);
            }
            AccountData ad;
            if (authDes != null) {
                // Types are compared ignoring case. The first type goes to googleAccounts and the
                // next two to exchangeAccounts; all other types are dropped.
                if (authDes.type.compareToIgnoreCase("com.google") == 0) {
                    ad = new AccountData(this, systemAccounts[i].name, authDes);
                    if (ad != null) {
                        this.googleAccounts.add(ad);
                    }
                }

                if (authDes.type.compareToIgnoreCase("com.android.exchange") == 0) {
                    ad = new AccountData(this, systemAccounts[i].name, authDes);
                    if (ad != null) {
                        this.exchangeAccounts.add(ad);
                    }
                }
                if (authDes.type.compareToIgnoreCase("com.htc.android.mail.eas") == 0) {
                    ad = new AccountData(this, systemAccounts[i].name, authDes);
                    if (ad != null) {
                        this.exchangeAccounts.add(ad);
                    }
                }
            }
        }
        // accounts ends up as google entries followed by exchange entries. Callers then put the
        // this-phone entry in front.
        if (this.googleAccounts.size() > 0) {
            this.accounts.addAll(this.googleAccounts);
        }
        if (this.exchangeAccounts.size() > 0) {
            this.accounts.addAll(this.exchangeAccounts);
        }
    }

    /**
     * Parcelable record of an account name, its type and a display label. CREATOR is the static
     * field the Parcelable contract requires for rebuilding instances from a Parcel.
     */
    static class AccountData implements Parcelable {
        private String accountName = "";
    
        private String accountType = "";
    
        String label = "";
    
        public static final Parcelable.Creator CREATOR = new AccountDataCreator();
    
        public AccountData(Context context, String string, AuthenticatorDescription authenticatorDescription) {
        	super();
            this.accountName = string;
            // With an authenticator, the label is read from the authenticator's package through
            // PackageManager.getText. It is empty when labelId is 0, and a nonzero id that
            // resolves to null throws.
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
                // With a null authenticator the given string becomes the label and the name stays
                // empty. This is how the this-phone entry is made.
                this.label = string;
                this.accountName = "";
            }
        }
    
        AccountData(Parcel parcel) {
            // Reads the fields in the order writeToParcel writes them: name, type, then label.
            // Changing one order without the other would swap the fields.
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
            // Returns the label, so the object prints as its display text.
            return this.label.toString();
        }
    
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(this.accountName);
            parcel.writeString(this.accountType);
            parcel.writeString(this.label);
        }
    }
}
