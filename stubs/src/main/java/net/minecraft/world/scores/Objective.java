// Stand-in for Minecraft (stubs/): a scoreboard objective.
package net.minecraft.world.scores;

public class Objective {
}
