/*
 * Maps a repeat type column to a recurrence code, kept as the name of a NamedList added to
 * results. For type 2 it also adds the weekly day mask as property 212, rotated by the start
 * date's weekday. rotateWeekMask reads the start date as month-day-year, turns it into a Time to
 * get the weekday, and uses that weekday to shift the reversed binary form of the mask.
 */
package com.lorritor.atparser;

import android.text.format.Time;

import com.lorritor.data.ItemField;

import java.util.ArrayList;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Cmoto_p2k_cal_repeat extends ParserBase {

    /**
     * Turns the decimal mask into binary, reverses it, then moves the first dow digits to the end.
     * E.g. mask 12 is "1100", reversed "0011", and dow 2 gives "1100", i.e. 12. The binary form
     * is padded with leading zeros to at least dow digits.
     */
    private int rotateWeekMask(String mask, String startTime) {
        int result = 0;

        Time t = new Time();
        String dts = null;
        Pattern p = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");// mm-dd-yyyy
        Matcher m = p.matcher(startTime);
        // If the start time lacks three dash-separated number groups, dts stays null and the mask
        // returned is 0.
        if (m.find()) {
            MatchResult mr = m.toMatchResult();
            String month = mr.group(1);
            String day = mr.group(2);
            String year = mr.group(3);
            dts = year + month + day;
        }
        if (dts != null) {
            // Time.parse reads the rebuilt year-month-day string and throws TimeFormatException on
            // a string it cannot read; normalize then fills in weekDay.
            t.parse(dts);
            t.normalize(false);
            int dow = t.weekDay; /* Day of week [0-6]. 0=Sunday. */
            String maskBits = Integer.toBinaryString(Integer.parseInt(mask));
            StringBuffer sbbs = new StringBuffer();
            sbbs.append(maskBits);
            sbbs.reverse();
            // Padding makes substring(0, dow) valid. Mask 5 is 101, padded to 1010 for dow 4, and
            // moving four digits leaves 1010, so the result is 10; dow 0 leaves the reversed
            // string as it is.
            while (sbbs.length() < dow) {
                sbbs.append('0');
            }
            sbbs.append(sbbs.substring(0, dow));
            sbbs.delete(0, dow);
            String rotatedBits = sbbs.toString();
            result = Integer.parseInt(rotatedBits, 2);
        }

        return result;
    }

    public Cmoto_p2k_cal_repeat() {
    }

    @Override
    public boolean parse(ArrayList acl) {
        boolean result = false;
        if (acl.size() < 3) {
            return result;
        }

        String itemResult = "0";
        // A non-numeric type throws NumberFormatException before anything is added.
        int itemRepeatType = Integer.parseInt((String) acl.get(0));
        String itemStartTime = (String) acl.get(1);
        if (itemStartTime.length() < 10) {
            return result;
        }
        String itemWeekMask = (String) acl.get(2);
        int itemWeekMaskRotated;
        ItemField ifRecurrenceWeekMask = null;
        NamedList recurrenceRule = new NamedList();

        switch (itemRepeatType) {
            // Types 3 and 4 both give code 3, 5 and 6 both give 4, and unknown types give 0; only
            // type 2 adds a field.
            case 0:
                itemResult = "0";
                break;

            case 1:
                itemResult = "1";
                break;

            case 2:
                itemWeekMaskRotated = rotateWeekMask(itemWeekMask,
                        itemStartTime);
                ifRecurrenceWeekMask = new ItemField(212, String.valueOf(itemWeekMaskRotated));
                recurrenceRule.items.add(ifRecurrenceWeekMask);
                itemResult = "2";
                break;

            case 3:
                itemResult = "3";
                break;

            case 4:
                itemResult = "3";
                break;

            case 5:
                itemResult = "4";
                break;

            case 6:
                itemResult = "4";
                break;

            default:
                itemResult = "0";
                break;
        }
        recurrenceRule.name = itemResult;
        results.add(recurrenceRule);
        result = true;
        return result;
    }
}
