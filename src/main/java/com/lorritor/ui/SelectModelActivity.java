/*
 * Runs the model selection screen, with a sliding side menu of phone makers beside the model list.
 * Every onResume calls initScreen: restoreData picks up the static sharedData map, using
 * BaseActivity.innerMemory when that is set, and falls back to parsing makers from PhoneTips.xml.
 * findViews then fills the widget fields, and bindAdapters loads the selected maker's models,
 * restores stored row selections, attaches listeners and shows pending or named dialogs. If
 * bindAdapters fails, the user is sent to the manufacturer screen. Instance state travels through
 * the m_innerMem, activityParam and isAboutShow bundle keys, and finishingFlag decides whether
 * dialogs survive destruction.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivity;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressWarnings("deprecation")
public class SelectModelActivity extends SlidingActivity
{
    /**
     * Static and shared by every instance; applyConfiguration resizes screenSizer while it is
     * true, and onRetainNonConfigurationInstance clears it.
     */
    public static boolean closingApp = false;

    /// 共享数据
    public static HashMap sharedData = null;
    HashMap makerExtTypes = null;

    ArrayList makerNames;
    ArrayList modelNames;
    ArrayList modelCodes;
    /**
     * Maps a localized model label back to its raw model code; only labels found as string
     * resources get an entry.
     */
    HashMap modelCodeByName = new HashMap();
    PowerManager.WakeLock wakeLock = null;
    ImageView menuButton;
    ImageView slidButton;
    MenuDialog menuDialog;
    MenuListAdapter slidingMenuAdapter;
    ModelListAdapter modelAdapter;
    ScreenSizer screenSizer;
    DialogManager dialogManager = null;
    ListView slidingMenuList;
    ListView modelList;
    RelativeLayout stepsLayout;
    EditText autoCompleteText;
    ImageView stepImage;
    TextView slidingTitle;
    TextView modelTitle;

    /**
     * closeAppFlag is set by closeApp and only reaches the destroy log. finishingFlag marks a
     * recreation, so onDestroyHook keeps dialogs instead of removing them.
     */
    public boolean closeAppFlag = false;
    public boolean finishingFlag = false;
    Bundle activityParam = null;
    ModelHandler dialogCallback = null;

    ArrayList pendingMakers = new ArrayList();
    ArrayList pendingModels = new ArrayList();

    Document phoneTipsDoc = null;
    ModelState modelState = null;
    SharedPreferences prefs;
    String selectedMaker;
    String selectedModel;
    String displayName;

    /**
     * Guards backPressed so that two back presses cannot both start a screen switch.
     */
    Object backLock = new Object();
    boolean backPressed = false;
    ModelHandler dialogCallbackImpl = new ModelHandler(this);

    DialogInterface.OnClickListener dialogClickListener = new ModelDialogClickListener(this);

    String logTag = "[select your old phone]";

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest value by adding
     * 0.5 before truncation; at density 1.5, 3dp gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Rebuilds modelCodes and modelNames for one maker from a fresh parse of PhoneTips.xml. When
     * parsing succeeds the two lists stay index-aligned: entry i of modelNames is the localized
     * label for entry i of modelCodes, or the raw code when no label exists, and both lists end
     * with the catch-all entry.
     */
    void loadModels(final String maker)
    {
        modelCodes = new ArrayList();
        ArrayList modelListTemp = new ArrayList();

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
            // The maker name is bound as an XPath variable rather than pasted into the expression.
            xpath.setXPathVariableResolver(new XPathVariableResolver()
            {
                @Override
                public Object resolveVariable(QName variableName)
                {
                    // Every variable name resolves to the maker string, and the expression uses
                    // only $maker; a null maker becomes the text null.
                    return String.valueOf(maker);
                }
            });
            String expression = "PhoneTips/Manufacturer[@name=$maker]/Model";
            NodeList nodes = (NodeList) xpath.evaluate(expression, doc,
                    XPathConstants.NODESET);

            int length = nodes.getLength();

            for (int i = 0; i < length; i++)
            {
                Element node = (Element) nodes.item(i);
                String model = node.getAttribute("name");
                LorriTorLog.logDebug(logTag, "model:" + model);
                modelCodes.add(model);
            }

            // Sorting happens before the labels are built, so both lists follow raw code order
            // rather than label order.
            Collections.sort(modelCodes);
            modelCodeByName.clear();

            for (int i = 0; i < modelCodes.size(); i++)
            {
                String temp = (String) modelCodes.get(i);

                try
                {
                    // Resource names join the maker and the code with an underscore and turn
                    // spaces into underscores; maker A B with code C 1 looks up A_B_C_1.
                    String name = maker + "_" + temp;
                    name = name.replace(' ', '_');
                    Integer id = getResources().getIdentifier(name, "string", getPackageName());
                    // getIdentifier returns 0 for an unknown name and getString then throws, so
                    // the catch below falls back to the raw code.
                    String number = getResources().getString(id);
                    modelListTemp.add(number);
                    modelCodeByName.put(number, temp);
                }
                catch (Exception e)
                {
                    modelListTemp.add(temp);
                }
            }

            // Appended after sorting, so the catch-all entry is always last in both lists.
            modelCodes.add(getResources().getString(R.string.OTHER_PHONE_BRAND_MODEL));
            modelListTemp.add(getResources().getString(R.string.OTHER_PHONE_BRAND_MODEL));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Assigned even after a failure, so each call replaces the previous maker's list; after a
        // failure it holds only the labels built before the error, possibly none.
        modelNames = modelListTemp;
    }

    /**
     * Builds the maker list and the exttype map for the side menu when restoreData cannot read
     * them. Unlike the manufacturer screen, it keeps every XML maker, sorted in String natural
     * order (uppercase before lowercase), and appends the catch-all entry after sorting.
     */
    private void loadMakers()
    {
        makerNames = new ArrayList();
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

                // An absent exttype attribute comes back as an empty string, so this check is what
                // applies the general default.
                if (exttype == null || exttype.length() <= 0)
                {
                    exttype = "general";
                }

                LorriTorLog.logDebug(logTag, "maker:" + maker + "; type: " + exttype);

                if (!maker.equalsIgnoreCase("Others"))
                {
                    makerNames.add(maker);
                    makerExtTypes.put(maker, exttype);
                }
            }

            // putSharedValue needs sharedData to be non-null; restoreData creates the map before
            // it can call this method.
            putSharedValue("makerExtType", makerExtTypes);
            Collections.sort(makerNames);
            makerNames.add(this.getStringById(R.string.OTHER_PHONE_BRAND_MODEL));
            putSharedValue("phoneMakers", makerNames);
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @brief Show apply exit dialog
     * 
     * @param: 无
     * @return: 无
     */
    void Dlg_APP_Exit()
    {
        // requireNonNull throws at once if onCreate has not created dialogManager. As a
        // no-argument method declared here, this method's name can appear in the DMIDialogManager
        // list that invokeDialogMethods runs.
        AlertBuilder dialog = new AlertBuilder(Objects.requireNonNull(dialogManager), this,
                "Dlg_APP_Exit", activityParam);
        dialog.setTitle(R.string.app_name_0);
        dialog.setMessage(getStringById(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR));
        dialog.setOnCancelListener(new ModelDialogCancelListener(this));
        dialog.setPositiveButton(R.string.UI_MSGBOX_BTN_YES, dialogClickListener);
        dialog.setNegativeButton(R.string.UI_MSGBOX_BTN_NO, dialogClickListener);
        dialog.show();
    }

    Object getSharedValue(String key)
    {
        // sharedData must be set first, as restoreData does; a missing key returns null rather
        // than throwing.
        return sharedData.get(key);
    }

    public String getStringById(int id)
    {
        return getResources().getString(id);
    }

    /**
     * @brief Init screen
     */
    protected void initScreen()
    {
        // Order matters: restoreData sets the shared map and selectedMaker, findViews fills the
        // widget fields, and only then can bindAdapters use both.
        restoreData();
        findViews();

        try
        {
            bindAdapters();
        }
        catch (Exception e)
        {
            // If binding fails, this screen is replaced by the manufacturer screen with the
            // closing transition.
            this.startScreen(new Intent().setClass(this,
				                        SelectManufacturerActivity.class), "close");
            e.printStackTrace();
        }
    }

    /**
     * @brief Start screen
     * @param Intent
     * @return 无
     */
    void startScreen(Intent localIntent, String type)
    {
        // Starts the target and then finishes this activity, so the target replaces it. Only the
        // type open, in any case, picks the opening animations; every other value, including null,
        // gets the closing ones.
        startActivity(localIntent);

        if ("open".equalsIgnoreCase(type))
        {
            overridePendingTransition(R.anim.slide_open_enter, R.anim.slide_open_exit);
        }
        else
        {
            overridePendingTransition(R.anim.slide_close_enter, R.anim.slide_close_exit);
        }

        finish();

    }
    /**
     * @brief Apply SelectModelActivity layout configuration.
     */
    protected void applyConfiguration(Configuration newConfig)
    {
        // The menu is always dismissed first and, if the static menu flag is still set, shown
        // again sized for the new display.
        if (menuDialog != null)
        {
            menuDialog.dismiss();
        }

        if (MenuDialog.menuShown && menuDialog != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            menuDialog.showMenu(dm.widthPixels, dm.heightPixels);
        }

        if (closingApp)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenSizer.resize(dm.widthPixels, dm.heightPixels);
        }
    }

    /**
     * @brief 恢复Activity参数值.
     *
     * @param
     *
     * innerState 保存Activity参数值.
     *
     * @return 无 .
     */
    protected void restoreState(Bundle innerState)
    {
        if (innerState != null)
        {
            if (innerState.containsKey("m_innerMem"))
            {
                // Both sharedData and BaseActivity.innerMemory are read from the same bundle
                // entry, so restoreData's innerMemory branch applies on the next initScreen.
                sharedData = (HashMap) innerState.getSerializable("m_innerMem");
                BaseActivity.innerMemory = (HashMap) innerState.getSerializable("m_innerMem");
            }

            if (innerState.containsKey("activityParam"))
            {
                activityParam = innerState.getBundle("activityParam");
                // A saved activityParam marks this as a recreation: it triggers the about dialog
                // rebuild below and makes onDestroyHook keep dialogs.
                finishingFlag = true;
            }

            if (innerState.containsKey("isAboutShow"))
            {
                MenuDialog.menuShown = innerState.getBoolean("isAboutShow");
            }
        }

        if (MenuDialog.menuShown)
        {
            // The about view is rebuilt only on a recreation with the menu flag set, and any
            // earlier menu dialog is dismissed first.
            if (finishingFlag)
            {
                if (menuDialog != null)
                {
                    menuDialog.dismiss();
                    menuDialog = null;
                }

                menuDialog = new MenuDialog(SelectModelActivity.this, R.style.menu);
                menuDialog.showAbout();
            }
        }
    }

    /**
     * @brief log exceptions
     * 
     * @param exc
     * @return 无
     */
    public void logException(Exception exc)
    {
        exc.printStackTrace();
        String message = exc.toString();
        // Each failure is both printed and sent to the app log under this screen's tag.
        LorriTorLog.logError(logTag, message);
    }

    void putSharedValue(String key, Object value)
    {
        sharedData.put(key, value);
    }

    protected void onPauseHook()
    {
    }

    protected void saveState(Bundle outState)
    {
        // Writes exactly the keys that restoreState reads; isAboutShow carries the static menu
        // flag.
        outState.putSerializable("m_innerMem", sharedData);
        outState.putBundle("activityParam", activityParam);
        outState.putBoolean("isAboutShow", MenuDialog.menuShown);
    }
    
    protected void onDestroyHook()
    {
        LorriTorLog.logDebug(logTag, "onDestroy,m_close_app:" + closeAppFlag);

        if (dialogManager != null)
        {
            // removeAll(true) runs on a real destruction and removeAll(false) when finishingFlag
            // marks a recreation.
            if (!finishingFlag)
            {
                dialogManager.removeAll(true);
            }
            else
            {
                dialogManager.removeAll(false);
            }
        }

        // The flag is reset afterwards, so the next destruction is treated as final unless
        // something sets it again.
        finishingFlag = false;
    }

    /**
     * @brief Finds screen views.
     */
    boolean findViews()
    {
        slidingTitle = (TextView) findViewById(R.id.header_title_slidingmenu);
        modelTitle = (TextView) findViewById(R.id.header_title_model);
        slidingMenuList = (ListView) findViewById(R.id.slidingMenuList);
        modelList = (ListView) findViewById(R.id.modelList);
        slidButton = (ImageView) findViewById(R.id.slid);
        modelTitle.setClickable(true);

        stepsLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutSteps);

        autoCompleteText = (EditText) findViewById(R.id.autoCompleteText);
        menuButton = (ImageView) findViewById(R.id.menuButton);
        stepImage = (ImageView) findViewById(R.id.image_step);
        return true;
    }

    /**
     * @brief Read data.
     */
    void restoreData()
    {
        if (SelectModelActivity.sharedData == null)
        {
            // Ensures the map exists, then switches to BaseActivity.innerMemory when that is set,
            // so both references then point to one map object.
            SelectModelActivity.sharedData = new HashMap();

        }

        if (BaseActivity.innerMemory != null)
        {
            SelectModelActivity.sharedData = BaseActivity.innerMemory;
        }

        // Only an exception, such as a failed cast, triggers the fallback; absent keys just leave
        // the fields null. The fallback reparses the XML and reads the maker from the info
        // preferences, with an empty string as the default.
        try
        {
            makerNames = (ArrayList) getSharedValue("phoneMakers");
            selectedMaker = (String) getSharedValue("m_phoneMaker");
            makerExtTypes = (HashMap) getSharedValue("makerExtType");
        }
        catch (Exception e)
        {
            loadMakers();
            prefs = getSharedPreferences("info", Activity.MODE_PRIVATE);
            selectedMaker = prefs.getString("m_phoneMaker", "");
        }
    }

    /**
     * @brief Disp data and bind adapters
     */
    boolean bindAdapters()
    {
        slidingTitle.setText(R.string.UI_TITLE_SELECTMANUFACTURERACTIVITY);
        stepsLayout.setVisibility(8);
        modelTitle.setText(R.string.UI_TITLE_SELECTMODELACTIVITY);
        LorriTorLog.logInfo(logTag, "get m_phoneMaker from application");
        // Models are reparsed from the asset on every bind, using whichever maker restoreData
        // found.
        loadModels(selectedMaker);

        // An index of -1 leaves no row selected when nothing was stored.
        int index = -1;

        if (getSharedValue("manufacturerIndex") != null)
        {
            index = (Integer) getSharedValue("manufacturerIndex");
        }

        slidingMenuAdapter = new MenuListAdapter(this, this);
        slidingMenuAdapter.setSelectedPosition(index);
        slidingMenuList.setAdapter(slidingMenuAdapter);
        slidingMenuList.setSelection(index);
        slidingMenuList.setOnItemClickListener(new MakerItemClickListener(this));
        
        // The model list uses its own stored index and resets it to -1 when absent, so the maker
        // index is not carried over.
        if (getSharedValue("modelIndex") != null)
        {
            index = (Integer) getSharedValue("modelIndex");
        } else
        {
        	index = -1;
        }

        modelAdapter = new ModelListAdapter(this, this);
        modelAdapter.setSelectedPosition(index);
        modelList.setAdapter(modelAdapter);
        modelList.setSelection(index);
        modelList.setOnItemClickListener(new ModelManualItemClickListener(this));
        autoCompleteText.clearFocus();
        autoCompleteText.addTextChangedListener(new ModelSearchWatcher(this));

        setupMenuButton();

        slidButton.setOnClickListener(new MenuButtonClickListener(this));
        return true;
    }

    /**
     * @brief Invoke dialog method
     */
    protected void invokeDialogMethods()
    {
        // Each name must match a no-argument method declared on the runtime class itself, because
        // getDeclaredMethod ignores inherited methods. Names run in list order, and an exception
        // skips only that name.
        ArrayList dialogs = activityParam.getStringArrayList("DMIDialogManager");

        // A missing or empty list runs nothing; activityParam itself must be non-null, and
        // onCreate creates it when absent.
        if (dialogs != null && dialogs.size() != 0)
        {
            for (Iterator iterator = dialogs.iterator(); iterator.hasNext();)
            {
                String dialog = (String) iterator.next();
                try
                {
                    Method dMethod = getClass().getDeclaredMethod(dialog);
                    dMethod.invoke(this);
                }
                catch (NoSuchMethodException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (InvocationTargetException e)
                {
                    // An exception thrown inside the dialog method arrives wrapped here and is
                    // only printed, and the loop moves on to the next name.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @brief Shows pending dialogs and sets up the menu button.
     */
    void setupMenuButton()
    {
        // Dialogs already held by the manager take priority; named dialog methods run only when
        // the manager is empty.
        if (dialogManager.count() > 0)
        {
            dialogManager.showAll();
        }
        else
        {
            invokeDialogMethods();
        }

        menuButton.setOnClickListener(new ListButtonClickListener(this));
    }

    /**
     * @brief Show menu dialog
     */
    void showMenu()
    {
        LorriTorLog.logDebug("LorriTor", "ShowMenu");
        String currentClassName = this.getClass().getName();
        menuDialog = new MenuDialog(this, R.style.menu);
        menuDialog.setCanceledOnTouchOutside(true);

        Window window = menuDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Offsets the dialog from its centred default position toward the top-right corner.
        // Example: a 1080 x 1920 display at density 3 gives x = 540 - 180 = 360 and y = -(960 -
        // 372) = -588.
        lp.x = dm.widthPixels / 2 - dpToPx(this, 60f);
        lp.y = -(dm.heightPixels / 2 - dpToPx(this, 124f));
        window.setAttributes(lp);
        menuDialog.setExitListener(new ExitDialogOkListener(this));
        menuDialog.setOkListener(new DialogConfirmListener(this));
        menuDialog.setInfoListener(new DialogCancelListener(this));
        menuDialog.show();
    }

    /**
     * @brief Opens the guide screen, remembering this screen as the previous view.
     */
    void previewModelActivity()
    {
        String currentClassName = this.getClass().getName();
        LorriTorLog.logDebug("LorriTor", "preView: " + currentClassName);
        // Records this class name under pre_view, the key that
        // SelectManufacturerActivity.prepareData reads from innerMemory when the two maps are the
        // same object. Unlike startScreen, this leaves the current activity open.
        sharedData.put("pre_view", currentClassName);
        Intent previewIntent = new Intent();
        previewIntent.setClassName(getApplicationContext(),
                "com.lorritor.ui.GuideActivity");
        startActivity(previewIntent);
    }

    /**
     * @brief Opens the manufacturer screen, remembering this screen as the previous view.
     */
    void previewManufacturerActivity()
    {
        String currentClassName = this.getClass().getName();
        LorriTorLog.logDebug("LorriTor", "preView: " + currentClassName);
        // Same pre_view bookkeeping as previewModelActivity, but it opens the manufacturer screen
        // while keeping this activity alive underneath.
        sharedData.put("pre_view", currentClassName);
        Intent previewIntent = new Intent();
        previewIntent.setClassName(getApplicationContext(),
                "com.lorritor.ui.SelectManufacturerActivity");
        startActivity(previewIntent);
    }

    /**
     * @brief Close App
     */
    void closeApp()
    {
        closeAppFlag = true;
        // finish alone ends this activity; the flag is only logged later by onDestroyHook.
        finish();
    }

    /**
     * @brief Called when the user presses back.
     */
    @Override
    public void onBackPressed()
    {
        // Only the first back press proceeds; backPressed is never cleared, since startScreen
        // finishes this activity.
        synchronized (backLock)
        {
            if (backPressed)
            {
                return;
            }
            else
            {
                backPressed = true;
            }
        }

        // Task-root status is only logged; the manufacturer screen opens either way.
        boolean root = isTaskRoot();
        LorriTorLog.logDebug(logTag, "Is task root: " + root);
        this.startScreen(new Intent(this,
                            SelectManufacturerActivity.class), "close");
    }

    /**
     * @brief Hook function on configuration changed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Each lifecycle hook in this class runs inside a try/catch like this one, so an Exception
        // from the hook is logged instead of escaping the framework callback.
        try
        {
            // Keeps the UiException handler valid for the compiler.
            if (false)
            {
                throw (UiException) null;
            }
            applyConfiguration(newConfig);
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The side menu layout is set as the behind view before the main content, and the settings
        // that follow shape its shadow, offset and fade.
        setBehindContentView(R.layout.layout_slidingmenu);
        SlidingMenu menu = this.getSlidingMenu();
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        
        menu.setTouchModeAbove(1);
        setContentView(R.layout.layout_model);
        LinearLayout stepframe = (LinearLayout) findViewById(R.id.step_frame);
        stepframe.setVisibility(8);
        
        // Created here only when absent; onRestoreInstanceState, which runs after onStart, may
        // later replace activityParam with the saved bundle.
        if (activityParam == null)
        {
            activityParam = new Bundle();
        }

        if (dialogManager == null)
        {
            LorriTorLog.logDebug("DMI", "DialogManager created!!");
            // The manager is built with the activityParam Bundle current at this point.
            dialogManager = new DialogManager(activityParam);
        }
    }


    /**
     * @brief Application destroyed.
     */

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (false)
            {
                throw (UiException) null;
            }
            onDestroyHook();
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * @brief Application paused.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            if (false)
            {
                throw (UiException) null;
            }
            onPauseHook();
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * @brief Restore from Bundle
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        try
        {
            if (false)
            {
                throw (UiException) null;
            }
            restoreState(savedInstanceState);
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * @brief Application resumed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            if (false)
            {
                throw (UiException) null;
            }
            // initScreen runs on every resume, so the shared data, model lists and adapters are
            // rebuilt each time the screen returns.
            initScreen();
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }

    /**
     * @brief Application on retained non configuration instance.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        LorriTorLog.logInfo(logTag,
				        "app on retain non configuraion instance");
        // Called during a configuration-change recreation; setting finishingFlag makes
        // onDestroyHook keep dialogs, and the Boolean true it returns is the retained object.
        closingApp = false;
        finishingFlag = true;
        return finishingFlag;
    }

    /**
     * @brief Save to Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        try
        {
            if (false)
            {
                throw (UiException) null;
            }
            // Runs after the base save, so the app's keys are added to the same bundle the
            // framework fills.
            saveState(outState);
        }
        catch (UiException ui)
        {
            logException(ui);
        }
        catch (Exception e)
        {
            logException(e);
        }
    }
}
