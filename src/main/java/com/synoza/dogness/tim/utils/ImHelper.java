package com.synoza.dogness.tim.utils;

import com.synoza.dogness.tim.logic.event.ImMessageEvent;
import com.synoza.dogness.tim.logic.event.ImRelationEvent;

/**
 * Starts listening to the IM service's messages and friend changes.
 */
public class ImHelper {

    public static void init() {
        ImMessageEvent.getInstance().init();
        ImRelationEvent.getInstance().init();
    }
}
