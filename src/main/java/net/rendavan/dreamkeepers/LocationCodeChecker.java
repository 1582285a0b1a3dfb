/*
 * Loads a fixed table of 27 screen regions from string-array resources and answers whether a tap
 * on a given page of a given sequence falls inside one of them. The constructor must run first,
 * since checkLocation reads every slot of definitions. Each LocationDefinition holds a sequence
 * name, a page, an inclusive x and y box and an id. On a hit, checkLocation derives a code from
 * the region's id with buildCode and returns it in a Bundle together with a boolean result flag.
 */
package net.rendavan.dreamkeepers;

import android.content.res.Resources;
import android.os.Bundle;

public class LocationCodeChecker {
    /**
     * Filled once by the constructor with exactly 27 entries; checkLocation indexes slots 0 to 26
     * directly, so a null slot or a shorter array would throw.
     */
    LocationDefinition[] definitions;

    /**
     * Each of the 27 resource arrays is read the same way: item 2 is parsed with Integer.valueOf,
     * items 3 to 6 with Float.valueOf, and items 0 and 1 are passed through as text, in that
     * order, to the LocationDefinition constructor. An array with fewer than 7 items throws
     * ArrayIndexOutOfBoundsException and a non-numeric item throws NumberFormatException, so one
     * bad resource stops the whole checker from being built.
     */
    public LocationCodeChecker(Resources rc){
        // ENTRY #1
        definitions = new LocationDefinition[27];
        // Resource struct_define_N always lands in slot N-1; a new region needs its own resource,
        // its own block here, a larger array and a matching change to maxLocations in
        // checkLocation.
        String[] entry1 = rc.getStringArray(R.array.struct_define_1);
        definitions[0] = new LocationDefinition(entry1[0],entry1[1],Integer.valueOf(entry1[2]),
                Float.valueOf(entry1[3]),Float.valueOf(entry1[4]),Float.valueOf(entry1[5]),
                Float.valueOf(entry1[6]));

        String[] entry2 = rc.getStringArray(R.array.struct_define_2);
        definitions[1] = new LocationDefinition(entry2[0],entry2[1],Integer.valueOf(entry2[2]),
                Float.valueOf(entry2[3]),Float.valueOf(entry2[4]),Float.valueOf(entry2[5]),
                Float.valueOf(entry2[6]));

        String[] entry3 = rc.getStringArray(R.array.struct_define_3);
        definitions[2] = new LocationDefinition(entry3[0],entry3[1],Integer.valueOf(entry3[2]),
                Float.valueOf(entry3[3]),Float.valueOf(entry3[4]),Float.valueOf(entry3[5]),
                Float.valueOf(entry3[6]));

        String[] entry4 = rc.getStringArray(R.array.struct_define_4);
        definitions[3] = new LocationDefinition(entry4[0],entry4[1],Integer.valueOf(entry4[2]),
                Float.valueOf(entry4[3]),Float.valueOf(entry4[4]),Float.valueOf(entry4[5]),
                Float.valueOf(entry4[6]));

        String[] entry5 = rc.getStringArray(R.array.struct_define_5);
        definitions[4] = new LocationDefinition(entry5[0],entry5[1],Integer.valueOf(entry5[2]),
                Float.valueOf(entry5[3]),Float.valueOf(entry5[4]),Float.valueOf(entry5[5]),
                Float.valueOf(entry5[6]));

        String[] entry6 = rc.getStringArray(R.array.struct_define_6);
        definitions[5] = new LocationDefinition(entry6[0],entry6[1],Integer.valueOf(entry6[2]),
                Float.valueOf(entry6[3]),Float.valueOf(entry6[4]),Float.valueOf(entry6[5]),
                Float.valueOf(entry6[6]));

        String[] entry7 = rc.getStringArray(R.array.struct_define_7);
        definitions[6] = new LocationDefinition(entry7[0],entry7[1],Integer.valueOf(entry7[2]),
                Float.valueOf(entry7[3]),Float.valueOf(entry7[4]),Float.valueOf(entry7[5]),
                Float.valueOf(entry7[6]));

        String[] entry8 = rc.getStringArray(R.array.struct_define_8);
        definitions[7] = new LocationDefinition(entry8[0],entry8[1],Integer.valueOf(entry8[2]),
                Float.valueOf(entry8[3]),Float.valueOf(entry8[4]),Float.valueOf(entry8[5]),
                Float.valueOf(entry8[6]));

        String[] entry9 = rc.getStringArray(R.array.struct_define_9);
        definitions[8] = new LocationDefinition(entry9[0],entry9[1],Integer.valueOf(entry9[2]),
                Float.valueOf(entry9[3]),Float.valueOf(entry9[4]),Float.valueOf(entry9[5]),
                Float.valueOf(entry9[6]));

        String[] entry10 = rc.getStringArray(R.array.struct_define_10);
        definitions[9] = new LocationDefinition(entry10[0],entry10[1],Integer.valueOf(entry10[2]),
                Float.valueOf(entry10[3]),Float.valueOf(entry10[4]),Float.valueOf(entry10[5]),
                Float.valueOf(entry10[6]));

        String[] entry11 = rc.getStringArray(R.array.struct_define_11);
        definitions[10] = new LocationDefinition(entry11[0],entry11[1],Integer.valueOf(entry11[2]),
                Float.valueOf(entry11[3]),Float.valueOf(entry11[4]),Float.valueOf(entry11[5]),
                Float.valueOf(entry11[6]));

        String[] entry12 = rc.getStringArray(R.array.struct_define_12);
        definitions[11] = new LocationDefinition(entry12[0],entry12[1],Integer.valueOf(entry12[2]),
                Float.valueOf(entry12[3]),Float.valueOf(entry12[4]),Float.valueOf(entry12[5]),
                Float.valueOf(entry12[6]));

        String[] entry13 = rc.getStringArray(R.array.struct_define_13);
        definitions[12] = new LocationDefinition(entry13[0],entry13[1],Integer.valueOf(entry13[2]),
                Float.valueOf(entry13[3]),Float.valueOf(entry13[4]),Float.valueOf(entry13[5]),
                Float.valueOf(entry13[6]));

        String[] entry14 = rc.getStringArray(R.array.struct_define_14);
        definitions[13] = new LocationDefinition(entry14[0],entry14[1],Integer.valueOf(entry14[2]),
                Float.valueOf(entry14[3]),Float.valueOf(entry14[4]),Float.valueOf(entry14[5]),
                Float.valueOf(entry14[6]));

        String[] entry15 = rc.getStringArray(R.array.struct_define_15);
        definitions[14] = new LocationDefinition(entry15[0],entry15[1],Integer.valueOf(entry15[2]),
                Float.valueOf(entry15[3]),Float.valueOf(entry15[4]),Float.valueOf(entry15[5]),
                Float.valueOf(entry15[6]));

        String[] entry16 = rc.getStringArray(R.array.struct_define_16);
        definitions[15] = new LocationDefinition(entry16[0],entry16[1],Integer.valueOf(entry16[2]),
                Float.valueOf(entry16[3]),Float.valueOf(entry16[4]),Float.valueOf(entry16[5]),
                Float.valueOf(entry16[6]));

        String[] entry17 = rc.getStringArray(R.array.struct_define_17);
        definitions[16] = new LocationDefinition(entry17[0],entry17[1],Integer.valueOf(entry17[2]),
                Float.valueOf(entry17[3]),Float.valueOf(entry17[4]),Float.valueOf(entry17[5]),
                Float.valueOf(entry17[6]));

        String[] entry18 = rc.getStringArray(R.array.struct_define_18);
        definitions[17] = new LocationDefinition(entry18[0],entry18[1],Integer.valueOf(entry18[2]),
                Float.valueOf(entry18[3]),Float.valueOf(entry18[4]),Float.valueOf(entry18[5]),
                Float.valueOf(entry18[6]));

        String[] entry19 = rc.getStringArray(R.array.struct_define_19);
        definitions[18] = new LocationDefinition(entry19[0],entry19[1],Integer.valueOf(entry19[2]),
                Float.valueOf(entry19[3]),Float.valueOf(entry19[4]),Float.valueOf(entry19[5]),
                Float.valueOf(entry19[6]));

        String[] entry20 = rc.getStringArray(R.array.struct_define_20);
        definitions[19] = new LocationDefinition(entry20[0],entry20[1],Integer.valueOf(entry20[2]),
                Float.valueOf(entry20[3]),Float.valueOf(entry20[4]),Float.valueOf(entry20[5]),
                Float.valueOf(entry20[6]));

        String[] entry21 = rc.getStringArray(R.array.struct_define_21);
        definitions[20] = new LocationDefinition(entry21[0],entry21[1],Integer.valueOf(entry21[2]),
                Float.valueOf(entry21[3]),Float.valueOf(entry21[4]),Float.valueOf(entry21[5]),
                Float.valueOf(entry21[6]));

        String[] entry22 = rc.getStringArray(R.array.struct_define_22);
        definitions[21] = new LocationDefinition(entry22[0],entry22[1],Integer.valueOf(entry22[2]),
                Float.valueOf(entry22[3]),Float.valueOf(entry22[4]),Float.valueOf(entry22[5]),
                Float.valueOf(entry22[6]));

        String[] entry23 = rc.getStringArray(R.array.struct_define_23);
        definitions[22] = new LocationDefinition(entry23[0],entry23[1],Integer.valueOf(entry23[2]),
                Float.valueOf(entry23[3]),Float.valueOf(entry23[4]),Float.valueOf(entry23[5]),
                Float.valueOf(entry23[6]));

        String[] entry24 = rc.getStringArray(R.array.struct_define_24);
        definitions[23] = new LocationDefinition(entry24[0],entry24[1],Integer.valueOf(entry24[2]),
                Float.valueOf(entry24[3]),Float.valueOf(entry24[4]),Float.valueOf(entry24[5]),
                Float.valueOf(entry24[6]));

        String[] entry25 = rc.getStringArray(R.array.struct_define_25);
        definitions[24] = new LocationDefinition(entry25[0],entry25[1],Integer.valueOf(entry25[2]),
                Float.valueOf(entry25[3]),Float.valueOf(entry25[4]),Float.valueOf(entry25[5]),
                Float.valueOf(entry25[6]));

        String[] entry26 = rc.getStringArray(R.array.struct_define_26);
        definitions[25] = new LocationDefinition(entry26[0],entry26[1],Integer.valueOf(entry26[2]),
                Float.valueOf(entry26[3]),Float.valueOf(entry26[4]),Float.valueOf(entry26[5]),
                Float.valueOf(entry26[6]));

        String[] entry27 = rc.getStringArray(R.array.struct_define_27);
        definitions[26] = new LocationDefinition(entry27[0],entry27[1],Integer.valueOf(entry27[2]),
                Float.valueOf(entry27[3]),Float.valueOf(entry27[4]),Float.valueOf(entry27[5]),
                Float.valueOf(entry27[6]));

    }

