// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) { this.runnable = runnable; }

    @Override public void run() { runnable.run(); }
}
