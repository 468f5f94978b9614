package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer: UnitySendMessage prints one line instead of calling the game.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
