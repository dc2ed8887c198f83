/*
 * Custom Bukkit event carrying the player, the skill id and the old and new level. The single
 * static HandlerList is returned both by getHandlers and by the static getHandlerList, as Bukkit's
 * event system needs. Only this package can construct it.
 */
package dorsavik.lichdenskills;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * A player's level in one skill went up.
 */
public final class SkillLevelUpEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String skill;
    private final int level;
    private final int previous;

    /**
     * Arguments come previous first, then the new level, so callers must not swap them.
     */
    SkillLevelUpEvent(Player player, String skill, int previous, int level) {
        this.player = player;
        this.skill = skill;
        this.previous = previous;
        this.level = level;
    }

    public Player getPlayer() {
        return player;
    }

    public String getSkill() {
        return skill;
    }

    public int getLevel() {
        return level;
    }

    public int getPreviousLevel() {
        return previous;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
