/*
 * Shows the list of phone makers the user picks from. populateViews parses the PhoneTips.xml asset
 * and stores each maker's exttype in the shared values, defaulting to general. It keeps only the
 * built-in makers that the XML also lists, then appends a localized catch-all entry. It then
 * resolves a drawable for every row, binds the adapter and reselects any stored manufacturerIndex.
 * prepareData copies phoneMakers and makerExtType from the shared values into fields and reads the
 * previous view name from innerMemory, and back navigation is guarded so only the first press
 * leaves for the home screen.
 */
package com.lorritor.ui;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * @class SelectManufacturerActivity
 *
 * @brief 选择手机制造商Activity.
 */
public class SelectManufacturerActivity extends ViewController
{
    /// 列表框.
    ListView manufacturerList;
    /// 列表适配器.
    ManufacturerAdapter manufacturerAdapter = null;
    
    ArrayList pendingList = new ArrayList();
    ArrayList makerNames;
    ArrayList makerIconIds;
    ArrayList makerDisplayNames;
    HashMap makerExtTypes;
    HashMap<Object, Integer> makerIconIdMap;
    /**
     * Maps each built-in maker name to its drawable resource name; keys must match the strings in
     * addDefaultMakers exactly, because the icon lookup uses the list entry itself as the key.
     */
    HashMap makerAssetNames = new HashMap();
    private String previewName = null;
    ScreenSizer screenSizer;
    ModelState modelState = null;
    /**
     * Static, so it applies to every instance at once; while true, each configuration change
     * resizes screenSizer to the current display's pixel size.
     */
    public static boolean sizeOnConfigChange = false;

    /**
     * @constructor SelectManufacturerActivity
     *
     * 默认构造函数.
     */
    public SelectManufacturerActivity()
    {
        logTag = "[select your phone manufacturer]";
        // Filled once per instance, before any lifecycle call; a maker added to addDefaultMakers
        // without an entry here gets a null drawable name.
        makerAssetNames.put("ASUS", "asus");
        makerAssetNames.put("Samsung", "samsung");
        makerAssetNames.put("Apple", "apple");
        makerAssetNames.put("HuaWei", "huawei");
        makerAssetNames.put("Lenovo", "lenovo");
        makerAssetNames.put("LG", "lg");
        makerAssetNames.put("MI", "mi");
        makerAssetNames.put("HTC", "htc");
        makerAssetNames.put("SONY", "sony");
        makerAssetNames.put("TEST", "test");
        makerAssetNames.put("ZTE", "zte");
        makerAssetNames.put("Motorola", "motorola");
        makerAssetNames.put("Nokia", "nokia");
        makerAssetNames.put("TCL", "tcl");
        makerAssetNames.put("Alcatel", "alcatel");
        makerAssetNames.put("BlackBerry", "blackberry");
        makerAssetNames.put("Sony Ericsson", "sonyericsson");
    }
    
    /**
     * @brief Prepare make data
     */
    @Override
    Boolean prepareData(Object[] modelParams)
    {
        // Both keys must be present; if either is missing, the fields keep whatever they already
        // held.
        if (hasKey("makerExtType") && hasKey("phoneMakers"))
        {
            makerNames = (ArrayList) getValue("phoneMakers");
            makerExtTypes = (HashMap) getValue("makerExtType");
        }
        
        if (null != innerMemory)
        {
            // pre_view holds the class name of the screen that opened this one; it is only logged
            // here.
            if (innerMemory.containsKey("pre_view"))
            {
                previewName = (String) innerMemory.get("pre_view");
            }
        }

        LorriTorLog.logInfo("ViewController", "" + previewName);

        return true;
    }

