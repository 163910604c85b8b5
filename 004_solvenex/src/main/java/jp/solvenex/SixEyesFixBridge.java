package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Gives the six-eyes flag and effect to server players who have the flag or the advancement. Every
 * step goes through reflection, and any failure leaves the player unchanged.
 */
public final class SixEyesFixBridge {
	private SixEyesFixBridge() {}

	public static void ensure(Object player) {
		if (V3CompatPolicyBridge.isRyuseiActive(player)) return;
		if (!isServerPlayer(player)) return;
		try {
			Object variables = playerVariables(player);
			if (variables == null) return;

			Field flagField = variables.getClass().getField("FlagSixEyes");
			boolean hasAdvancement = hasAdvancement(player, "advancement_six_eyes");
			// Either the stored flag or the advancement is enough. Without both, nothing is
			// granted here.
			boolean shouldHaveSixEyes = flagField.getBoolean(variables) || hasAdvancement;
			if (!shouldHaveSixEyes) return;

			// Write and sync only when the flag flips, so repeated calls don't resend the player
			// variables.
			if (!flagField.getBoolean(variables)) {
				flagField.setBoolean(variables, true);
				sync(variables, player);
			}
			// The effect is checked on every call, even when the flag was already set, so an
			// expired effect comes back.
			ensureEffect(player);
		} catch (Throwable ignored) {
		}
	}

	private static void ensureEffect(Object player) {
		try {
			Class<?> effectsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
			Object effectHolder = effectsClass.getField("SIX_EYES").get(null);
			Object effect = findMethod(effectHolder.getClass(), "get", 0).invoke(effectHolder);
			Method hasEffect = null;
			for (String name : new String[] {"m_21023_", "hasEffect"}) {
				try {
					hasEffect = findCompatible(player.getClass(), name, effect);
					break;
				} catch (Throwable ignored) {
				}
			}
			// If no has-effect method resolves, the effect is added anyway.
			if (hasEffect != null && Boolean.TRUE.equals(hasEffect.invoke(player, effect))) return;

			Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
			Constructor<?> constructor = null;
			for (Constructor<?> candidate : instanceClass.getConstructors()) {
				Class<?>[] parameters = candidate.getParameterTypes();
				// Needs a constructor shaped (effect, int duration, int amplifier, ...). Any extra
				// parameters are filled in below.
				if (parameters.length >= 3 && parameters[1] == int.class && parameters[2] == int.class && parameters[0].isAssignableFrom(effect.getClass())) {
					constructor = candidate;
					break;
				}
			}
			if (constructor == null) return;
			Object[] args = new Object[constructor.getParameterCount()];
			Class<?>[] parameters = constructor.getParameterTypes();
			args[0] = effect;
			// 240 ticks is 12 seconds at 20 ticks per second. Amplifier 0 is the base level.
			args[1] = Integer.valueOf(240);
			args[2] = Integer.valueOf(0);
			for (int i = 3; i < args.length; i++) {
				args[i] = parameters[i] == boolean.class ? Boolean.FALSE : null;
			}
			Object instance = constructor.newInstance(args);
			// For each name, the first matching method wins. A two-argument overload gets null as
			// its second argument.
			for (String name : new String[] {"m_7292_", "addEffect"}) {
				for (Method method : allMethods(player.getClass())) {
					if (!method.getName().equals(name)) continue;
					if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(instanceClass)) {
						method.setAccessible(true);
						method.invoke(player, instance);
						return;
					}
					if (method.getParameterCount() == 2 && method.getParameterTypes()[0].isAssignableFrom(instanceClass)) {
						method.setAccessible(true);
						method.invoke(player, instance, null);
						return;
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	private static boolean hasAdvancement(Object player, String id) {
		try {
			Method method = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
			method.setAccessible(true);
			return Boolean.TRUE.equals(method.invoke(null, player, id));
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static Object playerVariables(Object player) {
		try {
			Class<?> variablesClass = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
			Object cap = variablesClass.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
			// A null side is passed. An empty capability resolves to an empty Optional, which
			// gives null.
			Object lazy = findMethod(player.getClass(), "getCapability", 2).invoke(player, cap, null);
			Object optional = findMethod(lazy.getClass(), "resolve", 0).invoke(lazy);
			if (!(optional instanceof Optional<?> resolved) || !resolved.isPresent()) return null;
			return resolved.get();
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static void sync(Object variables, Object player) {
		try {
			findMethod(variables.getClass(), "syncPlayerVariables", 1).invoke(variables, player);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Walks superclasses, so subclasses of ServerPlayer also count.
	 */
	private static boolean isServerPlayer(Object player) {
		Class<?> current = player == null ? null : player.getClass();
		while (current != null) {
			if ("net.minecraft.server.level.ServerPlayer".equals(current.getName())) return true;
			current = current.getSuperclass();
		}
		return false;
	}

	/**
	 * The first match wins, searching the class first and then its supertypes. arg must be
	 * non-null.
	 */
	private static Method findCompatible(Class<?> owner, String name, Object arg) throws NoSuchMethodException {
		for (Method method : allMethods(owner)) {
			if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(arg.getClass())) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Method findMethod(Class<?> owner, String name, int params) throws NoSuchMethodException {
		for (Method method : allMethods(owner)) {
			if (method.getName().equals(name) && method.getParameterCount() == params) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Lists subclass methods before inherited ones, so an override is found before the method it
	 * overrides.
	 */
	private static Method[] allMethods(Class<?> owner) {
		ArrayList<Method> methods = new ArrayList<>();
		Class<?> current = owner;
		while (current != null) {
			for (Method method : current.getDeclaredMethods()) methods.add(method);
			current = current.getSuperclass();
		}
		return methods.toArray(new Method[0]);
	}
}
