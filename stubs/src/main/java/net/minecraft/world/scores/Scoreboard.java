// Stand-in for Minecraft (stubs/): objectives by name and the scores in them.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    private final Map<Objective, Map<String, Integer>> scores = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /** Null when an objective of that name exists already. */
    public Objective addObjective(String name) {
        // Minecraft throws IllegalArgumentException for a taken name instead of returning null.
        if (objectives.containsKey(name)) return null;
        Objective o = new Objective();
        objectives.put(name, o);
        scores.put(o, new HashMap<>());
        return o;
    }

    /** The score, or null when the holder has none. */
    public Integer getScore(String holder, Objective objective) {
        return scores.get(objective).get(holder);
    }

    public ScoreAccess getOrCreatePlayerScore(ScoreHolder holder, Objective objective) {
        Map<String, Integer> byHolder = scores.get(objective);
        String name = holder.getScoreboardName();
        byHolder.putIfAbsent(name, 0);
        return new ScoreAccess() {
            @Override public void set(int value) { byHolder.put(name, value); }
        };
    }
}
