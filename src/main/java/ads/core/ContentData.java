package ads.core;

/**
 * The content held by a ContentSlot.
 */
public class ContentData extends AdContent {
}
