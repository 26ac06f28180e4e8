/*
 * Holds one bet option: its display name, the key used to route to a bet screen, an icon resource,
 * a tint and whether the option is offered only before open time. Every constructor sets a default
 * colorHex; the four-argument one with colorHex chains and then overrides it.
 */
package com.midalia.app;

public class GameOptionModel {
    public String name;
    public String internalName; // option key used to choose the bet screen
    public int iconRes;
    public String colorHex;
    /**
     * When true, GamePlayActivity hides this option once the open time has passed.
     */
    public boolean requiresOpen;

    public GameOptionModel(String name, int iconRes, boolean requiresOpen) {
        this.name = name;
        this.internalName = name;
        this.iconRes = iconRes;
        this.colorHex = "#4CAF50";
        this.requiresOpen = requiresOpen;
    }

    public GameOptionModel(String name, String internalName, int iconRes, boolean requiresOpen) {
        this.name = name;
        this.internalName = internalName;
        this.iconRes = iconRes;
        this.colorHex = "#4CAF50";
        this.requiresOpen = requiresOpen;
    }

    public GameOptionModel(String name, int iconRes, boolean requiresOpen, String colorHex) {
        this(name, iconRes, requiresOpen);
        this.colorHex = colorHex;
    }
}
