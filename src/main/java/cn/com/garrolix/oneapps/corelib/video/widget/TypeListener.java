package cn.com.garrolix.oneapps.corelib.video.widget;

/**
 * The two answers of {@link BottomConfirmLayout} once a video is recorded.
 */
public interface TypeListener {
    /** Discard the video and record again. */
    void cancel();

    /** Keep the video. */
    void confirm();
}
