// Stand-in for the older Factions plug-in's board: which faction holds each claimed chunk.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Board {
    private static final Board instance = new Board();

    private final Map<FLocation, Faction> claims = new HashMap<>();

    public static Board getInstance() {
        return instance;
    }

    // Land no faction has claimed belongs to the Wilderness.
    public Faction getFactionAt(FLocation location) {
        return claims.getOrDefault(location, Faction.WILDERNESS);
    }

    public void claim(FLocation location, Faction faction) {
        claims.put(location, faction);
    }
}
