// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    // The work runs on the main thread when the host drains it after posting the event.
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            task.run();
            done.complete(null);
        });
        return done;
    }

    public void drainWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
