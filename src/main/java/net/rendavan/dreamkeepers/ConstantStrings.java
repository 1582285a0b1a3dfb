package net.rendavan.dreamkeepers;

class ConstantStrings {

    /**
     * All four fields hold the same value and are static and not final, so any class in the
     * package can change them.
     */
    static String first = "1";
    static String second = "1";
    static String third = "1";
    static String fourth = "1";

}
