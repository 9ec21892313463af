package com.jtv.android.models;

/**
 * A catalogue entry. The stream URL may be relative to the selected server.
 */
public class Movie {
    private long id;
    private String title;
    private String imdbId;
    private String imageUrl;
    private String streamUrl;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImdbId() {
        return imdbId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
