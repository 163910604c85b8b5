package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

public final class ProfessionPolicyBridge {
	private static final double KENJAKU_PROFILE_VALUE = 1.0;
	private static final int GETO_TECHNIQUE = 18;
	private static final int KAORI_TECHNIQUE = 41;
	private static final String CUT_THE_WORLD_PATH = "skill_dismantle_cut_the_world";
	private static final String DEEP_CONCENTRATION_PATH = "skill_deep_concentration";

	private ProfessionPolicyBridge() {
	}

	public static boolean shouldEnforce(Object player) {
		return isServerPlayer(player);
	}

	public static boolean isAllowed(Object player, Ability ability) {
		return withKenjakuProfile(player, () -> ReflectionBridge.isAllowed(player, ability));
	}

	public static boolean canActivateRctKey(Object player) {
		return withKenjakuProfile(player, () -> ReflectionBridge.canActivateRctKey(player));
	}

	public static boolean blockMasterItem(Object player, Object item) {
		return withKenjakuProfile(player, () -> ReflectionBridge.blockMasterItem(player, item));
	}

	public static boolean shouldBlockAdvancement(Object player, Object advancement) {
		if (!isServerPlayer(player)) {
			return false;
		}
		// For this branch these two paths are blocked outright, before the general rule is
		// consulted under the swapped profile.
		if (isKenjakuBranch(player)) {
			String path = advancementPath(advancement);
			if (CUT_THE_WORLD_PATH.equals(path) || DEEP_CONCENTRATION_PATH.equals(path)) {
				return true;
			}
		}
		return withKenjakuProfile(player, () -> ReflectionBridge.shouldBlockAdvancement(player, advancement));
	}

	public static void serverPlayerTick(Object player) {
		if (!isServerPlayer(player)) {
			return;
		}
		if (!isKenjakuBranch(player)) {
			ReflectionBridge.serverPlayerTick(player);
			return;
		}

		withKenjakuProfileVoid(player, () -> ReflectionBridge.serverPlayerTick(player));
		// Both paths are revoked after every tick on this branch, so any grant made during the
		// tick or earlier does not persist.
		revokeAdvancement(player, CUT_THE_WORLD_PATH);
		revokeAdvancement(player, DEEP_CONCENTRATION_PATH);
	}

	public static boolean isKenjakuBranch(Object player) {
		if (!isServerPlayer(player)) {
			return false;
		}
		Object variables = playerVariables(player);
		if (variables == null) {
			return false;
		}

		try {
			double techniqueValue = variables.getClass().getField("PlayerCurseTechnique").getDouble(variables);
			double professionValue = variables.getClass().getField("PlayerProfession").getDouble(variables);
			// Both fields are doubles, so they are rounded before the integer comparison; 40.6
			// rounds to 41 and matches KAORI_TECHNIQUE.
			int technique = (int) Math.round(techniqueValue);
			int profession = (int) Math.round(professionValue);
			return profession == 1 && (technique == GETO_TECHNIQUE || technique == KAORI_TECHNIQUE);
		} catch (Throwable ignored) {
			return false;
		}
	}

	// Temporarily swaps PlayerCurseTechnique to the profile value while the call runs, then restores it.
	private static <T> T withKenjakuProfile(Object player, Call<T> call) {
		if (!isKenjakuBranch(player)) {
			try {
				return call.run();
			} catch (Throwable ignored) {
				return null;
			}
		}

		Object variables = playerVariables(player);
		if (variables == null) {
			try {
				return call.run();
			} catch (Throwable ignored) {
				return null;
			}
		}

		// field stays null until the lookup succeeds, so the finally block writes a value back
		// only once the field was found.
		Field field = null;
		double previous = 0.0;
		try {
			field = variables.getClass().getField("PlayerCurseTechnique");
			previous = field.getDouble(variables);
			// The wrapped call sees PlayerCurseTechnique at KENJAKU_PROFILE_VALUE, and the finally
			// block puts the earlier value back whether the call returns or throws.
			field.setDouble(variables, KENJAKU_PROFILE_VALUE);
			return call.run();
		} catch (Throwable ignored) {
			// If the swap cannot be made, the call still runs, this time against the player's real
			// technique value.
			try {
				return call.run();
			} catch (Throwable inner) {
				return null;
			}
		} finally {
			if (field != null) {
				try {
					field.setDouble(variables, previous);
				} catch (Throwable ignored) {
					// Restore failures are ignored.
				}
			}
		}
	}

