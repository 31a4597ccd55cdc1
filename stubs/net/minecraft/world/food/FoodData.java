// Stand-in for Minecraft's FoodData: food level and saturation.
package net.minecraft.world.food;

/**
 * Holds food level and saturation, starting at 20 and 5.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getSaturationLevel() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }
}
