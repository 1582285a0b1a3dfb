package net.rendavan.dreamkeepers;

class ConstantStrings {

    /**
     * Page numbers shared by the two old readers, as text: the Prelude page shown last, the
     * Prelude page requested, the graphic novel page shown or requested last, and the newest
     * graphic novel page opened from an update. Each starts at "1".
     */
    static String lastPrelude = "1";
    static String pendingPrelude = "1";
    static String lastGNPanel = "1";
    static String newestGNPanel = "1";

}
