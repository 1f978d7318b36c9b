/*
 * Plain data holder pairing two int drawable resource ids, one for a thumbnail and one for the
 * full image, set through the two-argument constructor or the individual setters.
 */
package be.cyvarix.squeezie.models;

public class MemeItem {

    private int thumbdrawableResource, drawableResource;

    public MemeItem() {
    }

    public MemeItem(int thumbdrawableResource, int drawableResource) {
        this.thumbdrawableResource = thumbdrawableResource;
        this.drawableResource = drawableResource;
    }

    public int getThumbdrawableResource() {
        return thumbdrawableResource;
    }

    public void setThumbdrawableResource(int thumbdrawableResource) {
        this.thumbdrawableResource = thumbdrawableResource;
    }

    public int getDrawableResource() {
        return drawableResource;
    }

    /**
     * Writes drawableResource, the same field that getDrawableResource returns.
     */
    public void setmDrawableResource(int drawableResource) {
        this.drawableResource = drawableResource;
    }
}
