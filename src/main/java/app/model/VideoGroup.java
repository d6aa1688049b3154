package app.model;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A group of videos: its heading and the adapter that shows its videos.
 */
public class VideoGroup {

    private VideoGroupHeader info;
    /**
     * A raw adapter type, so any adapter fits. The group keeps a reference, not a copy.
     */
    private RecyclerView.Adapter videoAdapter;

    public VideoGroup(VideoGroupHeader info, RecyclerView.Adapter videoAdapter) {
        this.info = info;
        this.videoAdapter = videoAdapter;
    }

    public VideoGroupHeader getInfo() {
        return info;
    }

    public RecyclerView.Adapter getVideoAdapter() {
        return videoAdapter;
    }
}
