// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;

public class SkullMeta extends ItemMeta {
    private Player owner;
    private PlayerProfile profile;

    public void setOwningPlayer(Player player) { owner = player; }

    public void setOwnerProfile(PlayerProfile profile) { this.profile = profile; }
}
