// Stand-in for Minecraft (stubs/): one holder's score in one objective.
package net.minecraft.world.scores;

public interface ScoreAccess {
    void set(int value);
}
