// Stand-in for Google Play services' Marker: keeps its state so a run can read it back.
package com.google.android.gms.maps.model;

/**
 * Keeps marker state in fields and draws nothing; remove only sets the flag that isRemoved reads,
 * unlike Google Play services, where remove takes the marker off the map.
 */
public class Marker {

    private LatLng mPosition;
    private final String mTitle;
    private String mSnippet;
    private boolean mVisible = true;
    private boolean mInfoWindowShown;
    private boolean mRemoved;

    /** Made by the stand-in GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public void remove() {
        mRemoved = true;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public void setSnippet(String snippet) {
        mSnippet = snippet;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
