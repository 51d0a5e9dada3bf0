// Stand-in for the myTarget SDK (not served by Maven Central): the engine for an ad whose content came with the response.
package com.my.target;

import android.content.Context;

import ads.core.AdContent;
import ads.core.ComponentHolder;

public final class ContentAdEngine extends RewardedAdEngine {
    private final AdContent content;

    private ContentAdEngine(AdContent content, EventListener eventListener) {
        super(eventListener);
        this.content = content;
    }

    public static ContentAdEngine create(AdContent content, ComponentHolder result, Context context, EventListener eventListener) {
        return new ContentAdEngine(content, eventListener);
    }
}
