package ads.core;

/**
 * Settings of one card of a card ad.
 */
public class CardConfig extends AdSettings2 {
}
