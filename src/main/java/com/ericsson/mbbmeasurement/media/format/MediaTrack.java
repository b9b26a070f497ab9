/*
 * Holds one stream format entry: an itag string plus its container, audio codec, video codec and
 * quality, any of which may be null. Identity rests on the itag alone, since equals and hashCode
 * look only at that string, so two entries with the same itag but different codecs count as equal.
 * The constructor routes every value through the public setters.
 */
package com.ericsson.mbbmeasurement.media.format;

import java.io.Serializable;

/**
 * Class representing the available fields for a YouTube video format.
 */
public class MediaTrack implements Serializable {

    private String itag;
    private Container container;
    private AudioCodec audioCodec;
    private VideoCodec videoCodec;
    private Quality quality;

    public MediaTrack(String itag,
                      Container container,
                      AudioCodec audioCodec,
                      VideoCodec videoCodec,
                      Quality quality){
        setItag(itag);
        setContainer(container);
        setAudioCodec(audioCodec);
        setVideoCodec(videoCodec);
        setQuality(quality);
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public String getItag() {
        return itag;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public Quality getQuality() {
        return quality;
    }

    @Override
    public boolean equals(Object obj) {

        if(this == obj) {
            return true;
        }

        // Exact class comparison rather than instanceof, so an instance of a subclass never equals
        // a MediaTrack.
        if((obj == null) || (obj.getClass() != MediaTrack.class)) {
            return false;
        }

        MediaTrack test = (MediaTrack) obj;
        // Throws NullPointerException when this entry's itag is null; a null itag on the other
        // entry just yields false.
        return itag.equals(test.itag);

    }

    @Override
    public int hashCode() {
        return itag.hashCode();
    }

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(AudioCodec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public void setQuality(Quality quality) {
        this.quality = quality;
    }

    public void setItag(String itag) {
        this.itag = itag;
    }
}
