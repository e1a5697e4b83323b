// Stand-in for the Paper server.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
