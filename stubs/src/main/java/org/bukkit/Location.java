// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit;

/** A point in the world. */
public record Location(double x, double y, double z) {

    @Override
    public String toString() {
        // Bukkit's Location also holds world, yaw and pitch; this record prints only x y z.
        return x + " " + y + " " + z;
    }
}
