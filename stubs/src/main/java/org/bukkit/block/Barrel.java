// Stand-in for the Paper server.
package org.bukkit.block;

public interface Barrel extends Container {
}
