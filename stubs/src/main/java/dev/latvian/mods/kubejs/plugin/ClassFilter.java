// Stand-in for KubeJS's ClassFilter (which Java classes scripts may reach).
package dev.latvian.mods.kubejs.plugin;

import java.util.*;

public final class ClassFilter {
    private static final List<String> DENIED = List.of("java.io.", "java.nio.", "java.net.", "java.lang.reflect.",
            "java.lang.Runtime", "java.lang.ProcessBuilder", "java.lang.System", "java.lang.Thread", "sun.", "jdk.");
    private final List<String> allowed = new ArrayList<>();
    public void allow(String prefix) { allowed.add(prefix); }

    public boolean isVisible(String className) {
        return allowed.stream().anyMatch(className::startsWith) || DENIED.stream().noneMatch(className::startsWith);
    }
}
