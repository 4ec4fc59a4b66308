/*
 * Turns the text of a single vCard into an Item. ParseOneVCard removes NUL characters and clears
 * the shared mIncorrectField list. Then parse picks a version and codec (judgeVersion), optionally
 * rebuilds the line structure (verifyVCard), and runs the codec into a VCardReader, retrying once
 * with the 3.0 codec when the 2.1 codec fails. The first parsed entry is then mapped onto the
 * Item: field by field through the tag-to-ID maps of VxxConfig, or by TITLE and URL only when
 * bParsingVCard is false. mVersion is kept on the instance, so later calls reuse the version
 * chosen earlier.
 */
package com.lorritor.vxx.vcard;

import android.content.Context;

import com.lorritor.config.Logger;
import com.lorritor.publicobj.Field;
import com.lorritor.publicobj.Item;
import com.lorritor.vcard.VCardReader;
import com.lorritor.vcard.VxxEntry;
import com.lorritor.vcard.VxxProperty;
import com.lorritor.vcard.codec.CodecSettings;
import com.lorritor.vcard.codec.VCard30Parser;
import com.lorritor.vxx.VxxConfig;
import com.lorritor.vcard.VxxParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VCardParser {
    public final static String VERSION_VCARD21 = "vcard2.1";
    public final static int VERSION_VCARD21_INT = 1;

    public final static String VERSION_VCARD30 = "vcard3.0";
    public final static int VERSION_VCARD30_INT = 2;

    private final static String TAG = "VCardParser";

    static public Context mContext = null;

    /**
     * Static, so all instances share it; ParseOneVCard clears it before and after a run and copies
     * whatever it holds after a successful parse into the Item under ID 9005.
     */
    public static ArrayList<String> mIncorrectField = new ArrayList<String>();


    /**
     * Codec chosen by judgeVersion; it is rebuilt on every parse call, since mVersion only ever
     * holds one of the two version constants once set.
     */
    CodecSettings mParser = null;
    /**
     * Null until the first judgeVersion call and never reset afterwards, so detection from the
     * text happens once per instance.
     */
    String mVersion = null;

    private void judgeVersion(String vcardStr) {

        // step.1 check version string
        if (mVersion == null) {
            // The search needs a preceding newline, so a VERSION line at the very start of the
            // text is not found and the card is treated as 2.1.
            int verIdx = vcardStr.indexOf("\nVERSION:");
            if (verIdx == -1) {
                mVersion = VERSION_VCARD21;
            } else {
                // Takes the text up to the next newline, or to the end when none follows the
                // VERSION line.
                int verEnd = vcardStr.indexOf("\n", verIdx + 1);
                if (verEnd == -1)
                    verEnd = vcardStr.length();
                // For "BEGIN:VCARD\r\nVERSION:3.0\r\n", verStr is "\nVERSION:3.0\r"; index 0 is
                // the newline, so the > 0 tests match anywhere in the line, and "2.1" wins when
                // both appear.
                String verStr = vcardStr.substring(verIdx, verEnd);
                if (verStr.indexOf("2.1") > 0) {
                    mVersion = VERSION_VCARD21;
                } else if (verStr.indexOf("3.0") > 0) {
                    mVersion = VERSION_VCARD30;
                } else {
                    // Any other version text falls back to 2.1.
                    mVersion = VERSION_VCARD21;
                }
            }
        }

        // step.2 choose parser
        if (mVersion.equals(VERSION_VCARD21))
            mParser = new CodecSettings();
        if (mVersion.equals(VERSION_VCARD30))
            mParser = new VCard30Parser();

    }

    /*
        3 cases:

        QP over multi-lines
        QP with '='
        non-QP over multi-lines

     */
    private String verifyVCard(String vcardStr) {

        // Turning CRLF into LF first lets one split handle both endings; every rebuilt line gets
        // CRLF. String.split drops trailing empty strings.
        String[] strlist = vcardStr.replaceAll("\r\n", "\n").split("\n");


        StringBuilder v21str = new StringBuilder("");
        // Both flags set means the previous line was a quoted-printable soft break whose CRLF was
        // withheld, so the current line is appended straight onto it.
        boolean bQuotedPrintable = false;
        boolean bEndByEqual = false;
        for (int i = 0; i < strlist.length; i++) {
            if (bQuotedPrintable && bEndByEqual) {  // when a line is end with '=', it may include blanks at begin of next line
                // Another trailing '=' continues the soft break: the '=' is cut and joining goes
                // on with the next line.
                if (strlist[i].length() > 0 && strlist[i].charAt(strlist[i].length() - 1) == '=') {
                    String strTemp = strlist[i].substring(0, strlist[i].length() - 1);
                    // The leading blank is dropped only when VxxParser.trimFoldedSpaces is set.
                    if (strTemp.length() > 0 && strTemp.charAt(0) == ' ' && VxxParser.trimFoldedSpaces)
                        strTemp = strTemp.substring(1);
                    v21str.append(strTemp);
                } else {
                    String strTemp = strlist[i];
                    if (strTemp.length() > 0 && strTemp.charAt(0) == ' ' && VxxParser.trimFoldedSpaces)
                        strTemp = strTemp.substring(1);

                    // This line ends the quoted-printable value, so the line is closed and the
                    // flags are reset.
                    v21str.append(strTemp).append("\r\n");
                    bQuotedPrintable = false;
                    bEndByEqual = false;
                }
            } else {  // a new line
                // Treated as a continuation when there is no colon, a colon at position 0, or a
                // leading blank (folded line).
                if (strlist[i].indexOf(":") <= 0 || (strlist[i].indexOf(":") > 0 && strlist[i].charAt(0) == ' ')) {
                    // A blank line directly before a property line is kept as its own line.
                    if (strlist[i].length() == 0 && strlist[i + 1].indexOf(":") > 0) {
                        v21str.append(strlist[i]).append("\r\n");

                    } else if (strlist[i].length() > 0) { // if current line is not the start of a new value, remove previous \r \n
                        // Deleting the CRLF just written glues this line onto the previous one;
                        // "NOTE:abc" followed by " def" yields "NOTE:abcdef\r\n".
                        if (v21str.length() >= 2)
                            v21str.delete(v21str.length() - 2, v21str.length());
                        // Unlike in the quoted-printable branch, the blank is dropped here
                        // whatever VxxParser.trimFoldedSpaces says.
                        if (strlist[i].charAt(0) == ' ') { // folded line: drop the leading blank
                            v21str.append(strlist[i].substring(1)).append("\r\n");
                        } else {
                            v21str.append(strlist[i]).append("\r\n");
                        }
                    } else {
                        v21str.append(strlist[i]).append("\r\n");
                    }
                    continue;
                }

                // Only the part before the first colon is checked, and the match is
                // case-sensitive.
                String strParam = strlist[i].substring(0, strlist[i].indexOf(":"));
                if (strParam.indexOf("QUOTED-PRINTABLE") < 0)
                    bQuotedPrintable = false;
                else
                    bQuotedPrintable = true;

                // bEndByEqual is only updated for quoted-printable lines; it is only read together
                // with bQuotedPrintable, so a stale value has no effect.
                if (bQuotedPrintable) {
                    if (strlist[i].charAt(strlist[i].length() - 1) == '=')
                        bEndByEqual = true;
                    else
                        bEndByEqual = false;
                }

                // Example: "NOTE;ENCODING=QUOTED-PRINTABLE:=41=" followed by "=42" becomes
                // "NOTE;ENCODING=QUOTED-PRINTABLE:=41=42\r\n".
                if (bQuotedPrintable && bEndByEqual)
                //  not append "\r\n"
                    v21str.append(strlist[i].substring(0, strlist[i].length() - 1));
                else
                    v21str.append(strlist[i]).append("\r\n");
            }
        }
        return v21str.toString();
    }

    private void setVersion(String version) {
        mVersion = version;
    }

    /**
     * Returns true or throws: a 2.1 failure always leads to a 3.0 retry, and a 3.0 failure throws
     * VCardException.
     */
    private boolean parse(String vcardStr, VCardReader builder, boolean bVerifyVCard) throws VCardException, IOException {

        judgeVersion(vcardStr);

        if (bVerifyVCard) {   // pre-process vcard str string
            vcardStr = verifyVCard(vcardStr);
        }
        boolean isSuccess = mParser.parse(new ByteArrayInputStream(vcardStr.getBytes()), "UTF-8", builder);
        if (!isSuccess) {
            if (!mVersion.equals(VERSION_VCARD21)) {
                throw new VCardException("parse failed.(even use 3.0 parser)");
            }
            Logger.pld(TAG, "Parse failed for vCard 2.1 parser. Try to use 3.0 parser.");
            // In the recursive call, judgeVersion keeps 3.0 because mVersion is no longer null, so
            // VCard30Parser is built; the already rebuilt text goes through verifyVCard again when
            // bVerifyVCard is set. The instance stays on 3.0 for later calls.
            setVersion(VERSION_VCARD30);
            isSuccess = parse(vcardStr, builder, bVerifyVCard);
        }

        return isSuccess;
    }


    /**
     * Maps each property to Item fields through objVxxConfig.hmVCardTagToID, keyed by the property
     * name plus selected parameters; a property whose key has no ID is dropped.
     */
    private void TransformNodeToItemVCard(VxxConfig objVxxConfig, VxxEntry node, Item item) {
        int nCount = node.properties.size();
        for (int i = 0; i < nCount; i++) {
            VxxProperty propnode = node.properties.get(i);
            if (propnode.name.equalsIgnoreCase("FDINCORRECTFIELD") ||
                propnode.value.length() == 0)
                continue;

            String sFieldTag = propnode.name;
            String sTagTypeParam = objVxxConfig.hmVCardTagToParam.get(propnode.name);

            if (sTagTypeParam != null) {
                // Matching parameters are appended in config order, not card order; a config entry
                // "HOME;WORK" and a TEL property carrying WORK give the key "TEL;WORK".
                String[] typearray = sTagTypeParam.split(";");
                for (int j = 0; j < typearray.length; j++) {
                    if (propnode.params.contains(typearray[j])) {
                        sFieldTag = sFieldTag + ";";
                        sFieldTag = sFieldTag + typearray[j];
                    }
                }
            }
            // N components map by position to the LN, FN, MIDDLENAME, TITLE and SUFFIX keys; each
            // ID found becomes a separate string field.
            if (propnode.name.compareToIgnoreCase("N") == 0) {
                int nCountsize = propnode.components.size();
                for (int k = 0; k < nCountsize; k++) {
                    String strNameField = propnode.components.get(k);
                    if (strNameField.length() == 0)
                        continue;
                    // The map lookup overwrites this 0 and yields null when the key is absent,
                    // which skips the component.
                    Integer subNameID = 0;
                    switch (k) {
                        case 0:
                            subNameID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";LN");
                            break;
                        case 1:
                            subNameID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";FN");
                            break;
                        case 2:
                            subNameID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";MIDDLENAME");
                            break;
                        case 3:
                            subNameID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";TITLE");
                            break;
                        case 4:
                            subNameID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";SUFFIX");
                            break;
                        default:
                            break;
                    }
                    if (subNameID != null) {
                        item.AddFieldString(subNameID, strNameField);
                    }
                }
            } else if (propnode.name.compareToIgnoreCase("ADR") == 0) {
                // ADR is stored only when its own key has an ID. The parent field holds an empty
                // string and gets one sub-property per non-empty component that has an ID: POST,
                // EXTENDED, STREET, LOCALITY, REGION, POSTAL, COUNTRY by position.
                Integer iFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag);
                if (iFieldID != null) {
                    Field addField = new Field();
                    addField.SetStringData(iFieldID, "");
                    int nCountsize = propnode.components.size();
                    for (int k = 0; k < nCountsize; k++) {
                        String strAdrField = propnode.components.get(k);
                        if (strAdrField.length() == 0)
                            continue;
                        Field subField = new Field();
                        Integer subFieldID = 0;
                        switch (k) {
                            case 0:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";POST");
                                break;
                            case 1:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";EXTENDED");
                                break;
                            case 2:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";STREET");
                                break;
                            case 3:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";LOCALITY");
                                break;
                            case 4:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";REGION");
                                break;
                            case 5:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";POSTAL");
                                break;
                            case 6:
                                subFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";COUNTRY");
                                break;
                            default:
                                break;
                        }
                        if (subFieldID != null) {
                            subField.SetStringData(subFieldID, strAdrField);
                            addField.AddProperty(subField);
                        }
                    }
                    // Added even when no component produced a sub-property.
                    item.AddField(addField);
                }
            } else if (propnode.name.compareToIgnoreCase("ORG") == 0) {
                // ORG is added whether or not its key maps to an ID; only the first two components
                // are used.
                Field field = new Field();
                field.SetStringData(4033, "");

                int nCountsize = propnode.components.size();
                for (int k = 0; k < nCountsize; k++) {
                    String strOrgField = propnode.components.get(k);
                    if (strOrgField.length() == 0)
                        continue;
                    switch (k) {
                        case 0:
                            Integer firmid = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";FIRM");
                            if (firmid != null) {
                                // The firm name is written into this same field, not into a
                                // sub-property.
                                field.SetStringData(firmid, strOrgField);
                            }
                            break;
                        case 1:   // Departments
                            Integer departmentid = objVxxConfig.hmVCardTagToID.get(sFieldTag + ";DEPARTMENT");
                            if (departmentid != null) {
                                Field departmentfield = new Field();
                                departmentfield.SetStringData(departmentid, strOrgField);
                                // The department goes in as a sub-property of the ORG field.
                                field.AddProperty(departmentfield);
                            }
                            break;
                        default:
                            break;
                    }

                }
                item.AddField(field);
            } else {
                if (propnode.value.length() > 0) {
                    // Any other property becomes one string field when its full key, parameters
                    // included, has an ID.
                    Integer iFieldID = objVxxConfig.hmVCardTagToID.get(sFieldTag);
                    if (iFieldID != null)
                        item.AddFieldString(iFieldID, propnode.value);
                }
            }

        }
    }

    /**
     * Reports failure by returning false and never throws. It also overwrites the static QP
     * charset in VCardReader. The Item is filled only when parsing succeeds.
     */
    public boolean ParseOneVCard(VxxConfig objVxxConfig, String vcardStr, Item item, boolean bVerifyVCard, boolean bParsingVCard) {
        boolean bRet = true;

        try {
            // A static setting shared by all readers, so it holds the charset of the most recent
            // call.
            VCardReader.quotedPrintCharset = objVxxConfig.sQPCharsetVCard;
            VCardReader builder = new VCardReader(objVxxConfig.sDefCharsetVCard, objVxxConfig.sCharsetFFWEVCard, false);
            Logger.pli("VCardParser::ParseOneVCard", "begin to parse vcard");

            // NUL characters are removed before version detection and parsing.
            vcardStr = vcardStr.replaceAll("\0", "");
            mIncorrectField.clear();

            bRet = parse(vcardStr, builder, bVerifyVCard);

            if (bRet) {
                Logger.pli("VCardParser::ParseOneVCard", "succeed in parsing vcard");
                // Only the first entry is mapped; any further entries are ignored.
                if (builder.entries.size() > 0) {
                    VxxEntry node = builder.entries.get(0);
                    if (bParsingVCard) {
                        TransformNodeToItemVCard(objVxxConfig, node, item);
                    } else {
                        TransformNodeToItemVBKM(objVxxConfig, node, item);
                    }
                }
                for (int i = 0; i < mIncorrectField.size(); i++) {
                    // Each collected entry becomes its own string field with ID 9005.
                    item.AddFieldString(9005, mIncorrectField.get(i));
                }
                mIncorrectField.clear();
            } else {
                Logger.ple("VCardParser::ParseOneVCard", "fail in parsing vcard");
            }
        } catch (VCardException e) {
            e.printStackTrace();
            Logger.ple("VCardParser::ParseOneVCard", e.getMessage(), e.getCause());
            bRet = false;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.ple("VCardParser::ParseOneVCard", e.getMessage(), e.getCause());
            bRet = false;
        }

        if (bRet == false) {
            // The logged text is the NUL-stripped input, not the text rebuilt by verifyVCard.
            Logger.ple("VCardParser::ParseOneVCard", "fail in parsing vcard: \n" + vcardStr);
        }

        return bRet;
    }


    /**
     * Keeps only TITLE and URL, as string fields 1 and 2; other properties are ignored.
     */
    private void TransformNodeToItemVBKM(VxxConfig objVxxConfig, VxxEntry node, Item item) {
        int nCount = node.properties.size();
        for (int i = 0; i < nCount; i++) {
            VxxProperty propnode = node.properties.get(i);
            if (propnode.name.equalsIgnoreCase("FDINCORRECTFIELD") ||
                propnode.value.length() == 0)
                continue;
            if (propnode.name.equalsIgnoreCase("TITLE")) {
                item.AddFieldString(1, propnode.value);
            } else if (propnode.name.equalsIgnoreCase("URL")) {
                item.AddFieldString(2, propnode.value);
            }
        }
    }
}
