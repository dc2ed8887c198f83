// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A base value and modifiers keyed by id; the value is the base plus their amounts. */
public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }

    /**
     * Sums without any clamping, whereas the server keeps each attribute inside its range, such as
     * max health between 1 and 1024.
     */
    public double getValue() {
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) value += modifier.getAmount();
        return value;
    }

    public Collection<AttributeModifier> getModifiers() { return new ArrayList<>(modifiers.values()); }

    public AttributeModifier getModifier(UUID id) { return modifiers.get(id); }

    /** Refuses a second modifier with the same id, as the server does. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getUniqueId())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.getUniqueId(), modifier);
    }

    public void removeModifier(UUID id) { modifiers.remove(id); }

    public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.getUniqueId()); }
}