    /**
     * @brief Resizes the screen sizer after a configuration change when enabled.
     */
    @Override
    public void onConfigurationChangedEqually(Configuration newConfig)
    {
        super.onConfigurationChangedEqually(newConfig);
        
        if (sizeOnConfigChange)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenSizer.resize(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * @brief Sets SelectManufacturerActivity layout.
     */
    @Override
    void setLayout()
    {
        setContentView(R.layout.layout_list);
        LinearLayout stepframe = (LinearLayout) findViewById(R.id.step_frame);
        stepframe.setVisibility(8);
    }

    /**
     * @brief Populate views.
     */
    @Override
    Boolean populateViews()
    {
        headerTitle.setText(R.string.UI_TITLE_SELECTMANUFACTURERACTIVITY);
        stepsLayout.setVisibility(8);
        LorriTorLog.logDebug(logTag, "first time load phone tips xml.(Maker)");
        // The maker list and the exttype map are rebuilt from scratch on every call, replacing
        // anything prepareData set.
        makerNames = new ArrayList();
        ArrayList makerListTemp = new ArrayList();
        makerExtTypes = new HashMap();

        try
        {
            AssetManager assetManager = getResources().getAssets();
            InputStream is = assetManager.open("PhoneTips.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            try
            {
                doc = db.parse(is);
            }
            finally
            {
                is.close();
            }
            XPath xpath = XPathFactory.newInstance().newXPath();
            String expression = "PhoneTips/Manufacturer";
            NodeList nodes = (NodeList) xpath.evaluate(expression, doc,
                    XPathConstants.NODESET);
            int length = nodes.getLength();

            for (int i = 0; i < length; i++)
            {
                Element node = (Element) nodes.item(i);
                String maker = node.getAttribute("name");
                String exttype = node.getAttribute("exttype");
                // getAttribute returns an empty string for an absent attribute, so the length
                // check is what applies the general default.
                if (null == exttype || exttype.length() <= 0)
                {
                    exttype = "general";
                }

                LorriTorLog.logDebug(logTag, "maker:" + maker + "; type: " + exttype);
                // The XML's own catch-all entry is dropped, whatever its case, because a localized
                // one is appended after filtering.
                if (!maker.equalsIgnoreCase("Others"))
                {
                    makerListTemp.add(maker);
                    makerExtTypes.put(maker, exttype);
                }
            }

            // Stored before filtering, so the map still holds types for XML makers that are not in
            // the built-in list.
            putValue("makerExtType", makerExtTypes);
            // makerNames is empty at this point, so the final order comes from addDefaultMakers,
            // not from the XML.
            addDefaultMakers();

            // Keep only the default makers that are listed in PhoneTips.xml.
            for (int i = 0; i < makerNames.size(); )
            {
                String temp = (String) makerNames.get(i);
                boolean found = false;

                for (int j = 0; j < makerListTemp.size(); j++)
                {
                    if (temp.equals(makerListTemp.get(j)))
                    {
                        found = true;
                        break;
                    }
                }

                // The index advances only when an entry is kept, because remove shifts the next
                // item into slot i. Example: defaults [A, B, C] with XML makers [C, A] remove B at
                // i = 1, recheck C at i = 1, and leave [A, C]. The match is case-sensitive.
                if (found == false)
                {
                    makerNames.remove(i);
                }
                else
                {
                    i++;
                }
            }

            // The catch-all entry is always last; the icon loop below relies on that position.
            makerNames.add(getText2(R.string.OTHER_PHONE_BRAND_MODEL));
            putValue("phoneMakers", makerNames);
            is.close();
        }
        catch (Exception e)
        {
            // Any asset, parse or XPath failure ends here and returns false before the icon lists
            // and the adapter are built.
            e.printStackTrace();
            return false;
        }
        
        makerIconIds = new ArrayList();
        makerDisplayNames = new ArrayList();
        makerIconIdMap = new HashMap<Object, Integer>();

        for (int i = 0; i < makerNames.size(); i++)
        {
            int iconId = 0;

            // The final row is the catch-all entry and uses the others drawable; getIdentifier
            // returns 0 for any name it cannot resolve.
            if (i == makerNames.size() - 1)
            {
                iconId = getResources().getIdentifier("others", "drawable", getPackageName());
            }
            else
            {
                iconId = getResources().getIdentifier((String) makerAssetNames.get(makerNames.get(i)), "drawable", getPackageName());
            }

            makerIconIds.add(iconId);
            makerDisplayNames.add(makerNames.get(i));
            // Keyed by the display name, so if a name appears twice the map keeps the icon id of
            // the later row.
            makerIconIdMap.put(makerNames.get(i), iconId);
        }

        manufacturerAdapter = new ManufacturerAdapter (this, this, R.layout.item_manufacturer, makerDisplayNames);
        // An index of -1 leaves no row selected when no manufacturerIndex was stored.
        int index = -1;
        
        if (getValue("manufacturerIndex") != null)
        {
        	index = (Integer)getValue("manufacturerIndex");
        }
        manufacturerAdapter.setSelectedPosition(index);
        manufacturerList.setAdapter(manufacturerAdapter);
        manufacturerList.setSelection(index);
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new ManufacturerSearchWatcher(this));
        manufacturerList.setOnItemClickListener(new ManufacturerItemClickListener(this));

        // Dialogs the manager still holds are shown again over the newly bound list.
        if (dialogManager.count() > 0)
        {
            dialogManager.showAll();
        }

        return true;
    }

    /**
     * @brief Find andInitialize Widgets
     */
    @Override
    Boolean findWidgets()
    {
        manufacturerList = (ListView) findViewById(R.id.manufacturerList);
        stepsLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutSteps);
        return true;
    }
    
    @Override
    void handleBack()
    {
        // The flag is checked and set under lockObject, so of two back presses only one can pass;
        // the flag is not cleared here.
        synchronized (lockObject)
        {
            if (handlingEvent)
            {
                return;
            }

            handlingEvent = true;
        }

        super.handleBack();
        // Runs the parent's back handling first, then opens the home screen with the closing
        // transition.
        this.startWithTransition(new Intent(this, HomeActivity.class), "close");
    }
    

    /**
     * @brief Restore from Bundle
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is optional; they match the keys that SelectModelActivity.saveState writes.
        if (savedInstanceState != null && savedInstanceState.containsKey("m_innerMem"))
        {
            innerMemory = (HashMap) savedInstanceState.getSerializable("m_innerMem");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("activityParam"))
        {
            activityParams = savedInstanceState.getBundle("activityParam");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("isAboutShow"))
        {
            MenuDialog.menuShown = savedInstanceState.getBoolean("isAboutShow");
        }
    }

    
    /**
     * Appends, without clearing, the seventeen built-in makers in the order the list will show
     * them; populateViews calls it right after creating an empty list.
     */
    public void addDefaultMakers()
    {
        makerNames.add("ASUS");
        makerNames.add("Samsung");
        makerNames.add("Apple");
        makerNames.add("HuaWei");
        makerNames.add("Lenovo");
        makerNames.add("LG");
        makerNames.add("MI");
        makerNames.add("HTC");
        makerNames.add("SONY");
        makerNames.add("TEST");
        makerNames.add("ZTE");
        makerNames.add("Motorola");
        makerNames.add("Nokia");
        makerNames.add("TCL");
        makerNames.add("Alcatel");
        makerNames.add("BlackBerry");
        makerNames.add("Sony Ericsson");
    }

    
}
