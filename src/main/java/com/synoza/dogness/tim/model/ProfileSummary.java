package com.synoza.dogness.tim.model;

import android.content.Context;

/**
 * A person shown in a list (friend or group member) that opens his profile when tapped.
 */
public interface ProfileSummary {

    String getIdentify();

    String getName();

    String getAvatarUrl();

    void onClick(Context context);
}
