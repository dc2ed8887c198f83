// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.attribute;

import java.util.UUID;

/** Only adding a number is known here, so every modifier adds its amount. */
public class AttributeModifier {
    public enum Operation { ADD_NUMBER }

    private final UUID id;
    private final String name;
    private final double amount;

    /**
     * The operation is ignored here; Bukkit's modifiers can also multiply, through ADD_SCALAR or
     * MULTIPLY_SCALAR_1.
     */
    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public UUID getUniqueId() { return id; }

    public String getName() { return name; }

    public double getAmount() { return amount; }
}
