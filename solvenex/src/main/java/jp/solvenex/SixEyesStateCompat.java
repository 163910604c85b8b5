/*
 * Clears a player's FlagSixEyes variable unless the player also passes the gojo check, and strips
 * the SIX_EYES effect whenever the flag ends up false. ensure is the entry point. It reaches the
 * player variables, the advancement check and the sync through private methods of SixEyesFixBridge
 * called by reflection, and it finds the effect and its removal method by name at run time. Every
 * failure is swallowed, so a missing class, field or method leaves the player unchanged or only
 * partly updated.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class SixEyesStateCompat {
	private SixEyesStateCompat() {}

	public static void ensure(Object player) {
		// Returns before any other check when V3CompatPolicyBridge.isRyuseiActive reports true for
		// this player.
		if (V3CompatPolicyBridge.isRyuseiActive(player)) return;
		if (player == null) return;
		// The exact runtime class name is compared, so subclasses of that player class are
		// skipped.
		if (!"net.minecraft.server.level.ServerPlayer".equals(player.getClass().getName())) return;
		try {
			Object variables = playerVariables(player);
			if (variables == null) return;

			Field flagField = variables.getClass().getField("FlagSixEyes");
			boolean current = flagField.getBoolean(variables);
			// The flag can only be turned off here, never on: true stays true only when isGojo
			// also holds, and false stays false.
			boolean shouldHaveSixEyes = current && isGojo(player, variables);
			// Writes and syncs only when the value changes, so a steady state sends nothing.
			if (current != shouldHaveSixEyes) {
				flagField.setBoolean(variables, shouldHaveSixEyes);
				sync(variables, player);
			}
			// Removal runs on every call while the flag is false, not just when it flips, so an
			// effect granted later is still stripped.
			if (!shouldHaveSixEyes) {
				removeSixEyesEffect(player);
			}
		} catch (Throwable ignored) {
		}
	}

	private static boolean isGojo(Object player, Object variables) {
		try {
			if (!hasAdvancement(player, "skill_gojo")) return false;
			Field techniqueField = variables.getClass().getField("PlayerCurseTechnique");
			// The technique is stored as a double and rounded before the comparison, so 1.6 and
			// 2.0 both count as 2, while 2.5 rounds to 3.
			long technique = Math.round(techniqueField.getDouble(variables));
			return technique == 2L;
		} catch (Throwable ignored) {
			return false;
		}
	}

	// Delegates to the private helpers of SixEyesFixBridge.
	private static boolean hasAdvancement(Object player, String id) {
		// A reflection failure or a non-Boolean result yields false, so isGojo cannot tell a
		// missing advancement from a lookup error.
		try {
			Method method = SixEyesFixBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
			method.setAccessible(true);
			return Boolean.TRUE.equals(method.invoke(null, player, id));
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static Object playerVariables(Object player) {
		try {
			Method method = SixEyesFixBridge.class.getDeclaredMethod("playerVariables", Object.class);
			method.setAccessible(true);
			return method.invoke(null, player);
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static void sync(Object variables, Object player) {
		try {
			Method method = SixEyesFixBridge.class.getDeclaredMethod("sync", Object.class, Object.class);
			method.setAccessible(true);
			method.invoke(null, variables, player);
		} catch (Throwable ignored) {
		}
	}

	private static void removeSixEyesEffect(Object player) {
		try {
			// The effect registry is loaded by class name; SIX_EYES is a holder whose no-argument
			// get returns the effect object passed to the removal method.
			Class<?> effectsClass = Class.forName("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects");
			Object effectHolder = effectsClass.getField("SIX_EYES").get(null);
			Object effect = findMethod(effectHolder.getClass(), "get", 0).invoke(effectHolder);
			// Each name is tried in turn over the player's whole class chain; the first
			// one-parameter method whose parameter accepts the effect is called once, and the
			// search stops.
			for (String name : new String[] {"m_21195_", "removeEffect"}) {
				for (Method method : allMethods(player.getClass())) {
					if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(effect.getClass())) {
						method.setAccessible(true);
						method.invoke(player, effect);
						return;
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Returns the first match found from owner upward and makes it accessible; throws when nothing
	 * matches, so the caller's catch ends the removal.
	 */
	private static Method findMethod(Class<?> owner, String name, int params) throws NoSuchMethodException {
		for (Method method : allMethods(owner)) {
			if (method.getName().equals(name) && method.getParameterCount() == params) {
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodException(owner.getName() + "." + name);
	}

	/**
	 * Collects the declared methods of owner and each superclass, subclass first, so an override
	 * is found before the method it replaces.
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
