// Stand-in for Minecraft 1.21.1 (the host, not served here): only what this mod calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void eat(int nutrition, float saturation) {
        this.foodLevel = Math.clamp(nutrition + this.foodLevel, 0, 20);
        this.saturationLevel = Math.clamp(saturation + this.saturationLevel, 0.0F, this.foodLevel);
    }

    public void eat(FoodProperties food) { eat(food.nutrition(), food.saturation()); }
    public boolean needsFood() { return this.foodLevel < 20; }
}
