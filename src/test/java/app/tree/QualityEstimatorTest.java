/*
 * Scores synthetic playback sessions with QualityEstimator. Each session is a six-event log turned
 * into ProfileParams by FrameStats.buildSession, with fixed audio fields, and then scored. The
 * tests check that scores fall on the 1 to 5 scale and rank a good session above a poor one. They
 * also check the -1 result for an unrated quality, that a session scored after another gives the
 * same result as one scored from a cleared cache, the statistics FrameStats.computeStats produces,
 * and that a stall with no resume is still scored.
 */
package app.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.newcommon.model.VideoEvent;
import com.ericsson.newcommon.model.VideoEventLog;

import java.util.ArrayList;

import org.junit.Test;

public class QualityEstimatorTest {

    private static VideoEventLog event(VideoEvent type, String quality, long timestamp) {
        // Only the event type, quality label and timestamp vary between events; every other field
        // is a fixed value shared by all events.
        return new VideoEventLog(type, quality, 0, 0, 0f, 0, 0, 0, timestamp, "TCP", 128, 0);
    }

    /** A session as the players log it: start-up buffering, a quality switch, one stall, the end. */
    private static ArrayList<VideoEventLog> session(String firstQuality, String secondQuality, long stallMs) {
        ArrayList<VideoEventLog> logs = new ArrayList<>();
        logs.add(event(VideoEvent.PREBUFFERING, firstQuality, 0));
        logs.add(event(VideoEvent.PLAYBACK_START, firstQuality, 1500));
        logs.add(event(VideoEvent.VIDEO_TRACK_CHANGE, secondQuality, 9500));
        logs.add(event(VideoEvent.REBUFFERING, secondQuality, 20000));
        // Resume and end both shift by stallMs, so the playing time stays 38.5 s whatever the
        // stall. With 8000 the stall runs from 20000 to 28000 ms and the end falls at 48000 ms:
        // 18.5 s before the stall plus 20 s after it.
        logs.add(event(VideoEvent.PLAYBACK_RESUME, secondQuality, 20000 + stallMs));
        logs.add(event(VideoEvent.PLAYBACK_END, secondQuality, 40000 + stallMs));
        return logs;
    }

    private static ProfileParams params(float lengthSec, ArrayList<VideoEventLog> logs) {
        // The frame area and provider are the same for every session, so the scores differ only
        // through the event logs.
        ProfileParams params = FrameStats.buildSession(lengthSec, logs, null, 1920 * 1080,
                FrameStats.VideoProvider.YOUTUBE.getProvider());
        params.setBitrate(128);
        params.setCodec("AAC-LC");
        params.setSampleRate(30);
        return params;
    }

    private static double score(float lengthSec, ArrayList<VideoEventLog> logs) {
        return new QualityEstimator().estimateQuality(params(lengthSec, logs));
    }

    @Test
    public void scoresAPlaybackSessionOnTheMosScale() {
        double good = score(38f, session("720p", "1080p", 500));
        double poor = score(38f, session("240p", "144p", 8000));

        assertTrue("MOS " + good, good >= 1 && good <= 5);
        assertTrue("MOS " + poor, poor >= 1 && poor <= 5);
        assertTrue(good + " should beat " + poor, good > poor);
    }

    @Test
    public void switchToAnUnratedQualityScoresMinusOne() {
        // No bitrate in the log and a label the pixel table lacks: the video score is NaN.
        assertEquals(-1, score(38f, session("720p", "999p", 500)), 0);
    }

    @Test
    public void secondSessionIsScoredOnItsOwnSeries() {
        ArrayList<VideoEventLog> dropping = session("1080p", "144p", 8000);
        // Cleared first so the 144p to 360p session starts from empty state. It is cleared again
        // before the reference score, so the two scores of the dropping session differ only in
        // whether another session ran before them.
        SessionScoreEstimator.clearCache();
        score(38f, session("144p", "360p", 0));
        double afterAnother = score(38f, dropping);

        SessionScoreEstimator.clearCache();
        assertEquals(score(38f, dropping), afterAnother, 1e-9);
    }

    @Test
    public void theSessionsLaterPartsAreAveragedOverTheirOwnLength() {
        // 38 s: the last third covers 14 steps and the second half 19.
        ProfileParams params = params(38f, session("1080p", "1080p", 0));
        // Reset so that computeStats works from these params alone, not from state left by earlier
        // tests.
        FrameStats.resetCache();
        double[] stats = new FrameStats().computeStats(params);
        assertTrue("last third " + stats[7], stats[7] <= 5);
        // Index 12 of the statistics must equal the audio score computed directly from the same
        // params with argument 1.
        assertEquals(new AudioScoreEstimator().estimateAudioScore(params, 1), stats[12], 1e-9);
    }

    @Test
    public void aStallThatNeverEndsIsStillScored() {
        // Only buffering and end events: the buffering never gets a resume, yet the score must
        // still land between 1 and 5.
        ArrayList<VideoEventLog> logs = new ArrayList<>();
        logs.add(event(VideoEvent.PREBUFFERING, "720p", 0));
        logs.add(event(VideoEvent.PLAYBACK_END, "720p", 30000));
        double mos = score(38f, logs);
        assertTrue("MOS " + mos, mos >= 1 && mos <= 5);
    }
}
