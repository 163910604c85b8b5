// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.effect;

public final class MobEffects {
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect();
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect();

    private MobEffects() {
    }
}
