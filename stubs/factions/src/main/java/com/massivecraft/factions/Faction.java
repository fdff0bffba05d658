// Stand-in for the older Factions plug-in's faction, known by its tag.
package com.massivecraft.factions;

public class Faction {
    public static final Faction WILDERNESS = new Faction("Wilderness");

    private final String tag;

    public Faction(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
