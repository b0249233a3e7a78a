/*
 * Reads the message that LaunchHelper put in its intent and builds its only view in code, with no
 * layout file. Type 4 gets a VideoView; any other type gets an ImageView loaded through
 * ImageLoaderUtil.
 */
package com.elviza.oupeng.ui.chat;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.VideoView;

import com.elviza.oupeng.common.AppUtils;
import com.elviza.oupeng.parcelable.PrivateMessageParcelable;
import com.online.library.image.ImageLoader;
import com.online.library.image.ImageLoaderUtil;
import com.online.library.util.LaunchHelper;

/**
 * Shows the image of a private image message (type 3), or plays the video of a private video
 * message (type 4).
 */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivateMessageParcelable message = getIntent().getParcelableExtra(LaunchHelper.KEY_PARCELABLE);
        // Any type other than 4, not only 3, is shown as an image.
        if (message.type == 4) {
            VideoView videoView = new VideoView(this);
            setContentView(videoView);
            videoView.setVideoURI(Uri.parse(message.url));
            // Starting before the video is prepared is allowed; VideoView begins playback once the
            // video is ready.
            videoView.start();
        } else {
            ImageView imageView = new ImageView(this);
            setContentView(imageView);
            // The same placeholder shows while the image loads and when loading fails.
            ImageLoaderUtil.getInstance().loadImage(this, new ImageLoader.Builder()
                    .placeHolder(AppUtils.getImagePlaceholder()).error(AppUtils.getImagePlaceholder())
                    .url(message.url).imageView(imageView).build());
        }
    }
}
