// Stand-in for KubeJS's BindingRegistry (global names plugins give to scripts).
package dev.latvian.mods.kubejs.script;

import java.util.*;

public record BindingRegistry(ScriptType type, Map<String, Object> bindings) {
    public BindingRegistry(ScriptType type) { this(type, new LinkedHashMap<>()); }
    public void add(String name, Object value) { bindings.put(name, value); }
}
