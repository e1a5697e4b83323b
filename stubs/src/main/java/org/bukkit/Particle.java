// Stand-in for the Paper server.
package org.bukkit;

public enum Particle {
    HAPPY_VILLAGER
}
