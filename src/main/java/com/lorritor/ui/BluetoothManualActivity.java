/*
 * Shows instruction text chosen from the phone maker and model saved in the "info" preferences.
 * prepareData reads those two values, findWidgets binds the text views and footer buttons, and
 * populateViews fills them using both. There are three cases: a general note when there is no
 * maker or the "other" brand is chosen, a maker-level note when there is no model or the model is
 * "Others", and model-specific text otherwise. For a specific model, getManualTipText finds a
 * string resource name in the PhoneTips.xml asset, and that name is turned into a resource id. The
 * footer buttons move on to ScanActivity or back to a selection screen.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BluetoothManualActivity extends ViewController implements
		View.OnClickListener {

	private String phoneMaker = null;
	private String phoneModel = null;

	private HashMap modelProfiles = null;

	private TextView otherTitleView = null;
	private TextView otherContentView = null;
	private TextView manualTitleView = null;
	private TextView manualPhoneView = null;
	private TextView manualContentView = null;
	private TextView manualNextView = null;
	private boolean backPressed = false;
	private boolean nextPressed = false;

	public BluetoothManualActivity() {
		logTag = "[BluetoothManualActivity]";
	}
	/**
	 * Returns the text content of the matching Model element, which is used as a string resource
	 * name; parse and IO failures leave it "". When nothing matches, evaluate returns null and
	 * getTextContent throws a NullPointerException that this method does not catch, so it reaches
	 * the catch in populateViews.
	 */
	private String getManualTipText(final String phoneMakerStr,
			final String phoneTypeStr) {

		String manualContent = "";
		InputStream is = null;

		try {

			is = this.getApplicationContext().getResources()
					.getAssets().open("PhoneTips.xml");

			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(is);

			XPath xpath = XPathFactory.newInstance().newXPath();

			// maker and model are bound as variables so quotes in them cannot alter the query
			xpath.setXPathVariableResolver(new XPathVariableResolver() {
				@Override
				public Object resolveVariable(QName variableName) {
					if ("maker".equals(variableName.getLocalPart())) {
						return phoneMakerStr;
					}
					if ("model".equals(variableName.getLocalPart())) {
						return phoneTypeStr;
					}
					return null;
				}
			});

			// For example, maker "A" and model "B 2" match a Model named "B 2" inside a
			// Manufacturer named "A" under the PhoneTips root; NODE returns the first match in
			// document order.
			String expression = "PhoneTips/Manufacturer[@name=$maker]/Model[@name=$model]";

			Node node = (Node) xpath.evaluate(expression, doc,
					XPathConstants.NODE);

			manualContent = node.getTextContent();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// Runs after success and after every caught failure, so the asset stream is always
			// closed once opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return manualContent;
	}

	/********************************************** Override Methods *******************************************************/
	@Override
	Boolean prepareData(Object[] data) {

		// getString defaults to "", so after this both fields are non-null, which handleBack and
		// onClick rely on when they call isEmpty.
		preferences = getSharedPreferences("info", 0);
		phoneMaker = preferences.getString("m_phoneMaker", "");
		phoneModel = preferences.getString("m_phoneModel", "");

		LorriTorLog.logDebug("ViewController", "m_phoneMaker: " + phoneMaker
				+ " | m_phoneModel:" + phoneModel);

		return null;
	}
	@Override
	void setLayout() {
		setContentView(R.layout.layout_manual);
	}
	@Override
	Boolean populateViews() {
		headerTitle.setText(R.string.UI_TITLE_BLUETOOTHMANUAL);
		nextButton.setText(R.string.UI_BLUETOOTHMANUAL_SCAN);
		backButton.setText(R.string.UI_BLUETOOTHMANUAL_CANCEL);

		try {
			// The null check has to come first so equalsIgnoreCase is never called on a null
			// maker; this case fills every view itself.
			if ( (phoneMaker == null || phoneMaker.isEmpty()) || phoneMaker.equalsIgnoreCase(getText2(R.string.OTHER_PHONE_BRAND_MODEL))) {
				// other
				String allNote = String.format(
						getText2(R.string.UI_BLUETOOTHMANUAL_OTHERS_NOTE), "");
				// Formatting with "" leaves a double space where the name would go, so a template
				// like "for %s phones" becomes "for  phones", which this collapses to one space.
				allNote = allNote.replaceAll("  ", " ");

				otherTitleView.setText(getText2(R.string.OTHER_PHONE_BRAND_MODEL));
				otherContentView.setText(allNote);
				manualTitleView.setText(getText2(R.string.UI_TIP_TUONBL));
				manualPhoneView.setText(String.format(
						getText2(R.string.UI_TIP_ON),
						getText2(R.string.OTHER_PHONE_BRAND_MODEL)));
				manualPhoneView.setVisibility(View.GONE);
				manualContentView.setText(getText2(R.string.OTHER_PHONE_GENERAL_MUNUAL));
				manualNextView.setText(getText2(R.string.UI_TIP_TuOnBl_2));
			} else {

				// Known maker but no model gives the same general note as the first case; the
				// title and follow-up lines are set after this chain.
				if (phoneModel == null || phoneModel.isEmpty()) { //The phone model is not selected
					
					String allNote = String
							.format(getText2(R.string.UI_BLUETOOTHMANUAL_OTHERS_NOTE),
									"");
					allNote = allNote.replaceAll("  ", " ");

					otherTitleView.setText(getText2(R.string.OTHER_PHONE_BRAND_MODEL));
					otherContentView.setText(allNote);
					
					manualPhoneView.setText(String.format(
							getText2(R.string.UI_TIP_ON),
							getText2(R.string.OTHER_PHONE_BRAND_MODEL)));
					manualPhoneView.setVisibility(View.GONE);
					manualContentView.setText(getText2(R.string.OTHER_PHONE_GENERAL_MUNUAL));
				}else if (phoneModel.equalsIgnoreCase("Others")){
					// The "Others" model puts the maker's name into both the note and its title.
					String allNote = String
							.format(getText2(R.string.UI_BLUETOOTHMANUAL_OTHERS_NOTE),
									phoneMaker);
					allNote = allNote.replaceAll("  ", " ");

					otherTitleView.setText(String
							.format(getText2(R.string.UI_TITLE_IsMyOldPhone_OtherModel),
									phoneMaker));
					otherContentView.setText(allNote);
					
					manualPhoneView.setText(String.format(
							getText2(R.string.UI_TIP_ON),
							getText2(R.string.OTHER_PHONE_BRAND_MODEL)));
					manualPhoneView.setVisibility(View.GONE);
					manualContentView.setText(getText2(R.string.OTHER_PHONE_GENERAL_MUNUAL));
					
				} else {

						try {

							// A model with no entry in PhoneTips.xml throws here (see
							// getManualTipText) and lands in the outer catch below, skipping the
							// rest of this block.
							String manualTipContent = getManualTipText(phoneMaker,
									phoneModel);

							// getIdentifier returns 0 when no string resource has that name.
							Integer manualContentResId = getResources()
									.getIdentifier(manualTipContent, "string",
											getPackageName());
							
							if (phoneMaker.equalsIgnoreCase(getText2(R.string.OTHER_PHONE_BRAND_MODEL))) {
								manualPhoneView.setText(String.format(
										getText2(R.string.UI_TIP_ON),
										getText2(R.string.OTHER_PHONE_BRAND_MODEL)));
								manualContentView.setText(String.format(
										getText2(manualContentResId), getText2(R.string.SIM_TIPS)+"\n\n"));
								
							} else {
								
								// Builds the resource name of the model title, so maker "A" and
								// model "B 2" give "A_B_2"; only spaces are replaced.
								String phoneModelRes = phoneMaker + "_"
										+ phoneModel;
								phoneModelRes = phoneModelRes.replace(' ', '_');

								LorriTorLog.logDebug(phoneModelRes, "TEST");
								Integer manualTitleIdRes = null;
								try {
									manualTitleIdRes = getResources()
											.getIdentifier(phoneModelRes,
													"string", getPackageName());
									
									// Both "other" views are hidden as soon as a specific model is
									// shown.
									otherTitleView.setVisibility(View.GONE);
									otherContentView.setVisibility(View.GONE);
									
									// When maker and model both contain the same brand text, the
									// maker is left out of the line so it is not repeated.
									if (phoneMaker.indexOf("HTC") != -1 && phoneModel.indexOf("HTC") != -1) {
										LorriTorLog.logDebug("1111", "TEST");
										manualPhoneView.setText(String.format(
												getText2(R.string.UI_TIP_ON),
												getText2(manualTitleIdRes)
												));
									} else {
										LorriTorLog.logDebug("2222", "TEST");
										manualPhoneView.setText(String.format(
												getText2(R.string.UI_TIP_ON),
												phoneMaker + " " + getText2(manualTitleIdRes)
												));
									}
									
									manualContentView.setText(String.format(
										getText2(manualContentResId), getText2(R.string.SIM_TIPS)+"\n\n"));
									
								} catch (Exception ee) {
									// Used when the title resource can't be resolved: the raw
									// model name is shown, again without the maker when both
									// contain that brand text.
									if (phoneMaker.indexOf("HTC") != -1 && phoneModel.indexOf("HTC") != -1) {
										LorriTorLog.logDebug("3333", "TEST");
										manualPhoneView.setText(String.format(
												getText2(R.string.UI_TIP_ON),
												phoneModel
												));
									} else {
										LorriTorLog.logDebug("4444", "TEST");
										manualPhoneView.setText(String.format(
												getText2(R.string.UI_TIP_ON),
												phoneMaker + " " + phoneModel
												));
									}
									
									manualContentView.setText(String.format(
											getText2(manualContentResId), getText2(R.string.SIM_TIPS)+"\n\n"));
									
								}

							}

						} catch (Exception e) {
							
							// Reached when the model lookup failed. If the model equals the
							// other-brand string and modelProfiles maps the maker to a profile
							// other than "pbap" (ignoring case), an unsupported-phone tip replaces
							// the other note.
							if (phoneModel
									.equalsIgnoreCase(getText2(R.string.OTHER_PHONE_BRAND_MODEL))) {

								checktip: // check tip from profile
								{
									if (modelProfiles != null && modelProfiles
											.containsKey(phoneMaker)) {
										String profile = (String) modelProfiles
												.get(phoneMaker);
										if (!profile
												.equalsIgnoreCase("pbap")) {
											otherContentView
													.setText(String
															.format(getText2(R.string.UI_TITLE_TIPS_UNSUPPORTED),
																	phoneMaker));
											// Leaves the labelled block; it is already the last
											// statement in it.
											break checktip;
										}
									}

								}
							}

						e.printStackTrace();
					}

				}
				// Runs for every case except the first, which sets these two views itself.
				manualTitleView.setText(getText2(R.string.UI_TIP_TUONBL));
				manualNextView.setText(getText2(R.string.UI_TIP_TuOnBl_2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	@Override
	Boolean findWidgets() {
		otherTitleView = (TextView) findViewById(R.id.otherTitle);
		otherContentView = (TextView) findViewById(R.id.otherContent);
		manualTitleView = (TextView) findViewById(R.id.manualTitle);
		// Hidden here even though populateViews later sets its text.
		manualTitleView.setVisibility(View.GONE);
		manualPhoneView = (TextView) findViewById(R.id.manualPhone);
		manualContentView = (TextView) findViewById(R.id.manualContent);
		manualNextView = (TextView) findViewById(R.id.manualNext);
		// Both footer clicks go to onClick below; the inherited buttons must already exist when
		// this runs.
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		return null;
	}
	@Override
	void handleBack() {
		super.handleBack();
		// Same targets as the back button in onClick: an empty model returns to the maker list,
		// otherwise to the model list.
		if(phoneModel.isEmpty()){
			startWithTransition(new Intent(getApplicationContext(), SelectManufacturerActivity.class), "close");
		}else{
			startWithTransition(new Intent(getApplicationContext(), SelectModelActivity.class), "close");
		}
	}

	@Override
	public void onClick(View v) {
		// handlingEvent is checked and set under lockObject and is cleared only in
		// BaseActivity.onCreate, so once one click is accepted every later click on this instance
		// returns at once; nextPressed and backPressed add a per-button guard.
		synchronized(lockObject) {
				if(handlingEvent){
					return;
				}else {
					handlingEvent = true;
				}
		}
		if (v.getId() == R.id.footer_button_next) {
			if (!nextPressed) {
				nextPressed = true;
				startWithTransition(new Intent(getApplicationContext(), ScanActivity.class), "open");
			}

		} else if (v.getId() == R.id.footer_button_back) {
			if (!backPressed) {
				backPressed = true;
				if (phoneModel.isEmpty()) {
					startWithTransition(new Intent(getApplicationContext(), SelectManufacturerActivity.class), "close");
				} else {
					startWithTransition(new Intent(getApplicationContext(), SelectModelActivity.class), "close");
				}
			}
		}
	}
}
