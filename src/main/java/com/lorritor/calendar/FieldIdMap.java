/*
 * Builds a lookup table from numeric field ids to Android string resource ids, so code holding a
 * field id can find the label resource for it. The constructor creates an empty Hashtable and at
 * once fills it through init, which puts every pairing in one pass inside a single try.
 * getResourceId then reads that table, returning the stored Integer, or null when the id has no
 * entry. getInstance keeps one lazily created map in a static field and hands that same object
 * back on later calls, so the pairings are normally built only once. Nothing in the class removes
 * entries after init; the contents change only if init runs again or outside code writes to the
 * public table.
 */
package com.lorritor.calendar;

import com.lorritor.R;
import com.lorritor.log.LorriTorLog;

import java.util.Hashtable;

/**
 * Maps field ids to the string resources that label them.
 */
public class FieldIdMap {

    /**
     * Cached map returned by getInstance; it stays null until the first getInstance call. Being
     * public and non-final, any code can read it or overwrite it, and getInstance returns whatever
     * non-null value it then holds instead of building a new one.
     */
    public static FieldIdMap instance = null;
    /**
     * Raw Hashtable whose keys are boxed field ids and whose values are boxed R.string ids;
     * because it is raw, get returns Object and getResourceId must cast. It is public, so code
     * outside the class can add or replace pairings after construction, and every holder of the
     * same FieldIdMap sees those changes.
     */
    public Hashtable fieldResourceIds;

    /**
     * Public, so callers may build independent maps alongside the cached one; each such map runs
     * init again and holds its own copy of all pairings.
     */
    public FieldIdMap() {
        // The table must exist before init runs, since every put in init writes into this field.
        // With the two lines swapped, the first put would throw a NullPointerException, which
        // init's catch would log before returning false, leaving no table at all.
        fieldResourceIds = new Hashtable<>();
        // The boolean from init is discarded here, so a failed fill still yields a constructed
        // object whose table holds whatever was put before the failure.
        init();
    }

    /**
     * Lazy accessor: the first call finds instance null, constructs a map (which fills the table)
     * and stores it; every later call takes the first branch and returns that stored object, so
     * the few hundred puts in init run once rather than on each lookup.
     */
    public static FieldIdMap getInstance() {
        // A non-null instance is returned unchanged, whether getInstance built it earlier or other
        // code assigned it through the public field.
        if (null != instance) {
            return instance;
        } else {
            // Construction runs init, so by the time instance is assigned and returned the table
            // already holds every pairing that init managed to put.
            instance = new FieldIdMap();
            return instance;
        }
    }


    /**
     * Package-private lookup that passes the given Integer straight to Hashtable.get and casts the
     * stored value back to Integer. For example, getResourceId(104) returns the id of IDS_MOBILE1,
     * while an id never put, such as 6 or 2009, returns null, so callers must check for null
     * before using the result as a resource id. A null argument makes Hashtable.get throw
     * NullPointerException.
     */
    Integer getResourceId(Integer fieldId) {
        // The cast holds for entries put by init, since every value there is a boxed int; a
        // non-Integer value placed through the public field would make this cast throw
        // ClassCastException.
        return (Integer) fieldResourceIds.get(fieldId);
    }


