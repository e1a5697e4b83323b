// Stand-in for the Paper server.
package org.bukkit.entity;

public interface Item extends Entity {
}
