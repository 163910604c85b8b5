// Stand-in for Minecraft 1.20.1 (SRG names), not the game: only what solvenex calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private float health = 20.0F;
    private boolean dead;
    public int f_20919_;
    private ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    /**
     * Unlike Minecraft, which can refuse an effect and keeps the stronger or longer of two
     * instances of one effect, this always replaces any held instance of the effect and returns
     * true.
     */
    public boolean m_7292_(MobEffectInstance instance) {
        effects.put(instance.m_19544_(), instance);
        return true;
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public Map<MobEffect, MobEffectInstance> m_21221_() {
        return effects;
    }

    public float m_21233_() {
        // Maximum health is fixed at 20 here, where Minecraft reads it from the entity's
        // max-health attribute.
        return 20.0F;
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public boolean m_21224_() {
        return dead;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack;
    }

    /** Lowers health; at 0 the entity dies unless the totem check saves it. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (dead) {
            return false;
        }
        // The full amount comes off health; armour, invulnerability ticks and damage events of
        // Minecraft's hurt do not apply here.
        m_21153_(health - amount);
        if (health <= 0.0F && !m_21262_(source)) {
            m_6667_(source);
        }
        return true;
    }

    /** No totem is held in the stand-in, so nothing saves the entity here. */
    private boolean m_21262_(DamageSource source) {
        return false;
    }

    public void m_6667_(DamageSource source) {
        dead = true;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !dead;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        effects.values().removeIf(instance -> !instance.m_19552_());
    }
}