    /**
     * Initialize the table with the FLDID data.
     *
     * @return true if the table was filled, false if an error occurred
     */
    public boolean init() {

        // The whole fill sits in one try, so an exception on any put skips all remaining puts,
        // while the entries already added stay in the table.
        try {

            // Each put boxes both int arguments to Integer, and a later put with the same key
            // would replace the earlier value. Keys 1 to 5 and, further down, 8 to 10 hold name
            // and company labels; ids 6 and 7 have no entry.
            fieldResourceIds.put(1, R.string.IDS_FIRSTNAME);
            fieldResourceIds.put(2, R.string.IDS_LASTNAME);
            fieldResourceIds.put(3, R.string.IDS_MIDDLENAME);
            fieldResourceIds.put(4, R.string.IDS_COMPANYNAME);
            fieldResourceIds.put(5, R.string.IDS_FULLNAME);
            // Keys 100 to 134 form the base phone block. The blocks at 200, 300, 400 and 500
            // repeat the same suffix order with the IDS_SIM, IDS_PTT, IDS_UIM and IDS_USIM
            // prefixes, so the offset from the block start picks the label: 104 gives IDS_MOBILE1,
            // 204 IDS_SIMMOBILE1, 304 IDS_PTTMOBILE1.
            fieldResourceIds.put(100, R.string.IDS_BUSINESS1);
            fieldResourceIds.put(101, R.string.IDS_BUSINESS2);
            fieldResourceIds.put(102, R.string.IDS_HOME1);
            fieldResourceIds.put(103, R.string.IDS_HOME2);
            fieldResourceIds.put(104, R.string.IDS_MOBILE1);
            fieldResourceIds.put(105, R.string.IDS_MOBILE2);
            fieldResourceIds.put(106, R.string.IDS_PAGER1);
            fieldResourceIds.put(107, R.string.IDS_PAGER2);
            fieldResourceIds.put(108, R.string.IDS_OTHER1);
            fieldResourceIds.put(109, R.string.IDS_OTHER2);
            fieldResourceIds.put(110, R.string.IDS_FAX);
            fieldResourceIds.put(111, R.string.IDS_HOMEFAX);
            fieldResourceIds.put(112, R.string.IDS_BUSINESSFAX);
            fieldResourceIds.put(113, R.string.IDS_CALLBACK);
            fieldResourceIds.put(114, R.string.IDS_CAR);
            fieldResourceIds.put(115, R.string.IDS_ISDN);
            fieldResourceIds.put(116, R.string.IDS_COMPANY);
            fieldResourceIds.put(117, R.string.IDS_ASSISTANT);
            fieldResourceIds.put(118, R.string.IDS_PRIMARY);
            fieldResourceIds.put(119, R.string.IDS_RADIO);
            fieldResourceIds.put(120, R.string.IDS_TELEX);
            fieldResourceIds.put(121, R.string.IDS_TTYTDD);
            fieldResourceIds.put(122, R.string.IDS_BUSINESS3);
            fieldResourceIds.put(123, R.string.IDS_HOME3);
            fieldResourceIds.put(124, R.string.IDS_MOBILE3);
            fieldResourceIds.put(125, R.string.IDS_VIDEO);
            fieldResourceIds.put(126, R.string.IDS_HOMEVIDEO);
            fieldResourceIds.put(127, R.string.IDS_BUSINESSVIDEO);
            fieldResourceIds.put(128, R.string.IDS_QUICKCASTS);
            fieldResourceIds.put(129, R.string.IDS_HOSPITAL);
            fieldResourceIds.put(130, R.string.IDS_RESTAURANT);
            fieldResourceIds.put(131, R.string.IDS_PAGER3);
            fieldResourceIds.put(132, R.string.IDS_OTHER3);
            fieldResourceIds.put(133, R.string.IDS_WALKIETALKIE);
            fieldResourceIds.put(134, R.string.IDS_TOUCHTONES);
            // Offsets 0 to 34 here mirror 100 to 134 one for one; for example, 210 is the IDS_SIM
            // counterpart of 110, IDS_FAX, and 234 matches 134, IDS_TOUCHTONES.
            fieldResourceIds.put(200, R.string.IDS_SIMBUSINESS1);
            fieldResourceIds.put(201, R.string.IDS_SIMBUSINESS2);
            fieldResourceIds.put(202, R.string.IDS_SIMHOME1);
            fieldResourceIds.put(203, R.string.IDS_SIMHOME2);
            fieldResourceIds.put(204, R.string.IDS_SIMMOBILE1);
            fieldResourceIds.put(205, R.string.IDS_SIMMOBILE2);
            fieldResourceIds.put(206, R.string.IDS_SIMPAGER1);
            fieldResourceIds.put(207, R.string.IDS_SIMPAGER2);
            fieldResourceIds.put(208, R.string.IDS_SIMOTHER1);
            fieldResourceIds.put(209, R.string.IDS_SIMOTHER2);
            fieldResourceIds.put(210, R.string.IDS_SIMFAX);
            fieldResourceIds.put(211, R.string.IDS_SIMHOMEFAX);
            fieldResourceIds.put(212, R.string.IDS_SIMBUSINESSFAX);
            fieldResourceIds.put(213, R.string.IDS_SIMCALLBACK);
            fieldResourceIds.put(214, R.string.IDS_SIMCAR);
            fieldResourceIds.put(215, R.string.IDS_SIMISDN);
            fieldResourceIds.put(216, R.string.IDS_SIMCOMPANY);
            fieldResourceIds.put(217, R.string.IDS_SIMASSISTANT);
            fieldResourceIds.put(218, R.string.IDS_SIMPRIMARY);
            fieldResourceIds.put(219, R.string.IDS_SIMRADIO);
            fieldResourceIds.put(220, R.string.IDS_SIMTELEX);
            fieldResourceIds.put(221, R.string.IDS_SIMTTYTDD);
            fieldResourceIds.put(222, R.string.IDS_SIMBUSINESS3);
            fieldResourceIds.put(223, R.string.IDS_SIMHOME3);
            fieldResourceIds.put(224, R.string.IDS_SIMMOBILE3);
            fieldResourceIds.put(225, R.string.IDS_SIMVIDEO);
            fieldResourceIds.put(226, R.string.IDS_SIMHOMEVIDEO);
            fieldResourceIds.put(227, R.string.IDS_SIMBUSINESSVIDEO);
            fieldResourceIds.put(228, R.string.IDS_SIMQUICKCASTS);
            fieldResourceIds.put(229, R.string.IDS_SIMHOSPITAL);
            fieldResourceIds.put(230, R.string.IDS_SIMRESTAURANT);
            fieldResourceIds.put(231, R.string.IDS_SIMPAGER3);
            fieldResourceIds.put(232, R.string.IDS_SIMOTHER3);
            fieldResourceIds.put(233, R.string.IDS_SIMWALKIETALKIE);
            fieldResourceIds.put(234, R.string.IDS_SIMTOUCHTONES);
            // Same 35-entry pattern with the IDS_PTT prefix; 321 maps to IDS_PTTTTYTDD, the prefix
            // joined to the TTYTDD suffix used at 121.
            fieldResourceIds.put(300, R.string.IDS_PTTBUSINESS1);
            fieldResourceIds.put(301, R.string.IDS_PTTBUSINESS2);
            fieldResourceIds.put(302, R.string.IDS_PTTHOME1);
            fieldResourceIds.put(303, R.string.IDS_PTTHOME2);
            fieldResourceIds.put(304, R.string.IDS_PTTMOBILE1);
            fieldResourceIds.put(305, R.string.IDS_PTTMOBILE2);
            fieldResourceIds.put(306, R.string.IDS_PTTPAGER1);
            fieldResourceIds.put(307, R.string.IDS_PTTPAGER2);
            fieldResourceIds.put(308, R.string.IDS_PTTOTHER1);
            fieldResourceIds.put(309, R.string.IDS_PTTOTHER2);
            fieldResourceIds.put(310, R.string.IDS_PTTFAX);
            fieldResourceIds.put(311, R.string.IDS_PTTHOMEFAX);
            fieldResourceIds.put(312, R.string.IDS_PTTBUSINESSFAX);
            fieldResourceIds.put(313, R.string.IDS_PTTCALLBACK);
            fieldResourceIds.put(314, R.string.IDS_PTTCAR);
            fieldResourceIds.put(315, R.string.IDS_PTTISDN);
            fieldResourceIds.put(316, R.string.IDS_PTTCOMPANY);
            fieldResourceIds.put(317, R.string.IDS_PTTASSISTANT);
            fieldResourceIds.put(318, R.string.IDS_PTTPRIMARY);
            fieldResourceIds.put(319, R.string.IDS_PTTRADIO);
            fieldResourceIds.put(320, R.string.IDS_PTTTELEX);
            fieldResourceIds.put(321, R.string.IDS_PTTTTYTDD);
            fieldResourceIds.put(322, R.string.IDS_PTTBUSINESS3);
            fieldResourceIds.put(323, R.string.IDS_PTTHOME3);
            fieldResourceIds.put(324, R.string.IDS_PTTMOBILE3);
            fieldResourceIds.put(325, R.string.IDS_PTTVIDEO);
            fieldResourceIds.put(326, R.string.IDS_PTTHOMEVIDEO);
            fieldResourceIds.put(327, R.string.IDS_PTTBUSINESSVIDEO);
            fieldResourceIds.put(328, R.string.IDS_PTTQUICKCASTS);
            fieldResourceIds.put(329, R.string.IDS_PTTHOSPITAL);
            fieldResourceIds.put(330, R.string.IDS_PTTRESTAURANT);
            fieldResourceIds.put(331, R.string.IDS_PTTPAGER3);
            fieldResourceIds.put(332, R.string.IDS_PTTOTHER3);
            fieldResourceIds.put(333, R.string.IDS_PTTWALKIETALKIE);
            fieldResourceIds.put(334, R.string.IDS_PTTTOUCHTONES);
            // IDS_UIM block of the same 35 entries; as with the other blocks, no key from 435 to
            // 499 is filled, so those ids fall through to null in getResourceId.
            fieldResourceIds.put(400, R.string.IDS_UIMBUSINESS1);
            fieldResourceIds.put(401, R.string.IDS_UIMBUSINESS2);
            fieldResourceIds.put(402, R.string.IDS_UIMHOME1);
            fieldResourceIds.put(403, R.string.IDS_UIMHOME2);
            fieldResourceIds.put(404, R.string.IDS_UIMMOBILE1);
            fieldResourceIds.put(405, R.string.IDS_UIMMOBILE2);
            fieldResourceIds.put(406, R.string.IDS_UIMPAGER1);
            fieldResourceIds.put(407, R.string.IDS_UIMPAGER2);
            fieldResourceIds.put(408, R.string.IDS_UIMOTHER1);
            fieldResourceIds.put(409, R.string.IDS_UIMOTHER2);
            fieldResourceIds.put(410, R.string.IDS_UIMFAX);
            fieldResourceIds.put(411, R.string.IDS_UIMHOMEFAX);
            fieldResourceIds.put(412, R.string.IDS_UIMBUSINESSFAX);
            fieldResourceIds.put(413, R.string.IDS_UIMCALLBACK);
            fieldResourceIds.put(414, R.string.IDS_UIMCAR);
            fieldResourceIds.put(415, R.string.IDS_UIMISDN);
            fieldResourceIds.put(416, R.string.IDS_UIMCOMPANY);
            fieldResourceIds.put(417, R.string.IDS_UIMASSISTANT);
            fieldResourceIds.put(418, R.string.IDS_UIMPRIMARY);
            fieldResourceIds.put(419, R.string.IDS_UIMRADIO);
            fieldResourceIds.put(420, R.string.IDS_UIMTELEX);
            fieldResourceIds.put(421, R.string.IDS_UIMTTYTDD);
            fieldResourceIds.put(422, R.string.IDS_UIMBUSINESS3);
            fieldResourceIds.put(423, R.string.IDS_UIMHOME3);
            fieldResourceIds.put(424, R.string.IDS_UIMMOBILE3);
            fieldResourceIds.put(425, R.string.IDS_UIMVIDEO);
            fieldResourceIds.put(426, R.string.IDS_UIMHOMEVIDEO);
            fieldResourceIds.put(427, R.string.IDS_UIMBUSINESSVIDEO);
            fieldResourceIds.put(428, R.string.IDS_UIMQUICKCASTS);
            fieldResourceIds.put(429, R.string.IDS_UIMHOSPITAL);
            fieldResourceIds.put(430, R.string.IDS_UIMRESTAURANT);
            fieldResourceIds.put(431, R.string.IDS_UIMPAGER3);
            fieldResourceIds.put(432, R.string.IDS_UIMOTHER3);
            fieldResourceIds.put(433, R.string.IDS_UIMWALKIETALKIE);
            fieldResourceIds.put(434, R.string.IDS_UIMTOUCHTONES);
            // Last of the five phone blocks, ending at 534; after it no key is filled until 1000,
            // so ids 535 to 999 all resolve to null.
            fieldResourceIds.put(500, R.string.IDS_USIMBUSINESS1);
            fieldResourceIds.put(501, R.string.IDS_USIMBUSINESS2);
            fieldResourceIds.put(502, R.string.IDS_USIMHOME1);
            fieldResourceIds.put(503, R.string.IDS_USIMHOME2);
            fieldResourceIds.put(504, R.string.IDS_USIMMOBILE1);
            fieldResourceIds.put(505, R.string.IDS_USIMMOBILE2);
            fieldResourceIds.put(506, R.string.IDS_USIMPAGER1);
            fieldResourceIds.put(507, R.string.IDS_USIMPAGER2);
            fieldResourceIds.put(508, R.string.IDS_USIMOTHER1);
            fieldResourceIds.put(509, R.string.IDS_USIMOTHER2);
            fieldResourceIds.put(510, R.string.IDS_USIMFAX);
            fieldResourceIds.put(511, R.string.IDS_USIMHOMEFAX);
            fieldResourceIds.put(512, R.string.IDS_USIMBUSINESSFAX);
            fieldResourceIds.put(513, R.string.IDS_USIMCALLBACK);
            fieldResourceIds.put(514, R.string.IDS_USIMCAR);
            fieldResourceIds.put(515, R.string.IDS_USIMISDN);
            fieldResourceIds.put(516, R.string.IDS_USIMCOMPANY);
            fieldResourceIds.put(517, R.string.IDS_USIMASSISTANT);
            fieldResourceIds.put(518, R.string.IDS_USIMPRIMARY);
            fieldResourceIds.put(519, R.string.IDS_USIMRADIO);
            fieldResourceIds.put(520, R.string.IDS_USIMTELEX);
            fieldResourceIds.put(521, R.string.IDS_USIMTTYTDD);
            fieldResourceIds.put(522, R.string.IDS_USIMBUSINESS3);
            fieldResourceIds.put(523, R.string.IDS_USIMHOME3);
            fieldResourceIds.put(524, R.string.IDS_USIMMOBILE3);
            fieldResourceIds.put(525, R.string.IDS_USIMVIDEO);
            fieldResourceIds.put(526, R.string.IDS_USIMHOMEVIDEO);
            fieldResourceIds.put(527, R.string.IDS_USIMBUSINESSVIDEO);
            fieldResourceIds.put(528, R.string.IDS_USIMQUICKCASTS);
            fieldResourceIds.put(529, R.string.IDS_USIMHOSPITAL);
            fieldResourceIds.put(530, R.string.IDS_USIMRESTAURANT);
            fieldResourceIds.put(531, R.string.IDS_USIMPAGER3);
            fieldResourceIds.put(532, R.string.IDS_USIMOTHER3);
            fieldResourceIds.put(533, R.string.IDS_USIMWALKIETALKIE);
            fieldResourceIds.put(534, R.string.IDS_USIMTOUCHTONES);
            // Email keys start at 1000. The plain block has six entries, 1000 to 1005, while the
            // prefixed blocks at 1100, 1200, 1300 and 1400 have three each, x00 to x02.
            fieldResourceIds.put(1000, R.string.IDS_EMAIL1);
            fieldResourceIds.put(1001, R.string.IDS_EMAIL2);
            fieldResourceIds.put(1002, R.string.IDS_EMAIL3);
            fieldResourceIds.put(1003, R.string.IDS_EMAIL4);
            fieldResourceIds.put(1004, R.string.IDS_EMAIL5);
            fieldResourceIds.put(1005, R.string.IDS_EMAIL6);
            // 1403 is listed with the plain email entries, but its number falls right after the
            // IDS_USIMEMAIL keys 1400 to 1402; the order of puts has no effect on lookups, which
            // go only by key.
            fieldResourceIds.put(1403, R.string.IDS_EMAIL_MOBILE);
            fieldResourceIds.put(1100, R.string.IDS_SIMEMAIL1);
            fieldResourceIds.put(1101, R.string.IDS_SIMEMAIL2);
            fieldResourceIds.put(1102, R.string.IDS_SIMEMAIL3);
            fieldResourceIds.put(1200, R.string.IDS_PTTEMAIL1);
            fieldResourceIds.put(1201, R.string.IDS_PTTEMAIL2);
            fieldResourceIds.put(1202, R.string.IDS_PTTEMAIL3);
            fieldResourceIds.put(1300, R.string.IDS_UIMEMAIL1);
            fieldResourceIds.put(1301, R.string.IDS_UIMEMAIL2);
            fieldResourceIds.put(1302, R.string.IDS_UIMEMAIL3);
            fieldResourceIds.put(1400, R.string.IDS_USIMEMAIL1);
            fieldResourceIds.put(1401, R.string.IDS_USIMEMAIL2);
            fieldResourceIds.put(1402, R.string.IDS_USIMEMAIL3);
            // Web keys follow the same prefix pattern as email, with each of the five blocks
            // holding exactly four entries, x00 to x03, from 1500 to 1903.
            fieldResourceIds.put(1500, R.string.IDS_WEB1);
            fieldResourceIds.put(1501, R.string.IDS_WEB2);
            fieldResourceIds.put(1502, R.string.IDS_WEB3);
            fieldResourceIds.put(1503, R.string.IDS_WEB4);
            fieldResourceIds.put(1600, R.string.IDS_SIMWEB1);
            fieldResourceIds.put(1601, R.string.IDS_SIMWEB2);
            fieldResourceIds.put(1602, R.string.IDS_SIMWEB3);
            fieldResourceIds.put(1603, R.string.IDS_SIMWEB4);
            fieldResourceIds.put(1700, R.string.IDS_PTTWEB1);
            fieldResourceIds.put(1701, R.string.IDS_PTTWEB2);
            fieldResourceIds.put(1702, R.string.IDS_PTTWEB3);
            fieldResourceIds.put(1703, R.string.IDS_PTTWEB4);
            fieldResourceIds.put(1800, R.string.IDS_UIMWEB1);
            fieldResourceIds.put(1801, R.string.IDS_UIMWEB2);
            fieldResourceIds.put(1802, R.string.IDS_UIMWEB3);
            fieldResourceIds.put(1803, R.string.IDS_UIMWEB4);
            fieldResourceIds.put(1900, R.string.IDS_USIMWEB1);
            fieldResourceIds.put(1901, R.string.IDS_USIMWEB2);
            fieldResourceIds.put(1902, R.string.IDS_USIMWEB3);
            fieldResourceIds.put(1903, R.string.IDS_USIMWEB4);
            // Address keys run from 2000 to 2094 but with holes: 2009, 2023 to 2029 and 2039 to
            // 2046 are never put, so lookups for them return null.
            fieldResourceIds.put(2000, R.string.IDS_HOMEADDRESS);
            fieldResourceIds.put(2001, R.string.IDS_BUSINESSADDRESS);
            fieldResourceIds.put(2002, R.string.IDS_HOMESTREET1);
            fieldResourceIds.put(2003, R.string.IDS_HOMESTREET2);
            fieldResourceIds.put(2004, R.string.IDS_HOMECITY);
            fieldResourceIds.put(2005, R.string.IDS_HOMESTATE);
            fieldResourceIds.put(2006, R.string.IDS_HOMEZIP);
            fieldResourceIds.put(2007, R.string.IDS_HOMEPROVINCE);
            fieldResourceIds.put(2008, R.string.IDS_HOMECOUNTRY);
            // Business street to country uses 2010 to 2016, the same order as the home entries
            // 2002 to 2008 shifted by eight, so the business key is always the home key plus 8
            // within this run.
            fieldResourceIds.put(2010, R.string.IDS_BUSINESSSTREET1);
            fieldResourceIds.put(2011, R.string.IDS_BUSINESSSTREET2);
            fieldResourceIds.put(2012, R.string.IDS_BUSINESSCITY);
            fieldResourceIds.put(2013, R.string.IDS_BUSINESSSTATE);
            fieldResourceIds.put(2014, R.string.IDS_BUSINESSZIP);
            fieldResourceIds.put(2015, R.string.IDS_BUSINESSPROVINCE);
            fieldResourceIds.put(2016, R.string.IDS_BUSINESSCOUNTRY);
            // 2017 to 2022 are single entries rather than a run; the home and business PO box and
            // extension keys are interleaved here instead of sitting next to their street and city
            // keys.
            fieldResourceIds.put(2017, R.string.IDS_PTTADDRESS);
            fieldResourceIds.put(2018, R.string.IDS_POSTALADDRESS);
            fieldResourceIds.put(2019, R.string.IDS_HOMEPOBOX);
            fieldResourceIds.put(2020, R.string.IDS_HOMEEXTENSION);
            fieldResourceIds.put(2021, R.string.IDS_BUSINESSPOBOX);
            fieldResourceIds.put(2022, R.string.IDS_BUSINESSEXTENSION);
            // The other-address entries 2030 to 2038 start with PO box and extension, then street
            // through country, an order different from the home and business entries above.
            fieldResourceIds.put(2030, R.string.IDS_OTHERPOBOX);
            fieldResourceIds.put(2031, R.string.IDS_OTHEREXTENSION);
            fieldResourceIds.put(2032, R.string.IDS_OTHERSTREET1);
            fieldResourceIds.put(2033, R.string.IDS_OTHERSTREET2);
            fieldResourceIds.put(2034, R.string.IDS_OTHERCITY);
            fieldResourceIds.put(2035, R.string.IDS_OTHERSTATE);
            fieldResourceIds.put(2036, R.string.IDS_OTHERZIP);
            fieldResourceIds.put(2037, R.string.IDS_OTHERPROVINCE);
            fieldResourceIds.put(2038, R.string.IDS_OTHERCOUNTRY);
            // These six latitude and longitude keys use 4039 to 4044, in the 4000 range, even
            // though they are listed among the address entries; they fill part of the span between
            // 4033 and 4045 in the later block.
            fieldResourceIds.put(4039, R.string.IDS_HOMELATITUDE);
            fieldResourceIds.put(4040, R.string.IDS_HOMELONGITUDE);
            fieldResourceIds.put(4041, R.string.IDS_BUSINESSLATITUDE);
            fieldResourceIds.put(4042, R.string.IDS_BUSINESSLONGITUDE);
            fieldResourceIds.put(4043, R.string.IDS_OTHERLATITUDE);
            fieldResourceIds.put(4044, R.string.IDS_OTHERLONGITUDE);
            // 2047 to 2052 resume the 2000 range right after the hole at 2039 to 2046 and hold
            // single address-type labels.
            fieldResourceIds.put(2047, R.string.IDS_HOMEINTERNETADDRESS);
            fieldResourceIds.put(2048, R.string.IDS_BUSINESSINTERNETADDREESS);
            fieldResourceIds.put(2049, R.string.IDS_OTHERADDRESS);
            fieldResourceIds.put(2050, R.string.IDS_INTERNETADDRESS);
            fieldResourceIds.put(2051, R.string.IDS_SIPADDRESS);
            fieldResourceIds.put(2052, R.string.IDS_SHAREVIEWADDRESS);
            // From 2053 each numbered home, business and other address takes seven consecutive
            // keys in the order PO box, extension, street, city, state, zip, country, with no
            // province entry: blocks start at 2053, 2060, 2067, 2074, 2081 and 2088, so 2088 + 6 =
            // 2094 is the last address key.
            fieldResourceIds.put(2053, R.string.IDS_HOME2POBOX);
            fieldResourceIds.put(2054, R.string.IDS_HOME2EXTENSION);
            fieldResourceIds.put(2055, R.string.IDS_HOME2STREET);
            fieldResourceIds.put(2056, R.string.IDS_HOME2CITY);
            fieldResourceIds.put(2057, R.string.IDS_HOME2STATE);
            fieldResourceIds.put(2058, R.string.IDS_HOME2ZIP);
            fieldResourceIds.put(2059, R.string.IDS_HOME2COUNTRY);
            fieldResourceIds.put(2060, R.string.IDS_BUSINESS2POBOX);
            fieldResourceIds.put(2061, R.string.IDS_BUSINESS2EXTENSION);
            fieldResourceIds.put(2062, R.string.IDS_BUSINESS2STREET);
            fieldResourceIds.put(2063, R.string.IDS_BUSINESS2CITY);
            fieldResourceIds.put(2064, R.string.IDS_BUSINESS2STATE);
            fieldResourceIds.put(2065, R.string.IDS_BUSINESS2ZIP);
            fieldResourceIds.put(2066, R.string.IDS_BUSINESS2COUNTRY);
            fieldResourceIds.put(2067, R.string.IDS_OTHER2POBOX);
            fieldResourceIds.put(2068, R.string.IDS_OTHER2EXTENSION);
            fieldResourceIds.put(2069, R.string.IDS_OTHER2STREET);
            fieldResourceIds.put(2070, R.string.IDS_OTHER2CITY);
            fieldResourceIds.put(2071, R.string.IDS_OTHER2STATE);
            fieldResourceIds.put(2072, R.string.IDS_OTHER2ZIP);
            fieldResourceIds.put(2073, R.string.IDS_OTHER2COUNTRY);
            fieldResourceIds.put(2074, R.string.IDS_HOME3POBOX);
            fieldResourceIds.put(2075, R.string.IDS_HOME3EXTENSION);
            fieldResourceIds.put(2076, R.string.IDS_HOME3STREET);
            fieldResourceIds.put(2077, R.string.IDS_HOME3CITY);
            fieldResourceIds.put(2078, R.string.IDS_HOME3STATE);
            fieldResourceIds.put(2079, R.string.IDS_HOME3ZIP);
            fieldResourceIds.put(2080, R.string.IDS_HOME3COUNTRY);
            fieldResourceIds.put(2081, R.string.IDS_BUSINESS3POBOX);
            fieldResourceIds.put(2082, R.string.IDS_BUSINESS3EXTENSION);
            fieldResourceIds.put(2083, R.string.IDS_BUSINESS3STREET);
            fieldResourceIds.put(2084, R.string.IDS_BUSINESS3CITY);
            fieldResourceIds.put(2085, R.string.IDS_BUSINESS3STATE);
            fieldResourceIds.put(2086, R.string.IDS_BUSINESS3ZIP);
            fieldResourceIds.put(2087, R.string.IDS_BUSINESS3COUNTRY);
            fieldResourceIds.put(2088, R.string.IDS_OTHER3POBOX);
            fieldResourceIds.put(2089, R.string.IDS_OTHER3EXTENSION);
            fieldResourceIds.put(2090, R.string.IDS_OTHER3STREET);
            fieldResourceIds.put(2091, R.string.IDS_OTHER3CITY);
            fieldResourceIds.put(2092, R.string.IDS_OTHER3STATE);
            fieldResourceIds.put(2093, R.string.IDS_OTHER3ZIP);
            fieldResourceIds.put(2094, R.string.IDS_OTHER3COUNTRY);
            // Keys 3000 to 3036 form one unbroken run of 37 labels covering description, times,
            // recurrence, reminders and status, so any id in that range resolves.
            fieldResourceIds.put(3000, R.string.IDS_DESCRIPTION);
            fieldResourceIds.put(3001, R.string.IDS_RECURRENCE);
            fieldResourceIds.put(3002, R.string.IDS_BODY);
            fieldResourceIds.put(3003, R.string.IDS_LOCATION);
            fieldResourceIds.put(3004, R.string.IDS_URL);
            fieldResourceIds.put(3005, R.string.IDS_NOTIFY);
            fieldResourceIds.put(3006, R.string.IDS_RINGER);
            fieldResourceIds.put(3007, R.string.IDS_DISPLAYREMINDER);
            fieldResourceIds.put(3008, R.string.IDS_DURATION);
            fieldResourceIds.put(3009, R.string.IDS_AUDIOREMINDER);
            fieldResourceIds.put(3010, R.string.IDS_TEMPO);
            fieldResourceIds.put(3011, R.string.IDS_COMPLETESTATUS);
            fieldResourceIds.put(3012, R.string.IDS_PHONENO);
            fieldResourceIds.put(3013, R.string.IDS_STARTTIME);
            fieldResourceIds.put(3014, R.string.IDS_ENDTIME);
            fieldResourceIds.put(3015, R.string.IDS_PRIORITY);
            fieldResourceIds.put(3016, R.string.IDS_ATTACHMENT);
            fieldResourceIds.put(3017, R.string.IDS_ATTENDEE);
            fieldResourceIds.put(3018, R.string.IDS_CATEGORIES);
            fieldResourceIds.put(3019, R.string.IDS_CLASSIFICATION);
            fieldResourceIds.put(3020, R.string.IDS_CREATEDTIME);
            fieldResourceIds.put(3021, R.string.IDS_COMPLETEDTIME);
            fieldResourceIds.put(3022, R.string.IDS_DUETIME);
            fieldResourceIds.put(3023, R.string.IDS_EXCEPTION_TIME);
            fieldResourceIds.put(3024, R.string.IDS_EXCEPTION_RULE);
            fieldResourceIds.put(3025, R.string.IDS_LAST_MODIFIED);
            fieldResourceIds.put(3026, R.string.IDS_MAIL_REMINDER);
            fieldResourceIds.put(3027, R.string.IDS_NUMBER_RECUR);
            fieldResourceIds.put(3028, R.string.IDS_PROCEDURE_REMINDER);
            fieldResourceIds.put(3029, R.string.IDS_RELATED_TO);
            fieldResourceIds.put(3030, R.string.IDS_RECUR_TIME);
            fieldResourceIds.put(3031, R.string.IDS_RECUR_RULE);
            fieldResourceIds.put(3032, R.string.IDS_RESOURCES);
            fieldResourceIds.put(3033, R.string.IDS_SEQUENCE_NUMBER);
            fieldResourceIds.put(3034, R.string.IDS_STATUS);
            fieldResourceIds.put(3035, R.string.IDS_TIME_TRANSP);
            fieldResourceIds.put(3036, R.string.IDS_UID);
            // The 4000 block is not contiguous: 4016 and 4034 to 4038 are never put, and 4039 to
            // 4044 were already put in the address section above.
            fieldResourceIds.put(4000, R.string.IDS_ADDRESS);
            fieldResourceIds.put(4001, R.string.IDS_TITLE);
            fieldResourceIds.put(4002, R.string.IDS_DEPARTMENT);
            fieldResourceIds.put(4003, R.string.IDS_BIRTH);
            fieldResourceIds.put(4004, R.string.IDS_COMPANYX);
            fieldResourceIds.put(4005, R.string.IDS_NICKNAME);
            fieldResourceIds.put(4006, R.string.IDS_BUSINESSLABEL);
            fieldResourceIds.put(4007, R.string.IDS_HOMELABEL);
            fieldResourceIds.put(4008, R.string.IDS_SEX);
            fieldResourceIds.put(4009, R.string.IDS_PROFESSION);
            fieldResourceIds.put(4010, R.string.IDS_CALLINGENG);
            fieldResourceIds.put(4011, R.string.IDS_CALLINGCHN);
            fieldResourceIds.put(4012, R.string.IDS_OFFICE);
            fieldResourceIds.put(4013, R.string.IDS_FORMALNAME);
            fieldResourceIds.put(4014, R.string.IDS_IP);
            fieldResourceIds.put(4015, R.string.IDS_JOBTITLE);
            fieldResourceIds.put(4017, R.string.IDS_SPOUSE);
            fieldResourceIds.put(4018, R.string.IDS_CHILDREN);
            fieldResourceIds.put(4019, R.string.IDS_ANNIVERSARY);
            fieldResourceIds.put(4020, R.string.IDS_ASSISTANTNAME);
            fieldResourceIds.put(4021, R.string.IDS_MANAGERNAME);
            fieldResourceIds.put(4022, R.string.IDS_IMAddress);
            fieldResourceIds.put(4023, R.string.IDS_AIM);
            fieldResourceIds.put(4024, R.string.IDS_WINDOWSLIVE);
            fieldResourceIds.put(4025, R.string.IDS_YAHOO);
            fieldResourceIds.put(4026, R.string.IDS_SKYPE);
            fieldResourceIds.put(4027, R.string.IDS_QQ);
            fieldResourceIds.put(4028, R.string.IDS_GOOGLETALK);
            fieldResourceIds.put(4029, R.string.IDS_ICQ);
            fieldResourceIds.put(4030, R.string.IDS_JABBER);
            fieldResourceIds.put(4031, R.string.IDS_HOMECOMPANY);
            fieldResourceIds.put(4032, R.string.IDS_BUSINESSCOMPANY);
            fieldResourceIds.put(4033, R.string.IDS_OTHERCOMPANY);
            // 4045 to 4049 continue straight after the latitude and longitude keys 4039 to 4044,
            // which are put earlier in the address section.
            fieldResourceIds.put(4045, R.string.IDS_USER1);
            fieldResourceIds.put(4046, R.string.IDS_USER2);
            fieldResourceIds.put(4047, R.string.IDS_USER3);
            fieldResourceIds.put(4048, R.string.IDS_USER4);
            fieldResourceIds.put(4049, R.string.IDS_XIMPP);
            // Keys 5100 to 5102 are the highest in the table yet come before 4050 and 4051 in the
            // list; a Hashtable keeps no order, so this placement does not affect lookups.
            fieldResourceIds.put(5100, R.string.IDS_TOTALADDRHOME);
            fieldResourceIds.put(5101, R.string.IDS_TOTALADDRBUSINESS);
            fieldResourceIds.put(5102, R.string.IDS_TOTALADDROTHER);
            fieldResourceIds.put(4050, R.string.IDS_GOOGLETALK_NETMEETING);
            fieldResourceIds.put(4051, R.string.IDS_ANDROID_CUSTOM);

            // Phonetic name keys 8 to 10 sit beside the name block at 1 to 5, leaving 6 and 7
            // unmapped.
            fieldResourceIds.put(8, R.string.IDS_PHONETIC_FIRST_NAME);
            fieldResourceIds.put(9, R.string.IDS_PHONETIC_MIDDLE_NAME);
            fieldResourceIds.put(10, R.string.IDS_PHONETIC_LAST_NAME);


            // 137 is the only key above 134 and below 200; 135 and 136 have no entry.
            fieldResourceIds.put(137, R.string.IDS_MVPN);

        } catch (Exception e) {
            // The log call gets a fixed tag and the exception's message, which can be null for
            // some exceptions; the stack trace is printed separately below.
            LorriTorLog.logError("FieldIDResTB InitFldTB()", e.getMessage());
            e.printStackTrace();

            // False tells the caller that the fill stopped early and the table may be partial; the
            // constructor discards it, so only a direct call to init sees this result.
            return false;
        }

        // Reached only when every put completed; calling init again on a filled table re-puts the
        // same pairs, so its size and contents stay the same and true is returned again.
        return true;

    }


}
