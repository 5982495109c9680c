package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class: the engine sets currentActivity to the game's
 * activity before any plug-in code runs.
 */
public class UnityPlayer {

    /**
     * Unset here, so null.
     */
    public static Activity currentActivity;
}
