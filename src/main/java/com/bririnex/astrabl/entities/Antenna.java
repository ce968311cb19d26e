package com.bririnex.astrabl.entities;

/**
 * Plain mutable holder with no checks. After the no-argument constructor, title and mode are null
 * and alpha is 0 until set.
 */
public class Antenna {

    /**
     * Antenna modes.
     */
    public static enum AntennaMode {
        MONO,
        MULTI,
        UNKNOW
    }

    private String      title;
    private AntennaMode mode;
    private int         alpha;


    /**
     * Setter of title attribute.
     * @param title The title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter of title attribute.
     * @return The title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter of mode attribute.
     * @param mode Antenna mode.
     */
    public void setMode(AntennaMode mode) {
        this.mode = mode;
    }

    /**
     * Getter of mode attribute.
     * @return The antenna mode.
     */
    public AntennaMode getMode() {
        return mode;
    }

    /**
     * Setter of alpha attribute.
     * @param alpha The alpha value.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Getter of alpha attribute.
     * @return The alpha value.
     */
    public int getAlpha() {
        return alpha;
    }

    public Antenna(){}

    /**
     * Stores the values as given, so a null title or mode is kept.
     */
    public Antenna(String title, AntennaMode mode, int alpha) {
        this.title = title;
        this.mode = mode;
        this.alpha = alpha;
    }

}
