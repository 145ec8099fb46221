// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.food;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat, float eatSeconds, Optional<ItemStack> usingConvertsTo) {
    public int eatDurationTicks() { return (int) (this.eatSeconds * 20.0F); }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private Optional<ItemStack> usingConvertsTo = Optional.empty();

        public Builder nutrition(int nutrition) { this.nutrition = nutrition; return this; }
        public Builder saturationModifier(float modifier) { this.saturationModifier = modifier; return this; }
        public Builder usingConvertsTo(ItemLike item) { this.usingConvertsTo = Optional.of(new ItemStack(item)); return this; }

        public FoodProperties build() {
            // Minecraft's builder can also make food always edible, fast or effect-giving; here
            // every built food takes 1.6 seconds.
            return new FoodProperties(this.nutrition, this.nutrition * this.saturationModifier * 2.0F, false, 1.6F, this.usingConvertsTo);
        }
    }
}
