package net.rendavan.dreamkeepers;

/**
 * One scavenger-hunt hiding place, as read from a struct_define array: the id that the reward code
 * is built from, the comic it belongs to, its page and its rectangle in percent of the image.
 */
public class LocationDefinition {
    String id;
    String sequence;
    int page;
    float minX;
    float maxX;
    float minY;
    float maxY;

    /**
     * Arguments take both X bounds before both Y bounds, unlike the x, y, x, y order of a corner
     * pair; swapping them gives a wrong rectangle.
     */
    LocationDefinition(String id, String sequence, int page, float minX, float maxX, float minY, float maxY) {
        this.id = id;
        this.sequence = sequence;
        this.page = page;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }
}
