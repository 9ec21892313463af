/** Stand-in for the Memo TV cast SDK's UPnP device (not the real library): remembers what it was told to play. */
package org.cybergarage.upnp;

public class Device {
    private final String friendlyName;
    private volatile String playingUrl;
    private volatile String playingTitle;

    public Device(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void play(String url, String title) {
        playingUrl = url;
        playingTitle = title;
    }

    public void stop() {
        playingUrl = null;
        playingTitle = null;
    }

    public String getPlayingUrl() {
        return playingUrl;
    }

    public String getPlayingTitle() {
        return playingTitle;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}
