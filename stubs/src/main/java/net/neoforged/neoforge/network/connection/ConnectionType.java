// Stand-in for NeoForge's net.neoforged.neoforge.network.connection.ConnectionType (what the other end of a connection runs).
package net.neoforged.neoforge.network.connection;

public enum ConnectionType { OTHER, NEOFORGE }