    /**
     * Appends a number derived from the digits at both ends of idstr to idstr itself. For a
     * made-up id "12ab4": the leading digits give 12, the trailing digits give 4, value3 = 12 - 4
     * = 8, value4 = 8 - 4/2 = 6, and the result is "12ab4" followed by 6 * 2 = 12, giving
     * "12ab412".
     */
    private String buildCode(String idstr) {
        String value1_str = "";
        String value2_str = "";
        int idlen = idstr.length();
        // Leading digits of the id form the first value
        for(int i=0;i<idlen && Character.isDigit(idstr.charAt(i));i++) {
            // Digits are gathered until the first non-digit, so an id that starts with a non-digit
            // leaves value1_str empty.
            value1_str = value1_str + idstr.charAt(i);
        }
        // Trailing digits of the id form the second value
        for(int i=idlen-1;i>0 && Character.isDigit(idstr.charAt(i));i--) {
            // The backward scan stops at index 1 and never reads the first character, so for an
            // all-digit id such as "123" the first value is 123 and the second is 23; the two
            // digit runs overlap.
            value2_str = idstr.charAt(i) + value2_str;
        }

        // Integer.valueOf throws NumberFormatException when either digit run is empty, and also
        // when a run is too long to fit in an int.
        int value1 = Integer.valueOf(value1_str);
        int value2 = Integer.valueOf(value2_str);
        int value3 = value1 - value2;
        // value2/2 is integer division and truncates, so a second value of 5 subtracts 2; value3
        // and value4 can go negative, and the appended code then carries a minus sign.
        int value4 = value3 - (value2/2);

        int unlockCode = value4 * 2;
        String newId = idstr + String.valueOf(unlockCode);
        return newId;
    }


    /**
     * Scans the regions in array order and returns at the first one whose sequence equals dbName,
     * whose page equals page, and whose box contains the point. All four bounds are inclusive, so
     * a tap exactly on an edge counts. The Bundle then has result true and code set; with no match
     * it has result false and no code key. dbName must be non-null because equals is called on it.
     */
    public Bundle checkLocation(String dbName,int page,float xpos,float ypos) {
        // Hard-coded to the 27 slots the constructor fills; a larger value would index past the
        // array.
        int maxLocations = 27;
        Bundle b = new Bundle();

        for(int i=0;i<maxLocations;i++) {
            if(dbName.equals(definitions[i].sequence)) {

                if(page == definitions[i].page) {
                    // When regions overlap on the same page, the one with the lower index wins,
                    // because the method returns at the first hit.
                    if(xpos >= definitions[i].minX && xpos <= definitions[i].maxX
                            && ypos >= definitions[i].minY && ypos <= definitions[i].maxY) {
                        String newId = buildCode(definitions[i].id);
                        b.putBoolean("result",true);
                        b.putString("code",newId);
                        return b;
                    }
                }
            }
        }

        // Reached only when no slot matched, including when dbName names no sequence in the table.
        b.putBoolean("result",false);
        return b;

    }




}
