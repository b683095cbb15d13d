/*
 * Converts UN M49 numeric region codes, held as three-character strings, into ISO 3166 alpha-2
 * country codes. The constructor fills a HashMap once through loadCountryCodes, and toIso3166 then
 * reads it for each lookup. Lookups that find no entry return an empty string rather than null,
 * and every lookup is logged. Because the table is fixed after construction, only reads follow
 * unless a caller changes the public field.
 */
package com.fentetia.ads.internal;

import com.fentetia.ads.TempoUtils;

import java.util.HashMap;

public final class CountryCodeMapper {

    /**
     * Raw HashMap from M49 string to ISO string; being public and non-final, callers can replace
     * or edit it, so lookups see whatever it holds at that moment.
     */
    public HashMap countryCodes;

    public CountryCodeMapper() {
        this.countryCodes = new HashMap<String, String>();
        // Called from the constructor so the table is full before any toIso3166 call; a call to
        // toIso3166 made while the map is empty would return "" for every code.
        loadCountryCodes();
    }

    /**
     * Adds every entry with put, so calling it again rewrites the same keys with the same values
     * and adds no duplicates; a key already present is overwritten.
     */
    public final void loadCountryCodes() {
        try {
            final HashMap countryCodes = this.countryCodes;
            // Guards against the public field having been set to null; the constructor assigns it
            // first, so on the constructor path this return is not taken.
            if (countryCodes == null) return;

            // Keys are zero-padded strings, so "004" matches but "4" or the Integer 4 does not;
            // callers must pass exactly three digits.
            countryCodes.put("004","AF");
            countryCodes.put("008","AL");
            countryCodes.put("010","AQ");
            countryCodes.put("012","DZ");
            countryCodes.put("016","AS");
            countryCodes.put("020","AD");
            countryCodes.put("024","AO");
            countryCodes.put("028","AG");
            countryCodes.put("031","AZ");
            countryCodes.put("032","AR");
            countryCodes.put("036","AU");
            countryCodes.put("040","AT");
            countryCodes.put("044","BS");
            countryCodes.put("048","BH");
            countryCodes.put("050","BD");
            countryCodes.put("051","AM");
            countryCodes.put("052","BB");
            countryCodes.put("056","BE");
            countryCodes.put("060","BM");
            countryCodes.put("064","BT");
            countryCodes.put("068","BO");
            countryCodes.put("070","BA");
            countryCodes.put("072","BW");
            countryCodes.put("074","BV");
            countryCodes.put("076","BR");
            countryCodes.put("084","BZ");
            countryCodes.put("086","IO");
            countryCodes.put("090","SB");
            countryCodes.put("092","VG");
            countryCodes.put("096","BN");
            countryCodes.put("100","BG");
            countryCodes.put("104","MM");
            countryCodes.put("108","BI");
            countryCodes.put("112","BY");
            countryCodes.put("116","KH");
            countryCodes.put("120","CM");
            countryCodes.put("124","CA");
            countryCodes.put("132","CV");
            countryCodes.put("136","KY");
            countryCodes.put("140","CF");
            countryCodes.put("144","LK");
            countryCodes.put("148","TD");
            countryCodes.put("152","CL");
            countryCodes.put("156","CN");
            countryCodes.put("158","TW");
            countryCodes.put("162","CX");
            countryCodes.put("166","CC");
            countryCodes.put("170","CO");
            countryCodes.put("174","KM");
            countryCodes.put("175","YT");
            countryCodes.put("178","CG");
            countryCodes.put("180","CD");
            countryCodes.put("184","CK");
            countryCodes.put("188","CR");
            countryCodes.put("191","HR");
            countryCodes.put("192","CU");
            countryCodes.put("196","CY");
            countryCodes.put("203","CZ");
            countryCodes.put("204","BJ");
            countryCodes.put("208","DK");
            countryCodes.put("212","DM");
            countryCodes.put("214","DO");
            countryCodes.put("218","EC");
            countryCodes.put("222","SV");
            countryCodes.put("226","GQ");
            countryCodes.put("231","ET");
            countryCodes.put("232","ER");
            countryCodes.put("233","EE");
            countryCodes.put("234","FO");
            countryCodes.put("238","FK");
            countryCodes.put("239","GS");
            countryCodes.put("242","FJ");
            countryCodes.put("246","FI");
            countryCodes.put("248","AX");
            countryCodes.put("250","FR");
            countryCodes.put("254","GF");
            countryCodes.put("258","PF");
            countryCodes.put("260","TF");
            countryCodes.put("262","DJ");
            countryCodes.put("266","GA");
            countryCodes.put("268","GE");
            countryCodes.put("270","GM");
            countryCodes.put("275","PS");
            countryCodes.put("276","DE");
            countryCodes.put("288","GH");
            countryCodes.put("292","GI");
            countryCodes.put("296","KI");
            countryCodes.put("300","GR");
            countryCodes.put("304","GL");
            countryCodes.put("308","GD");
            countryCodes.put("312","GP");
            countryCodes.put("316","GU");
            countryCodes.put("320","GT");
            countryCodes.put("324","GN");
            countryCodes.put("328","GY");
            countryCodes.put("332","HT");
            countryCodes.put("334","HM");
            countryCodes.put("336","VA");
            countryCodes.put("340","HN");
            countryCodes.put("344","HK");
            countryCodes.put("348","HU");
            countryCodes.put("352","IS");
            countryCodes.put("356","IN");
            countryCodes.put("360","ID");
            countryCodes.put("364","IR");
            countryCodes.put("368","IQ");
            countryCodes.put("372","IE");
            countryCodes.put("376","IL");
            countryCodes.put("380","IT");
            countryCodes.put("384","CI");
            countryCodes.put("388","JM");
            countryCodes.put("392","JP");
            countryCodes.put("398","KZ");
            countryCodes.put("400","JO");
            countryCodes.put("404","KE");
            countryCodes.put("408","KP");
            countryCodes.put("410","KR");
            countryCodes.put("414","KW");
            countryCodes.put("417","KG");
            countryCodes.put("418","LA");
            countryCodes.put("422","LB");
            countryCodes.put("426","LS");
            countryCodes.put("428","LV");
            countryCodes.put("430","LR");
            countryCodes.put("434","LY");
            countryCodes.put("438","LI");
            countryCodes.put("440","LT");
            countryCodes.put("442","LU");
            countryCodes.put("446","MO");
            countryCodes.put("450","MG");
            countryCodes.put("454","MW");
            countryCodes.put("458","MY");
            countryCodes.put("462","MV");
            countryCodes.put("466","ML");
            countryCodes.put("470","MT");
            countryCodes.put("474","MQ");
            countryCodes.put("478","MR");
            countryCodes.put("480","MU");
            countryCodes.put("484","MX");
            countryCodes.put("492","MC");
            countryCodes.put("496","MN");
            countryCodes.put("498","MD");
            countryCodes.put("499","ME");
            countryCodes.put("500","MS");
            countryCodes.put("504","MA");
            countryCodes.put("508","MZ");
            countryCodes.put("512","OM");
            countryCodes.put("516","NA");
            countryCodes.put("520","NR");
            countryCodes.put("524","NP");
            countryCodes.put("528","NL");
            // The 53x keys sit next to each other here; each is its own string key, so "531" and
            // "533" never clash.
            countryCodes.put("531","CW");
            countryCodes.put("533","AW");
            countryCodes.put("534","SX");
            countryCodes.put("535","BQ");
            countryCodes.put("540","NC");
            countryCodes.put("554","NZ");
            countryCodes.put("558","NI");
            countryCodes.put("562","NE");
            countryCodes.put("566","NG");
            countryCodes.put("570","NU");
            countryCodes.put("574","NF");
            countryCodes.put("578","NO");
            countryCodes.put("580","MP");
            countryCodes.put("581","UM");
            countryCodes.put("583","FM");
            countryCodes.put("584","MH");
            countryCodes.put("585","PW");
            countryCodes.put("586","PK");
            countryCodes.put("591","PA");
            countryCodes.put("598","PG");
            countryCodes.put("600","PY");
            countryCodes.put("604","PE");
            countryCodes.put("608","PH");
            countryCodes.put("612","PN");
            countryCodes.put("616","PL");
            countryCodes.put("620","PT");
            countryCodes.put("624","GW");
            countryCodes.put("626","TL");
            countryCodes.put("630","PR");
            // "638" is put before "634"; a HashMap keeps no meaningful order, so out-of-sequence
            // entries still resolve normally.
            countryCodes.put("638","RE");
            countryCodes.put("634","QA");
            countryCodes.put("642","RO");
            countryCodes.put("643","RU");
            countryCodes.put("646","RW");
            countryCodes.put("652","BL");
            countryCodes.put("654","SH");
            countryCodes.put("659","KN");
            countryCodes.put("660","AI");
            countryCodes.put("662","LC");
            countryCodes.put("663","MF");
            // "674" appears before "666" and "670"; as above, placement in this list does not
            // affect lookup results.
            countryCodes.put("674","SM");
            countryCodes.put("666","PM");
            countryCodes.put("670","VC");
            countryCodes.put("678","ST");
            countryCodes.put("682","SA");
            countryCodes.put("686","SN");
            countryCodes.put("688","RS");
            countryCodes.put("690","SC");
            countryCodes.put("694","SL");
            countryCodes.put("702","SG");
            countryCodes.put("703","SK");
            countryCodes.put("704","VN");
            countryCodes.put("705","SI");
            countryCodes.put("706","SO");
            countryCodes.put("710","ZA");
            countryCodes.put("716","ZW");
            countryCodes.put("724","ES");
            countryCodes.put("728","SS");
            countryCodes.put("729","SD");
            countryCodes.put("732","EH");
            countryCodes.put("740","SR");
            countryCodes.put("744","SJ");
            countryCodes.put("748","SZ");
            countryCodes.put("752","SE");
            countryCodes.put("756","CH");
            countryCodes.put("760","SY");
            countryCodes.put("762","TJ");
            countryCodes.put("764","TH");
            countryCodes.put("768","TG");
            countryCodes.put("772","TK");
            countryCodes.put("776","TO");
            countryCodes.put("780","TT");
            countryCodes.put("784","AE");
            countryCodes.put("788","TN");
            countryCodes.put("792","TR");
            countryCodes.put("795","TM");
            countryCodes.put("796","TC");
            countryCodes.put("798","TV");
            countryCodes.put("800","UG");
            countryCodes.put("804","UA");
            countryCodes.put("807","MK");
            countryCodes.put("818","EG");
            countryCodes.put("826","GB");
            countryCodes.put("831","GG");
            countryCodes.put("832","JE");
            countryCodes.put("833","IM");
            countryCodes.put("834","TZ");
            countryCodes.put("840","US");
            // "548" is listed among the 8xx codes yet is stored like every other entry, so "548"
            // still maps to "VU".
            countryCodes.put("548","VU");
            countryCodes.put("850","VI"); // US Virgin Islands = VI
            countryCodes.put("854","BF");
            countryCodes.put("858","UY");
            countryCodes.put("860","UZ");
            countryCodes.put("876","WF");
            countryCodes.put("882","WS");
            // "862" follows "882"; lookup is by exact key, so this position changes nothing.
            countryCodes.put("862","VE");
            countryCodes.put("887","YE");
            countryCodes.put("894","ZM");
        } catch (Exception e) {
            // An exception from put stops the remaining puts, leaving the map partly filled; it is
            // only logged, so the constructor still returns and later lookups of unloaded codes
            // yield "".
            TempoUtils.Warn(MessageBuilder.newStringBuilder("Error while converting location format unM49 to ISO3166: ").append(e.getMessage()).toString());
        }
    }

    /**
     * Looks the code up directly in the map. Example: "840" gives "US", "276" gives "DE", while
     * "999" or null finds no entry and gives "".
     */
    public final String toIso3166(String unM49) {
        // The cast is needed because the map is raw; every value put in loadCountryCodes is a
        // String, so it succeeds for those entries.
        String iso3166 = (String) countryCodes.get(unM49);
        if(iso3166 == null) {
            // Callers never get null, so an empty result means the code was not in the table.
            iso3166 = "";
        }
        // Logs the input and result on every call, including misses, which helps trace unmapped
        // codes.
        TempoUtils.Shout(MessageBuilder.newStringBuilder("m49=").append(unM49).append(" , iso1366=").append(iso3166).toString());
        return iso3166;
    }
}
