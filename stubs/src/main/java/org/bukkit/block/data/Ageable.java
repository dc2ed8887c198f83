// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.block.data;

/** A crop's growth stage. */
public class Ageable extends BlockData {
    private final int age;

    /**
     * Has no getMaximumAge(), which Bukkit's Ageable provides.
     */
    public Ageable(int age) { this.age = age; }

    public int getAge() { return age; }
}
