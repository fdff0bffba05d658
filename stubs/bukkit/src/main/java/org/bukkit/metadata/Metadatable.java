// Stand-in for what carries metadata: one value a plug-in for each key.
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class Metadatable {
    private final Map<String, List<MetadataValue>> metadata;

    protected Metadatable() {
        this.metadata = new HashMap<>();
    }

    // Shares the metadata of another, as a block state shares its block's.
    protected Metadatable(Metadatable shared) {
        this.metadata = shared.metadata;
    }

    public void setMetadata(String key, MetadataValue value) {
        removeMetadata(key, value.getOwningPlugin());
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }

    public boolean hasMetadata(String key) {
        return !getMetadata(key).isEmpty();
    }

    public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) {
            values.removeIf(value -> value.getOwningPlugin() == owningPlugin);
        }
    }
}
