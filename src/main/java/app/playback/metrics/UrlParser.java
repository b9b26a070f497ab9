/*
 * Pulls video ids out of page URLs for several video sites. Each method first removes all
 * whitespace and returns the input unchanged when the site's domain text is absent. Otherwise it
 * returns the first capture group of its pattern, or null when nothing matches.
 */
package app.playback.metrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlParser {
    // Extract video id from a variety of facebook domains and page URLs
    public static String extractFacebookVideoId(String url){

        url = url.replaceAll("\\s+", "");

        if (!url.contains("facebook.com")) return url;

        // For facebook.com/page/videos/123/ the lazy character class matches nothing and group 1
        // is 123. A date segment of the form dddd-dd-dd before the id is skipped.
        Pattern pattern = Pattern.compile("facebook.com/.+/videos[a-z0-9./]*?/(?:\\d\\d\\d\\d-\\d\\d-\\d\\d/)?([0-9]+)/?.*");
        // Fallback for the video.php?v= form, taking the digits after v=.
        Pattern pattern2 = Pattern.compile("facebook.com\\/video\\/video.php\\?v=([0-9]+)\\/?");

        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }

        matcher = pattern2.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        } else {
            return null;
        }
    }

    // Extract video id from iqiyi domain
    public static String extractIqiyiId(String url){
        url = url.replaceAll("\\s+", "");
        if(!url.contains("iqiyi.com")) return url;

        // Ids are v_ or w_ followed by lowercase letters or digits, ending right before .html.
        Pattern pattern = Pattern.compile("iqiyi.com/([vw]_[a-z0-9]+)\\.html");

        Matcher matcher = pattern.matcher(url);
        if(matcher.find()){
            return matcher.group(1);
        } else {
            return null;
        }
    }

    // Extract video id from netflix domain.
    public static String extractNetflixId(String url){
        url = url.replaceAll("\\s+", "");
        if(!url.contains("netflix.com")) return url;

        // Accepts both watch and title paths; the id is the digit run that follows.
        Pattern pattern = Pattern.compile("netflix.com/(?:watch|title)/([0-9]+)");
        Matcher matcher = pattern.matcher(url);

        if(matcher.find()){
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static String extractYoukuId(String url){
        url = url.replaceAll("\\s+", "");
        if(!url.contains("youku.com")) return url;

        // id_ may be followed by zero alphanumerics, so an empty id can be returned instead of
        // null.
        Pattern pattern = Pattern.compile("youku.com/(?:v_show|v_nextstage)/id_([a-zA-Z0-9]*)");
        Matcher matcher = pattern.matcher(url);

        if(matcher.find()){
            return matcher.group(1);
        } else {
            return null;
        }
    }

    public static String extractYoutubeId(String url) {
        url = url.replaceAll("\\s+", "");
        if(!url.contains("youtube.com")) return url;

        // Stops at the first character that is not a letter, digit, _ or -, so watch?v=abc&t=5
        // gives abc.
        Pattern pattern = Pattern.compile("youtube.com/watch\\?v=([A-Za-z0-9_-]+)");
        Matcher matcher = pattern.matcher(url);

        if(matcher.find()) return matcher.group(1);
        else return null;
    }

    public static String extractYoutubeQuery(String url){
        url = url.replaceAll("\\s+", "");
        if(!url.contains("youtube.com")) return url;

        // Takes everything after v= to the end, extra parameters included, so watch?v=abc&t=5
        // gives abc&t=5.
        Pattern pattern = Pattern.compile("youtube.com/watch\\?v=(.+)");
        Matcher matcher = pattern.matcher(url);

        if(matcher.find()){
            return matcher.group(1);
        } else {
            return null;
        }
    }
}
