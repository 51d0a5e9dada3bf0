/*
 * An AdResult that holds at most one AdContent; its size is 1 when a component is set and 0 when
 * it is null.
 */
package ads.core;

public class ComponentHolder
        extends AdResult {

    public AdContent component;

    public ComponentHolder()
    {
    }

    public static ComponentHolder newInstance() {
        return new ComponentHolder();
    }

    /**
     * The size counts the held component, so a new holder, or one given a null component, reads as
     * empty.
     */
    @Override
    public int getSize() {
        int n;
        if (this.component == null) {
            n = 0;
        } else {
            n = 1;
        }
        return n;
    }

    public void setComponent(AdContent adContent) {
        this.component = adContent;
    }

    public AdContent getComponent() {
        return this.component;
    }
}
