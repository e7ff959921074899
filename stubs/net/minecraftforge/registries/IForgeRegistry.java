// Stand-in for Forge's IForgeRegistry: values under their keys, in registration order.
package net.minecraftforge.registries;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> implements Iterable<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(ResourceLocation key, V value) { entries.put(key, value); }

    public ResourceLocation getKey(V value) {
        return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public boolean containsKey(ResourceLocation key) { return entries.containsKey(key); }

    /**
     * Unknown keys give null here; Forge's item registry gives its default, air.
     */
    public V getValue(ResourceLocation key) { return entries.get(key); }

    @Override public Iterator<V> iterator() { return entries.values().iterator(); }
}
