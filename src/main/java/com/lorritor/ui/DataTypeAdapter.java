/*
 * Fills the data-type selection list with one row per entry in the activity's typeIds, reading
 * titles, icons, star states and import marks from parallel lists held by SelectDataTypeActivity.
 * Rows of type 0 or 1 get a LorriTorSpinner filled by a fresh AccountDataAdapter built from the
 * activity's accounts. That spinner has DataTypePopupShowListener as its popup callback and
 * DataTypeItemSelectedListener reacting to choices. Other rows show the fixed this-phone text
 * instead. The activity's selection indices, phoneModelList, selectedItems and dataTypeFlag are
 * shared with those listeners, so getView reads and writes state that they also change.
 */
package com.lorritor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.util.ArrayList;

class DataTypeAdapter extends BaseAdapter {
	final SelectDataTypeActivity activity;
	LayoutInflater inflater;

	Context context;

	public DataTypeAdapter(SelectDataTypeActivity activity,Context context) {
		this.activity = activity;
		this.context = context;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Row count comes from typeIds, and checkedStates, iconIds, titles and importMarks are read
	 * with the same position, so each of them must hold at least this many entries.
	 */
	public int getCount() {

		return activity.typeIds.size();
	}

	/**
	 * No item object is exposed, because getView reads row data straight from the activity's
	 * lists.
	 */
	public Object getItem(int position) {

		return null;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		DataTypeViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new DataTypeViewHolder(activity);
			view = inflater.inflate(R.layout.item_datatype, null);
			viewHolder.starImage = (ImageView) view
					.findViewById(R.id.starImage);
			viewHolder.dataTypeImage = (ImageView) view
					.findViewById(R.id.dataTypeImage);
			viewHolder.dataTypeName = (TextView) view
					.findViewById(R.id.dataTypeName);
			viewHolder.isImported = (TextView) view
					.findViewById(R.id.isImported);
			viewHolder.spinner = (LorriTorSpinner) view
					.findViewById(R.id.spinner);
			viewHolder.thisPhone = (TextView) view
					.findViewById(R.id.thisPhone);
			viewHolder.plsAddAccount=(TextView)view.findViewById(R.id.pls_add_an_account);
			// Keeps the layout's original this-phone text in its tag, so every later bind can
			// restore it after an earlier bind blanked it for an empty account list.
			viewHolder.thisPhone.setTag(viewHolder.thisPhone.getText());
			view.setTag(viewHolder);
		} else {
			viewHolder = (DataTypeViewHolder) view.getTag();
		}
		// checkedStates picks the filled or the empty star for this row.
		if (activity.checkedStates.get(position)) {

			viewHolder.starImage.setImageResource(R.drawable.star_choose);
		} else {
			viewHolder.starImage.setImageResource(R.drawable.star_unchoose);
		}
		viewHolder.dataTypeImage.setImageResource(activity.iconIds.get(position));
		int index = activity.typeIds.get(position);
		// Type 2 shows a tip icon after its title. Three spaces are appended and an ImageSpan
		// covers only the last one, so a 4-character title gives a 7-character string with the
		// span on index 6 to 7. The drawable is sized to a square of the text's line height.
		if (index == 2) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.tip_icon);
			drawable.setBounds(0, 0, viewHolder.dataTypeName.getLineHeight(), viewHolder.dataTypeName.getLineHeight());
			ImageSpan imgSpan = new ImageSpan(drawable,ImageSpan.ALIGN_BASELINE);
			String str = activity.titles.get(position)+"   ";
			SpannableString spanString = new SpannableString(str);
			spanString.setSpan(imgSpan, str.length()-1, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			viewHolder.dataTypeName.setText(spanString, BufferType.SPANNABLE);
		} else {
			viewHolder.dataTypeName.setText(activity.titles.get(position));
		}
		// The spinner's tag carries the type, which DataTypeItemSelectedListener reads back from
		// parent.getTag().
		viewHolder.spinner.setTag(index);
		viewHolder.thisPhone.setText((CharSequence) viewHolder.thisPhone.getTag());
		viewHolder.plsAddAccount.setVisibility(View.INVISIBLE);
		if ((index == 0)
				|| (index == 1)) {

			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			LorriTorLog.logDebug("ViewController", String.format("DataTypeAdapter-getview, MANUFACTURER:(%s), MODEL:(%s)",
					manufacturer, model));
			// Lowercased keys matched against phoneModelList: manufacturer Foo and model Bar1 give
			// foo--; and foo--bar1;, so a list entry can cover a whole manufacturer or a single
			// model.
			String ignoreManufacturer = String.format("%s--;", manufacturer).toLowerCase();
			String ignoreThisString = String.format("%s--%s;", manufacturer, model).toLowerCase();
			ArrayList<SelectDataTypeActivity.AccountData> data = new ArrayList<SelectDataTypeActivity.AccountData>();
			for(SelectDataTypeActivity.AccountData item:activity.accounts){
				// On a device whose Build values are exactly TCT and Venture, type 1 leaves out
				// any account labelled phone (case ignored). The Build comparison itself is
				// case-sensitive.
				if(Build.MANUFACTURER.equals("TCT") && Build.MODEL.equals("Venture") && index==1 && item.label.equalsIgnoreCase("phone")){
					continue;
				}
				data.add(item);
			}
			// With no accounts to offer, the spinner is hidden and the fixed text is shown. For
			// type 1 on a listed model, the text is blanked, the add-account prompt appears, and
			// the type is recorded in selectedItems.
			if(data.size()==0){
				viewHolder.spinner.setVisibility(View.GONE);
				viewHolder.thisPhone.setVisibility(View.VISIBLE);
				if (index == 1
						&& (activity.phoneModelList
								.contains(ignoreManufacturer) || activity.phoneModelList
								.contains(ignoreThisString))) {
					
					viewHolder.thisPhone.setText("");
					viewHolder.plsAddAccount.setVisibility(View.VISIBLE);
					activity.selectedItems.add(index);
				} 
			} else {
			
				// For type 1 on a listed model, the list is rebuilt from all accounts rather than
				// the filtered copy, and every account whose label matches the
				// imported-to-this-phone string is dropped. DataTypeItemSelectedListener shifts
				// positions by one for the same case.
				if ((index == 1)
						&& (activity.phoneModelList.contains(ignoreManufacturer) || activity.phoneModelList
								.contains(ignoreThisString))) {
					
					data.clear();
					for (SelectDataTypeActivity.AccountData item : activity.accounts) {
						if (!item.label
								.equalsIgnoreCase(activity.getResources()
										.getString(
												R.string.UI_IMPORTED_TO_THISPHONE))) {
							data.add(item);
						}
					}

				} 

				viewHolder.plsAddAccount.setVisibility(View.INVISIBLE);
				// Clearing selectedItems here discards any type recorded by an empty-list row that
				// was bound earlier.
				activity.selectedItems.clear();
				
				// A new adapter is built on every bind, so the spinner shows the accounts as they
				// are now.
				AccountDataAdapter accountAdapter = new AccountDataAdapter(activity,
						context, data);
				
				accountAdapter.setCallback(new DataTypePopupShowListener(this));

				viewHolder.spinner.setAdapter(accountAdapter);
				// Once the flag is up, each rebind clears any popup-showing state left on this
				// spinner.
				if (activity.dataTypeFlag)// set once a spinner popup has been shown
				{
					if (viewHolder.spinner.isPopupShow()) {
						viewHolder.spinner.setPopupShow(false);
					}
				}

				// Restores the choice last stored by DataTypeItemSelectedListener: selectionCal
				// for type 1 and selectionPb for type 0.
				if (index == 1) {

					viewHolder.spinner.setSelection(activity.selectionCal, true);
				} else {
					viewHolder.spinner.setSelection(activity.selectionPb, true);
				}
				if (index == 1) {

					viewHolder.spinner.setVisibility(View.VISIBLE);
					viewHolder.thisPhone.setVisibility(View.GONE);
				} else if (index == 0) {

					viewHolder.spinner.setVisibility(View.VISIBLE);
					viewHolder.thisPhone.setVisibility(View.GONE);
				}

				// Types 0 and 1 get the same listener, which carries both model keys so it can
				// repeat the listed-model check.
				if (index == 0) {

					viewHolder.spinner.setOnItemSelectedListener(new DataTypeItemSelectedListener(this, ignoreManufacturer, ignoreThisString));
				}
				if (index == 1) {
					viewHolder.spinner.setOnItemSelectedListener(new DataTypeItemSelectedListener(this, ignoreManufacturer, ignoreThisString));
				}
			}
		} else {
			viewHolder.spinner.setVisibility(View.GONE);
			viewHolder.thisPhone.setVisibility(View.VISIBLE);
		}

		// The imported badge shows only when the row's import mark equals the imported string,
		// with case ignored.
		if (activity.importMarks.get(position).equalsIgnoreCase(activity.getText2(R.string.UI_IMPORTED))) {
			viewHolder.isImported.setVisibility(View.VISIBLE);
			viewHolder.isImported.setText(R.string.UI_IMPORTED);
		} else {
			viewHolder.isImported.setVisibility(View.GONE);
		}
		return view;
	}
}
