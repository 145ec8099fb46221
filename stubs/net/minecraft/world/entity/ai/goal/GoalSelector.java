// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        this.goals.add(new Entry(priority, goal));
        this.goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    // A goal starts when its flags are free or held by a lower-priority goal (which then stops).
    public void tick() {
        for (Entry entry : this.goals) if (entry.running && !entry.goal.canContinueToUse()) stop(entry);
        for (Entry entry : this.goals) {
            // Minecraft also lets a holder refuse replacement through Goal.isInterruptable and
            // skips goals with disabled control flags; neither check exists here.
            if (!entry.running && canTake(entry) && entry.goal.canUse()) {
                for (Goal.Flag flag : entry.goal.getFlags()) {
                    Entry holder = this.lockedFlags.get(flag);
                    if (holder != null) stop(holder);
                    this.lockedFlags.put(flag, entry);
                }
                entry.running = true;
                entry.goal.start();
            }
        }
        for (Entry entry : this.goals) if (entry.running) entry.goal.tick();
    }

    private boolean canTake(Entry entry) {
        for (Goal.Flag flag : entry.goal.getFlags()) {
            Entry holder = this.lockedFlags.get(flag);
            if (holder != null && holder.priority <= entry.priority) return false;
        }
        return true;
    }

    private void stop(Entry entry) {
        if (entry.running) {
            entry.running = false;
            entry.goal.stop();
            entry.goal.getFlags().forEach(flag -> this.lockedFlags.remove(flag, entry));
        }
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
