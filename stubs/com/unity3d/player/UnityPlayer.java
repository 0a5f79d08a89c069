package com.unity3d.player;

/** Stand-in for Unity's UnityPlayer: UnitySendMessage prints the message and keeps the last one. */
public class UnityPlayer {
    public static String lastGameObject;
    public static String lastMethod;
    public static String lastMessage;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        lastGameObject = gameObject;
        lastMethod = method;
        lastMessage = message;
    }
}
