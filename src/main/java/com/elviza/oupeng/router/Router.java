/*
 * Static routing helpers: inject fills a screen's fields through ARouter, and openVideo opens
 * VideoPlayerActivity through LaunchHelper.
 */
package com.elviza.oupeng.router;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.parcelable.PrivateMessageParcelable;
import com.elviza.oupeng.ui.chat.VideoPlayerActivity;
import com.online.library.util.LaunchHelper;

public class Router {

    /** Fills the @Autowired fields of target from its intent. */
    public static void inject(Object target) {
        ARouter.getInstance().inject(target);
    }

    public static void openVideo(ChatParams.VideoInfo videoInfo) {
        // The thumbnail goes into content and the url into url; type 4 makes the player play the
        // video.
        LaunchHelper.getInstance().launch(BaseApplication.getContext(), VideoPlayerActivity.class,
                new PrivateMessageParcelable((short) 4, videoInfo.thumbnail, videoInfo.url, 0));
    }
}
