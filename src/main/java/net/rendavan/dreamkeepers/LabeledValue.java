package net.rendavan.dreamkeepers;

/** LabeledValue is a class that has an integer intended to represent an associated integer value
 *  and a label for the integer.
 * */
public class LabeledValue {
    public String label;
    public int value;
    /**
     * An empty pair has a null label, so toString gives "null (0)".
     */
    LabeledValue(){
        label = null;
        value = 0;
    }

    /**
     * additionalInfo is accepted but not stored.
     */
    LabeledValue(String label,int value,String additionalInfo) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String toString()
    {
        // For label "Page" and value 12 this gives "Page (12)".
        return label+" ("+value+")";
    }
}
