/*
 * Builds, once at class load, a fixed table from itag strings to container, codecs and quality,
 * and looks entries up by itag. The static block fills FORMATS in three groups: combined
 * audio-and-video entries, video-only entries with a null audio codec, and audio-only entries with
 * a null video codec and null quality. findByItag scans the list in order and returns the first
 * match. FORMATS is public and mutable, so anything added or removed later changes what lookups
 * return.
 */
package com.ericsson.mbbmeasurement.media.format;

import java.util.ArrayList;

/**
 * Static class that holds the information of all YouTube audio/video format available at streams.
 */
public class TrackFormatMapper {

    /**
     * List order is insertion order from the static block below; lookups walk it from the start.
     */
    public static final ArrayList<MediaTrack> FORMATS = new ArrayList<>();

    static {
        // Combined entries set all four properties, so getAudioCodec, getVideoCodec and getQuality
        // are non-null for them.
        FORMATS.add(new MediaTrack("5", Container.Flv, AudioCodec.Mp3, VideoCodec.H263, Quality.Low144));
        FORMATS.add(new MediaTrack("6", Container.Flv, AudioCodec.Mp3, VideoCodec.H263, Quality.Low240));

        // Itags 13 and 17 carry identical properties, so code choosing by container, codec or
        // quality alone cannot tell them apart; only the itag differs.
        FORMATS.add(new MediaTrack("13", Container.Tgpp, AudioCodec.Aac, VideoCodec.Mp4V, Quality.Low144));
        FORMATS.add(new MediaTrack("17", Container.Tgpp, AudioCodec.Aac, VideoCodec.Mp4V, Quality.Low144));
        FORMATS.add(new MediaTrack("18", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium360));
        FORMATS.add(new MediaTrack("22", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High720));

        FORMATS.add(new MediaTrack("34", Container.Flv, AudioCodec.Aac, VideoCodec.H264, Quality.Medium360));
        FORMATS.add(new MediaTrack("35", Container.Flv, AudioCodec.Aac, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("36", Container.Tgpp, AudioCodec.Aac, VideoCodec.Mp4V, Quality.Low240));

        FORMATS.add(new MediaTrack("37", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High1080));
        // The only entry mapped to High3072; no other itag in the table yields that quality.
        FORMATS.add(new MediaTrack("38", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High3072));

        // WebM combined entries pair Vorbis audio with Vp8 video, from 360p up to 1080p.
        FORMATS.add(new MediaTrack("43", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.Medium360));
        FORMATS.add(new MediaTrack("44", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.Medium480));
        FORMATS.add(new MediaTrack("45", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.High720));
        FORMATS.add(new MediaTrack("46", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.High1080));

        // Itags 59 and 78 share identical properties, as do several later pairs such as 212 and
        // 213.
        FORMATS.add(new MediaTrack("59", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("78", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium480));

        // Same Mp4, Aac, H264 layout as 18, 22 and 37, differing only in itag, so a property-based
        // search finds several matches.
        FORMATS.add(new MediaTrack("82", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium360));
        FORMATS.add(new MediaTrack("83", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("84", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("85", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High1080));

        // Runs 91 to 96 cover 144p through 1080p in order, one entry per quality step.
        FORMATS.add(new MediaTrack("91", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Low144));
        FORMATS.add(new MediaTrack("92", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Low240));
        FORMATS.add(new MediaTrack("93", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium360));
        FORMATS.add(new MediaTrack("94", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("95", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("96", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.High1080));
        // Itags 100 to 102 repeat the WebM Vorbis Vp8 layout of 43 to 45 for 360p to 720p.
        FORMATS.add(new MediaTrack("100", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.Medium360));
        FORMATS.add(new MediaTrack("101", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.Medium480));
        FORMATS.add(new MediaTrack("102", Container.WebM, AudioCodec.Vorbis, VideoCodec.Vp8, Quality.High720));

        // Two further combined entries for the lowest qualities; 151 maps to 144p and 132 to 240p.
        FORMATS.add(new MediaTrack("132", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Low240));
        FORMATS.add(new MediaTrack("151", Container.Mp4, AudioCodec.Aac, VideoCodec.H264, Quality.Low144));


        // Video-only formats
        FORMATS.add(new MediaTrack("133", Container.Mp4, null, VideoCodec.H264, Quality.Low240));
        // Audio codec is null here, so callers reading getAudioCodec for these entries must handle
        // null.
        FORMATS.add(new MediaTrack("134", Container.Mp4, null, VideoCodec.H264, Quality.Medium360));
        FORMATS.add(new MediaTrack("135", Container.Mp4, null, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("136", Container.Mp4, null, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("137", Container.Mp4, null, VideoCodec.H264, Quality.High1080));
        // The only entry mapped to High4320.
        FORMATS.add(new MediaTrack("138", Container.Mp4, null, VideoCodec.H264, Quality.High4320));
        // Entries 212 to 217 come in pairs with equal quality, e.g. 214 and 215 both map to
        // High720.
        FORMATS.add(new MediaTrack("160", Container.Mp4, null, VideoCodec.H264, Quality.Low144));
        FORMATS.add(new MediaTrack("212", Container.Mp4, null, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("213", Container.Mp4, null, VideoCodec.H264, Quality.Medium480));
        FORMATS.add(new MediaTrack("214", Container.Mp4, null, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("215", Container.Mp4, null, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("216", Container.Mp4, null, VideoCodec.H264, Quality.High1080));
        FORMATS.add(new MediaTrack("217", Container.Mp4, null, VideoCodec.H264, Quality.High1080));
        // Itags 264 and 266 extend the Mp4 H264 video-only range to 1440p and 2160p.
        FORMATS.add(new MediaTrack("264", Container.Mp4, null, VideoCodec.H264, Quality.High1440));
        FORMATS.add(new MediaTrack("266", Container.Mp4, null, VideoCodec.H264, Quality.High2160));
        FORMATS.add(new MediaTrack("298", Container.Mp4, null, VideoCodec.H264, Quality.High720));
        FORMATS.add(new MediaTrack("299", Container.Mp4, null, VideoCodec.H264, Quality.High1080));
        // Itags 167 to 170 and 218 to 219 are the Vp8 video-only entries, all in WebM.
        FORMATS.add(new MediaTrack("167", Container.WebM, null, VideoCodec.Vp8, Quality.Medium360));
        FORMATS.add(new MediaTrack("168", Container.WebM, null, VideoCodec.Vp8, Quality.Medium480));
        FORMATS.add(new MediaTrack("169", Container.WebM, null, VideoCodec.Vp8, Quality.High720));
        FORMATS.add(new MediaTrack("170", Container.WebM, null, VideoCodec.Vp8, Quality.High1080));
        FORMATS.add(new MediaTrack("218", Container.WebM, null, VideoCodec.Vp8, Quality.Medium480));
        FORMATS.add(new MediaTrack("219", Container.WebM, null, VideoCodec.Vp8, Quality.Medium480));
        // From here on video-only WebM entries use Vp9, from 144p (278, 330) up to 2160p (272,
        // 313, 315, 337).
        FORMATS.add(new MediaTrack("242", Container.WebM, null, VideoCodec.Vp9, Quality.Low240));
        FORMATS.add(new MediaTrack("243", Container.WebM, null, VideoCodec.Vp9, Quality.Medium360));
        FORMATS.add(new MediaTrack("244", Container.WebM, null, VideoCodec.Vp9, Quality.Medium480));
        FORMATS.add(new MediaTrack("245", Container.WebM, null, VideoCodec.Vp9, Quality.Medium480));
        FORMATS.add(new MediaTrack("246", Container.WebM, null, VideoCodec.Vp9, Quality.Medium480));
        FORMATS.add(new MediaTrack("247", Container.WebM, null, VideoCodec.Vp9, Quality.High720));
        FORMATS.add(new MediaTrack("248", Container.WebM, null, VideoCodec.Vp9, Quality.High1080));
        FORMATS.add(new MediaTrack("271", Container.WebM, null, VideoCodec.Vp9, Quality.High1440));

        FORMATS.add(new MediaTrack("272", Container.WebM, null, VideoCodec.Vp9, Quality.High2160));


        FORMATS.add(new MediaTrack("278", Container.WebM, null, VideoCodec.Vp9, Quality.Low144));
        FORMATS.add(new MediaTrack("302", Container.WebM, null, VideoCodec.Vp9, Quality.High720));
        FORMATS.add(new MediaTrack("303", Container.WebM, null, VideoCodec.Vp9, Quality.High1080));

        FORMATS.add(new MediaTrack("308", Container.WebM, null, VideoCodec.Vp9, Quality.High1440));
        FORMATS.add(new MediaTrack("313", Container.WebM, null, VideoCodec.Vp9, Quality.High2160));
        FORMATS.add(new MediaTrack("315", Container.WebM, null, VideoCodec.Vp9, Quality.High2160));

        FORMATS.add(new MediaTrack("330", Container.WebM, null, VideoCodec.Vp9, Quality.Low144));
        FORMATS.add(new MediaTrack("331", Container.WebM, null, VideoCodec.Vp9, Quality.Low240));
        FORMATS.add(new MediaTrack("332", Container.WebM, null, VideoCodec.Vp9, Quality.Medium360));
        FORMATS.add(new MediaTrack("333", Container.WebM, null, VideoCodec.Vp9, Quality.Medium480));
        FORMATS.add(new MediaTrack("334", Container.WebM, null, VideoCodec.Vp9, Quality.High720));
        FORMATS.add(new MediaTrack("335", Container.WebM, null, VideoCodec.Vp9, Quality.High1080));
        FORMATS.add(new MediaTrack("336", Container.WebM, null, VideoCodec.Vp9, Quality.High1440));
        FORMATS.add(new MediaTrack("337", Container.WebM, null, VideoCodec.Vp9, Quality.High2160));


        // Audio-only formats
        FORMATS.add(new MediaTrack("139", Container.M4A, AudioCodec.Aac, null, null));
        // Video codec and quality are both null here, so any code ranking entries by getQuality
        // must treat these separately.
        FORMATS.add(new MediaTrack("140", Container.M4A, AudioCodec.Aac, null, null));
        FORMATS.add(new MediaTrack("141", Container.M4A, AudioCodec.Aac, null, null));
        FORMATS.add(new MediaTrack("256", Container.M4A, AudioCodec.Aac, null, null));
        FORMATS.add(new MediaTrack("258", Container.M4A, AudioCodec.Aac, null, null));
        FORMATS.add(new MediaTrack("325", Container.M4A, AudioCodec.Aac, null, null));
        FORMATS.add(new MediaTrack("328", Container.M4A, AudioCodec.Aac, null, null));
        // AAC audio-only entries use the M4A container, while Vorbis and Opus audio-only entries
        // use WebM.
        FORMATS.add(new MediaTrack("171", Container.WebM, AudioCodec.Vorbis, null, null));
        FORMATS.add(new MediaTrack("172", Container.WebM, AudioCodec.Vorbis, null, null));
        // Opus appears only in these three audio-only entries; no combined entry uses it.
        FORMATS.add(new MediaTrack("249", Container.WebM, AudioCodec.Opus, null, null));
        FORMATS.add(new MediaTrack("250", Container.WebM, AudioCodec.Opus, null, null));
        FORMATS.add(new MediaTrack("251", Container.WebM, AudioCodec.Opus, null, null));
    }

    /**
     * Returns null both for a null argument and for an itag not in the table; callers must check
     * the result.
     */
    public static MediaTrack findByItag(String itag) {
        if (itag != null) {
            for (int i=0;i<FORMATS.size();i++) {
                // Exact, case-sensitive string match: findByItag("22") returns the Mp4, Aac, H264,
                // High720 entry, while " 22" or "022" find nothing.
                if (FORMATS.get(i).getItag().equals(itag)) {
                    return FORMATS.get(i);
                }
            }
        }
        // Reached for null input or after the scan finds no match.
        return null;
    }
}
