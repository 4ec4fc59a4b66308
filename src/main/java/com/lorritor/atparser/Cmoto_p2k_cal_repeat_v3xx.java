/*
 * Maps a recurrence description of start date, repeat type, interval and day mask to a NamedList
 * whose name is the recurrence code and which always holds the interval as property 213. Type 2
 * adds property 212 with a weekday bit mask from buildWeekMask, whose input bits count from the
 * start day. Types 3 to 6 add property 216 with 1 or 0.
 */
package com.lorritor.atparser;

import com.lorritor.data.ItemField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

class Cmoto_p2k_cal_repeat_v3xx extends ParserBase {

    /**
     * Returns a mask with bit 0x01 for Sunday up to 0x40 for Saturday. The start day's bit is
     * always set, and each set bit of the input, from 64 down to 1, marks the start day plus 0 to
     * 6 days.
     */
    int buildWeekMask(String startDate, String weekMaskDaily) {
        int maskRet = 0;
        int wdWeekDay = 0;
        // day of week selected by the current mask bit, relative to the start day
        int maskWeekDay = 0;
        int mask = Integer.parseInt(weekMaskDaily);
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM-dd-yyyy");

        // An unparsable start date returns 0 before any bit is set; SimpleDateFormat is lenient by
        // default, so out-of-range parts roll over instead of failing.
        try {
            Date date = formatter.parse(startDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which both switches and the
            // wrap below rely on.
            wdWeekDay = cal.get(Calendar.DAY_OF_WEEK);

            switch (wdWeekDay) {
                case Calendar.SUNDAY:
                    maskRet = 0x01;
                    break;

                case Calendar.MONDAY:
                    maskRet = 0x02;
                    break;

                case Calendar.TUESDAY:
                    maskRet = 0x04;
                    break;

                case Calendar.WEDNESDAY:
                    maskRet = 0x08;
                    break;

                case Calendar.THURSDAY:
                    maskRet = 0x10;
                    break;

                case Calendar.FRIDAY:
                    maskRet = 0x20;
                    break;

                case Calendar.SATURDAY:
                    maskRet = 0x40;
                    break;

                default:
                    break;
            }
        } catch (ParseException r) {
            r.printStackTrace();
            return maskRet;
        }

        // Example: start on Wednesday (4) with mask 80. Bit 64 marks day 4, bit 0x08; bit 16 marks
        // day 6, bit 0x20; with the start bit the result is 0x28, i.e. 40. A mask of 0 or less
        // returns just the start bit, and values from 128 up subtract 64 repeatedly, each time
        // marking the start day again.
        while (mask > 0) {
            if (mask >= 64) {
                mask -= 64;
                maskWeekDay = wdWeekDay;
            } else {
                if (mask >= 32) {
                    mask -= 32;
                    maskWeekDay = wdWeekDay + 1;
                } else {
                    if (mask >= 16) {
                        mask -= 16;
                        maskWeekDay = wdWeekDay + 2;
                    } else {
                        if (mask >= 8) {
                            mask -= 8;
                            maskWeekDay = wdWeekDay + 3;
                        } else {
                            if (mask >= 4) {
                                mask -= 4;
                                maskWeekDay = wdWeekDay + 4;
                            } else {
                                if (mask >= 2) {
                                    mask -= 2;
                                    maskWeekDay = wdWeekDay + 5;
                                } else {
                                    if (mask >= 1) {
                                        mask -= 1;
                                        maskWeekDay = wdWeekDay + 6;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Offsets reach at most 6 past a day numbered at most 7, so one subtraction of 7
            // brings every value back into 1 to 7.
            if (maskWeekDay > 7) {
                maskWeekDay -= 7;
            }

            switch (maskWeekDay) {
                case Calendar.SUNDAY:
                    maskRet |= 0x01;
                    break;

                case Calendar.MONDAY:
                    maskRet |= 0x02;
                    break;

                case Calendar.TUESDAY:
                    maskRet |= 0x04;
                    break;

                case Calendar.WEDNESDAY:
                    maskRet |= 0x08;
                    break;

                case Calendar.THURSDAY:
                    maskRet |= 0x10;
                    break;

                case Calendar.FRIDAY:
                    maskRet |= 0x20;
                    break;

                case Calendar.SATURDAY:
                    maskRet |= 0x40;
                    break;

                default:
                    break;
            }
        }

        return maskRet;
    }

    public Cmoto_p2k_cal_repeat_v3xx() {
    }

    @Override
    public boolean parse(ArrayList acl) {
        boolean result = false;
        // Fewer than four columns or a start date shorter than 10 characters return false with
        // nothing added.
        if (acl.size() < 4) {
            return result;
        }

        String itemStartTime = (String) acl.get(0);
        if (itemStartTime.length() < 10) {
            return result;
        }
        String itemResult = "0";
        // A non-numeric repeat type throws NumberFormatException.
        int itemRepeatType = Integer.parseInt((String) acl.get(1));
        String itemRecurInterval = (String) acl.get(2);
        String itemWeekMask = (String) acl.get(3);
        int itemWeekMaskRotated;
        NamedList recurrenceRule = new NamedList();

        // The interval is stored unchanged for every type, including 0 and unknown ones.
        ItemField ifRecurrenceInterval = new ItemField(213, itemRecurInterval);
        recurrenceRule.items.add(ifRecurrenceInterval);

        switch (itemRepeatType) {
            case 0:
                itemResult = "0";
                break;

            case 1:
                itemResult = "1";
                break;

            case 2:
                itemWeekMaskRotated = buildWeekMask(itemStartTime, itemWeekMask);
                ItemField ifRecurrenceWeekMask = new ItemField(212, String.valueOf(itemWeekMaskRotated));
                recurrenceRule.items.add(ifRecurrenceWeekMask);
                itemResult = "2";
                break;

            // Types 3 and 4 both give code 3, and 5 and 6 both give 4; each pair differs only in
            // the 216 value, 1 or 0.
            case 3:
                itemResult = "3";
                ItemField ifRecurrenceMonthWeekFlag = new ItemField(216, "1");
                recurrenceRule.items.add(ifRecurrenceMonthWeekFlag);
                break;

            case 4:
                itemResult = "3";
                ifRecurrenceMonthWeekFlag = new ItemField(216, "0");
                recurrenceRule.items.add(ifRecurrenceMonthWeekFlag);
                break;

            case 5:
                itemResult = "4";
                ifRecurrenceMonthWeekFlag = new ItemField(216, "1");
                recurrenceRule.items.add(ifRecurrenceMonthWeekFlag);
                break;

            case 6:
                itemResult = "4";
                ifRecurrenceMonthWeekFlag = new ItemField(216, "0");
                recurrenceRule.items.add(ifRecurrenceMonthWeekFlag);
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
