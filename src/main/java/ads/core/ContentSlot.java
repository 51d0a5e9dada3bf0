package ads.core;

/**
 * Slot holding an optional {@link ContentData} and an enabled flag.
 */
public class ContentSlot extends AdResult {

    public ContentData content;
    /**
     * A new slot starts enabled.
     */
    public boolean enabled = true;

    public static ContentSlot create() {
        return new ContentSlot();
    }

    /**
     * Returns {@code 1} if {@link ContentData} is available or {@code 0} otherwise
     * @return see above
     */
    @Override
    public int getCount() {
        // Only the presence of content counts; the enabled flag does not affect the count.
        return content == null ? 0 : 1;
    }

    public void setContent(ContentData content) {
        this.content = content;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ContentData getContent() {
        return content;
    }

    /**
     * @return whether the slot is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
}
