package jp.solvenex;

import java.lang.reflect.Method;

public final class FingerScopeBridge {
	private static volatile Method ENFORCE_POSSESSION;
	private static volatile Method RELEASE_POSSESSION;
	private static volatile Method GET_PERSISTENT_DATA;

	private FingerScopeBridge() {
	}

	/**
	 * True only for technique id 6. Any reflection failure counts as false.
	 */
	public static boolean isMegumi(Object mob) {
		if (mob == null) return false;
		try {
			return ReflectionBridge.techniqueId(mob) == 6;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Technique 6 mobs get possession enforced. Others are released only when tagged, so untagged
	 * mobs are left alone.
	 */
	public static void enforcePossessionScoped(Object mob) {
		if (mob == null) return;
		try {
			if (isMegumi(mob)) {
				invokePrivate("enforcePossession", mob, true);
			} else if (hasMegumiPossessionTag(mob)) {
				invokePrivate("releasePossession", mob, false);
			}
		} catch (Throwable ignored) {
		}
	}

	private static boolean hasMegumiPossessionTag(Object mob) {
		try {
			Method getPersistentData = GET_PERSISTENT_DATA;
			// Single shared slot, reused only when its declaring class fits this mob and otherwise
			// replaced.
			if (getPersistentData == null || !getPersistentData.getDeclaringClass().isAssignableFrom(mob.getClass())) {
				getPersistentData = findNoArg(mob.getClass(), "getPersistentData");
				GET_PERSISTENT_DATA = getPersistentData;
			}
			if (getPersistentData == null) return false;
			Object nbt = getPersistentData.invoke(mob);
			return SafeNbtBridge.getBoolean(nbt, "JJCL_MEGUMI_POSSESSED");
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static void invokePrivate(String name, Object mob, boolean enforce) throws Exception {
		// Cached by the flag, not the name, so each flag must always come with the same name. The
		// null receiver requires a static target.
		Method method = enforce ? ENFORCE_POSSESSION : RELEASE_POSSESSION;
		if (method == null) {
			method = YujiMegumiBridge.class.getDeclaredMethod(name, Object.class);
			method.setAccessible(true);
			if (enforce) {
				ENFORCE_POSSESSION = method;
			} else {
				RELEASE_POSSESSION = method;
			}
		}
		method.invoke(null, mob);
	}

	private static Method findNoArg(Class<?> type, String name) {
		// Walks superclasses so that non-public methods declared higher up are found.
		for (Class<?> current = type; current != null; current = current.getSuperclass()) {
			try {
				Method method = current.getMethod(name);
				method.setAccessible(true);
				return method;
			} catch (Throwable ignored) {
			}
			try {
				Method method = current.getDeclaredMethod(name);
				method.setAccessible(true);
				return method;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}
}
