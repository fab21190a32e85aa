package com.allevan.android.goevent.goframework.manager;

/**
 * Tutorials shown once per kind (the displayed flag is stored under GOUtils.getTutorialKey).
 */
public class GOTutorialManager {

    /**
     * Tutorial kinds; the first commit names none.
     */
    public enum Type {
    }
}
