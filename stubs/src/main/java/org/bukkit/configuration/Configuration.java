// Stand-in for the Paper server.
package org.bukkit.configuration;

public interface Configuration {
}