	private static void withKenjakuProfileVoid(Object player, Run run) {
		if (!isKenjakuBranch(player)) {
			try {
				run.run();
			} catch (Throwable ignored) {
				// Failures are swallowed.
			}
			return;
		}

		Object variables = playerVariables(player);
		if (variables == null) {
			try {
				run.run();
			} catch (Throwable ignored) {
			}
			return;
		}

		Field field = null;
		double previous = 0.0;
		try {
			field = variables.getClass().getField("PlayerCurseTechnique");
			previous = field.getDouble(variables);
			field.setDouble(variables, KENJAKU_PROFILE_VALUE);
			run.run();
		} catch (Throwable ignored) {
			// Failures are swallowed.
		} finally {
			if (field != null) {
				try {
					field.setDouble(variables, previous);
				} catch (Throwable ignored) {
					// Restore failures are ignored.
				}
			}
		}
	}

	private static Object playerVariables(Object player) {
		if (player == null) {
			return null;
		}
		try {
			Class<?> variablesClass = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
			Object capability = variablesClass.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
			Method getCapability = findMethod(player.getClass(), "getCapability", 2);
			// The second argument is passed as null, and the result must expose a no-argument
			// resolve method.
			Object optional = getCapability.invoke(player, capability, null);
			Method resolve = findMethod(optional.getClass(), "resolve", 0);
			Object resolved = resolve.invoke(optional);
			// Any non-Optional or empty result yields null, and callers then run without the swap.
			if (!(resolved instanceof Optional)) {
				return null;
			}
			Optional<?> optionalValue = (Optional<?>) resolved;
			if (!optionalValue.isPresent()) {
				return null;
			}
			return optionalValue.get();
		} catch (Throwable ignored) {
			return null;
		}
	}

	private static boolean isServerPlayer(Object player) {
		if (player == null) {
			return false;
		}
		Class<?> current = player.getClass();
		// The class is matched by name up the superclass chain, so subclasses count and no
		// compile-time reference to it is needed.
		while (current != null) {
			if ("net.minecraft.server.level.ServerPlayer".equals(current.getName())) {
				return true;
			}
			current = current.getSuperclass();
		}
		return false;
	}

	private static String advancementPath(Object advancement) {
		try {
			Method resourcePart = ReflectionBridge.class.getDeclaredMethod("resourcePart", Object.class, String.class);
			resourcePart.setAccessible(true);
			Object path = resourcePart.invoke(null, advancement, "m_135815_");
			// A missing path becomes "", which never equals either blocked path.
			return path == null ? "" : String.valueOf(path);
		} catch (Throwable ignored) {
			return "";
		}
	}

	private static void revokeAdvancement(Object player, String path) {
		try {
			Method revoke = ReflectionBridge.class.getDeclaredMethod("revokeAdvancement", Object.class, String.class);
			revoke.setAccessible(true);
			revoke.invoke(null, player, path);
		} catch (Throwable ignored) {
			// Failures are ignored.
		}
	}

	/**
	 * The declared methods of subclasses are searched first, and the first match by name and
	 * parameter count wins.
	 */
	private static Method findMethod(Class<?> type, String name, int parameterCount) throws NoSuchMethodException {
		Class<?> current = type;
		while (current != null) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
					method.setAccessible(true);
					return method;
				}
			}
			current = current.getSuperclass();
		}
		throw new NoSuchMethodException(name);
	}

	@FunctionalInterface
	private interface Call<T> {
		T run() throws Throwable;
	}

	@FunctionalInterface
	private interface Run {
		void run() throws Throwable;
	}
}
