package com.norralin.acrelapplication.video;

/**
 * The EZUIKit player screen for a play URL on a global-area domain. It takes the same extras as
 * PlayBackActivity (AppKey, AccessToekn, play_url, global_arean_domain), which already reads the
 * domain, so it is that screen under this name.
 */
public class PlayActivity extends PlayBackActivity {
}
