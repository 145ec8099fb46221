// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

// One loaded mod; constructing it adds it to ModList. Keeps the configs the mod registered for the host to load.
public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().add(this);
    }

    public String getModId() { return modId; }

    public List<ModConfig> getConfigs() { return configs; }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }
}
