// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;

// Posted once per pack type; the packs a mod adds for that type are kept for the host to list and load.
public class AddPackFindersEvent extends Event {
    public record PackFinder(ResourceLocation path, PackType packType, Component name, PackSource source,
            boolean alwaysActive, Pack.Position position) {
    }

    private final PackType packType;
    private final List<PackFinder> added = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) { this.packType = packType; }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        if (packType == this.packType)
            added.add(new PackFinder(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
    }

    public List<PackFinder> getAdded() { return added; }
}
