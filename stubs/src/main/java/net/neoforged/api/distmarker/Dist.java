// Stand-in for NeoForge's net.neoforged.api.distmarker.Dist (which side the game runs as).
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
