/*
 * Pairs one playback performance item with the video's summary info; both references start null
 * and are only stored and returned, never copied or checked.
 */
package com.ericsson.android.network.common.model.measurements;

public class TempYTResult {
    private YTPerformanceItemModel PerformanceItem;
    private VideoInfoModel VideoInfo;

    public YTPerformanceItemModel getPerformanceItem() {
        return this.PerformanceItem;
    }

    public VideoInfoModel getVideoInfo() {
        return this.VideoInfo;
    }

    public void setPerformanceItem(YTPerformanceItemModel performanceItem) {
        this.PerformanceItem = performanceItem;
    }

    public void setVideoInfo(VideoInfoModel videoInfo) {
        this.VideoInfo = videoInfo;
    }
}
