/*
 * Makes a Toji entity switch its main hand to the combined chain-and-spear item while its target
 * is far away, attack from range on a cooldown, and put back its earlier item once the target is
 * close or gone. afterAi is the public entry point: it reads the target, the held item and
 * positions by reflection, then calls rangedAttack or restore. Two weak maps keyed by entity carry
 * state between calls: PREVIOUS_STACK holds a copy of the displaced item, and LAST_ATTACK_TICK
 * holds the tick of the last landed attack. Lookups try each name in a list in turn, and most
 * failures fall back to a default.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class TojiWeaponChoiceBridge {
	private static final String TOJI = "net.mcreator.jujutsucraft.entity.FushiguroTojiEntity";
	private static final String COMBO = "net.mcreator.jujutsucraftv.item.CombinedChainOfAThousandMilesAndInvertedSpearOfHeavenItem";
	private static final String MOD_ITEMS = "net.mcreator.jujutsucraftv.init.JujutsucraftvModItems";
	private static final String COMBO_FIELD = "COMBINED_CHAIN_OF_A_THOUSAND_MILES_AND_INVERTED_SPEAR_OF_HEAVEN";
	/**
	 * Distances are compared squared to avoid square roots: switching starts at 15 units (225), a
	 * held combo is kept down to 10 (100), and ranged attacks fire only between 10 and 18 (100 to
	 * 324).
	 */
	private static final double EQUIP_DISTANCE_SQR = 15.0D * 15.0D;
	private static final double KEEP_DISTANCE_SQR = 10.0D * 10.0D;
	private static final double RANGED_MAX_SQR = 18.0D * 18.0D;
	private static final int ATTACK_INTERVAL = 20;
	/**
	 * Weak keys let an entity that is no longer referenced drop out of the maps without an
	 * explicit removal.
	 */
	private static final Map<Object, Object> PREVIOUS_STACK = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Map<Object, Integer> LAST_ATTACK_TICK = Collections.synchronizedMap(new WeakHashMap<>());

	private TojiWeaponChoiceBridge() {}

	public static void afterAi(Object entity) {
		try {
			// Client-side copies are skipped, so only the server changes equipment.
			if (entity == null || !TOJI.equals(entity.getClass().getName())) return;
			if (isClientSide(entity)) return;
			Object target = invokeNoArg(entity, "m_5448_", "getTarget");
			Object mainHand = invokeNoArg(entity, "m_21205_", "getMainHandItem");
			boolean hasCombo = isComboStack(mainHand);
			// Ranged mode also counts a stored displaced item, which keeps the state consistent
			// even if the combo stack could not be built.
			boolean rangedMode = hasCombo || PREVIOUS_STACK.containsKey(entity);
			// A missing or dead target ends ranged mode at once.
			if (target == null || !isAlive(target)) {
				restore(entity, hasCombo);
				return;
			}

			// Hold the combo weapon at range and swap back once the target closes in.
			double distance = distanceSqr(entity, target);
			// Example: at 12 units (144), an entity holding its normal weapon stays in melee
			// because 144 < 225, but one already in ranged mode keeps the combo because 144 >=
			// 100. Below 10 units, both cases restore.
			boolean beyondEquipDistance = distance >= EQUIP_DISTANCE_SQR;
			boolean keepUntilClose = rangedMode && distance >= KEEP_DISTANCE_SQR;
			if (beyondEquipDistance || keepUntilClose) {
				// The item is saved only on entering ranged mode, so a later call never overwrites
				// the original weapon with the combo. An empty hand saves nothing, and restore
				// later empties the hand.
				if (!rangedMode && mainHand != null && !isEmptyStack(mainHand)) {
					PREVIOUS_STACK.put(entity, copyStack(mainHand));
				}
				if (!hasCombo) {
					Object comboStack = makeComboStack(entity.getClass().getClassLoader());
					if (comboStack != null) equipMainHand(entity, comboStack);
				}
				// Between 15 and 18 units, or for a held combo between 10 and 18, movement stops
				// and an attack is tried. Beyond 18, only the combo stays equipped and navigation
				// is not stopped.
				if (distance <= RANGED_MAX_SQR && distance >= KEEP_DISTANCE_SQR) {
					stopNavigation(entity);
					rangedAttack(entity, target);
				}
			} else {
				restore(entity, hasCombo);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Fires the entity's own melee attack at a distant target, gated by line of sight and
	 * ATTACK_INTERVAL. The tick is recorded and the swing played only when the attack did not
	 * return false.
	 */
	private static void rangedAttack(Object entity, Object target) {
		try {
			if (!hasLineOfSight(entity, target)) return;
			int tick = tickCount(entity);
			Integer last = LAST_ATTACK_TICK.get(entity);
			// Example: with the last attack at tick 100, tick 115 gives a gap of 15 < 20, so
			// nothing happens; at tick 120 it fires. With an unreadable tick (-1), any stored
			// entry blocks attacks until restore clears it.
			if (tick >= 0 && last != null && tick - last.intValue() < ATTACK_INTERVAL) return;
			if (tick < 0 && last != null) return;

			Method doHurt = findCompatible(entity.getClass(), new String[] {"m_7327_", "doHurtTarget"}, target.getClass());
			if (doHurt == null) return;
			Object result = doHurt.invoke(entity, target);
			if (result instanceof Boolean && !((Boolean) result).booleanValue()) return;
			LAST_ATTACK_TICK.put(entity, Integer.valueOf(tick >= 0 ? tick : 0));
			triggerComboItemSwing(entity);
			swingMainHand(entity);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Missing sensing, a missing method or an exception all count as visible, so a lookup failure
	 * never blocks attacks.
	 */
	private static boolean hasLineOfSight(Object entity, Object target) {
		try {
			Object sensing = invokeNoArg(entity, "m_21574_", "getSensing");
			if (sensing == null) return true;
			Method method = findCompatible(sensing.getClass(), new String[] {"m_148306_", "hasLineOfSight"}, target.getClass());
			if (method == null) return true;
			Object result = method.invoke(sensing, target);
			return !(result instanceof Boolean) || ((Boolean) result).booleanValue();
		} catch (Throwable ignored) {
			return true;
		}
	}

	private static void stopNavigation(Object entity) {
		try {
			Object navigation = invokeNoArg(entity, "m_21573_", "getNavigation");
			if (navigation == null) return;
			Method stop = findMethod(navigation.getClass(), new String[] {"m_26573_", "stop"}, 0);
			if (stop != null) stop.invoke(navigation);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Lets the combo item run its onEntitySwing handling, matched by parameter compatibility
	 * rather than exact types.
	 */
	private static void triggerComboItemSwing(Object entity) {
		try {
			Object mainHand = invokeNoArg(entity, "m_21205_", "getMainHandItem");
			if (!isComboStack(mainHand)) return;
			Object item = invokeNoArg(mainHand, "m_41720_", "getItem");
			if (item == null) return;
			Method method = findCompatibleTwoArgs(item.getClass(), "onEntitySwing", mainHand.getClass(), entity.getClass());
			if (method != null) method.invoke(item, mainHand, entity);
		} catch (Throwable ignored) {
		}
	}

	private static void swingMainHand(Object entity) {
		try {
			Class<?> handClass = Class.forName("net.minecraft.world.InteractionHand");
			Object mainHand = handClass.getField("MAIN_HAND").get(null);
			Method swing = findCompatible(entity.getClass(), new String[] {"m_6674_", "swing"}, handClass);
			if (swing != null) swing.invoke(entity, mainHand);
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Clears both maps, then re-equips the saved item. With nothing saved, the hand is emptied
	 * only if it held the combo, so an entity that never entered ranged mode keeps its item.
	 */
	private static void restore(Object entity, boolean hadComboBeforeRestore) {
		try {
			Object previous = PREVIOUS_STACK.remove(entity);
			LAST_ATTACK_TICK.remove(entity);
			if (previous != null) {
				equipMainHand(entity, previous);
			} else if (hadComboBeforeRestore) {
				Object empty = emptyStack();
				if (empty != null) equipMainHand(entity, empty);
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * A non-Boolean result or a failure counts as alive, so ranged mode keeps running.
	 */
	private static boolean isAlive(Object target) {
		try {
			Object alive = invokeNoArg(target, "m_6084_", "isAlive");
			return !(alive instanceof Boolean) || ((Boolean) alive).booleanValue();
		} catch (Throwable ignored) {
			return true;
		}
	}

	/**
	 * Tries both field names and returns -1 when neither can be read.
	 */
	private static int tickCount(Object entity) {
		for (String name : new String[] {"tickCount", "f_19797_"}) {
			Field field = findField(entity.getClass(), name);
			if (field != null) {
				try {
					return field.getInt(entity);
				} catch (Throwable ignored) {
				}
			}
		}
		return -1;
	}

	private static boolean isToji(Object entity) {
		return entity != null && TOJI.equals(entity.getClass().getName());
	}

	/**
	 * Tries the method first and then a field; any failure counts as server side.
	 */
	private static boolean isClientSide(Object entity) {
		try {
			Object level = invokeNoArg(entity, "m_9236_", "level");
			if (level == null) return false;
			Method method = findMethod(level.getClass(), new String[] {"m_5776_", "isClientSide"}, 0);
			if (method != null) {
				Object result = method.invoke(level);
				if (result instanceof Boolean) return ((Boolean) result).booleanValue();
			}
			Field field = findField(level.getClass(), "isClientSide");
			return field != null && field.getBoolean(level);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Any coordinate that is missing or not a Number counts as 0 through number.
	 */
	private static double distanceSqr(Object entity, Object target) throws Exception {
		double dx = number(invokeNoArg(entity, "m_20185_", "getX")) - number(invokeNoArg(target, "m_20185_", "getX"));
		double dy = number(invokeNoArg(entity, "m_20186_", "getY")) - number(invokeNoArg(target, "m_20186_", "getY"));
		double dz = number(invokeNoArg(entity, "m_20189_", "getZ")) - number(invokeNoArg(target, "m_20189_", "getZ"));
		return dx * dx + dy * dy + dz * dz;
	}

	private static double number(Object value) {
		return value instanceof Number n ? n.doubleValue() : 0.0D;
	}

	/**
	 * Resolves the field through the entity's class loader, unwraps it with get, and builds an
	 * ItemStack with the first public one-argument constructor that accepts the result. Returns
	 * null if any step fails.
	 */
	private static Object makeComboStack(ClassLoader loader) {
		try {
			Object item = Class.forName(MOD_ITEMS, true, loader).getField(COMBO_FIELD).get(null);
			Method get = findMethod(item.getClass(), new String[] {"get"}, 0);
			Object holder = get == null ? null : get.invoke(item);
			if (holder == null) return null;
			for (Constructor<?> constructor : Class.forName("net.minecraft.world.item.ItemStack", true, loader).getConstructors()) {
				Class<?>[] parameters = constructor.getParameterTypes();
				if (parameters.length == 1 && parameters[0].isAssignableFrom(holder.getClass())) {
					return constructor.newInstance(holder);
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	/**
	 * Returns the first readable empty-stack constant under either name.
	 */
	private static Object emptyStack() {
		try {
			Class<?> stackClass = Class.forName("net.minecraft.world.item.ItemStack");
			for (String name : new String[] {"EMPTY", "f_41583_"}) {
				try {
					return stackClass.getField(name).get(null);
				} catch (Throwable ignored) {
				}
			}
		} catch (Throwable ignored) {
		}
		return null;
	}

	private static boolean isComboStack(Object stack) {
		try {
			if (stack == null || isEmptyStack(stack)) return false;
			Object item = invokeNoArg(stack, "m_41720_", "getItem");
			return item != null && COMBO.equals(item.getClass().getName());
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * Returns false on failure, so a stack whose emptiness cannot be read counts as holding
	 * something.
	 */
	private static boolean isEmptyStack(Object stack) {
		try {
			Object empty = invokeNoArg(stack, "m_41619_", "isEmpty");
			return Boolean.TRUE.equals(empty);
		} catch (Throwable ignored) {
			return false;
		}
	}

	private static Object copyStack(Object stack) {
		try {
			return invokeNoArg(stack, "m_41777_", "copy");
		} catch (Throwable ignored) {
			return stack;
		}
	}

	/**
	 * Throws if the slot enum is missing, and does nothing if no two-parameter setter matches.
	 */
	private static void equipMainHand(Object entity, Object stack) throws Exception {
		Class<?> slotClass = Class.forName("net.minecraft.world.entity.EquipmentSlot");
		Object mainhand = slotClass.getField("MAINHAND").get(null);
		Method set = findMethod(entity.getClass(), new String[] {"m_8061_", "setItemSlot"}, 2);
		if (set != null) set.invoke(entity, mainhand, stack);
	}

	/**
	 * Returns null when no zero-argument method matches any name, so callers face null as well as
	 * exceptions.
	 */
	private static Object invokeNoArg(Object target, String... names) throws Exception {
		Method method = findMethod(target.getClass(), names, 0);
		if (method == null) return null;
		return method.invoke(target);
	}

	/**
	 * Names are tried in list order, and the class chain is walked from owner upward for each
	 * name. setAccessible failures are ignored and the method is still returned.
	 */
	private static Method findMethod(Class<?> owner, String[] names, int params) {
		for (String name : names) {
			for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
				for (Method method : current.getDeclaredMethods()) {
					if (method.getName().equals(name) && method.getParameterCount() == params) {
						try {
							method.setAccessible(true);
						} catch (Throwable ignored) {
						}
						return method;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Requires exactly one parameter whose type accepts argType, so overloads for unrelated types
	 * are skipped.
	 */
	private static Method findCompatible(Class<?> owner, String[] names, Class<?> argType) {
		for (String name : names) {
			for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
				for (Method method : current.getDeclaredMethods()) {
					if (method.getName().equals(name) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isAssignableFrom(argType)) {
						try {
							method.setAccessible(true);
						} catch (Throwable ignored) {
						}
						return method;
					}
				}
			}
		}
		return null;
	}

	private static Method findCompatibleTwoArgs(Class<?> owner, String name, Class<?> firstArgType, Class<?> secondArgType) {
		for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
			for (Method method : current.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterCount() == 2) {
					Class<?>[] parameters = method.getParameterTypes();
					if (parameters[0].isAssignableFrom(firstArgType) && parameters[1].isAssignableFrom(secondArgType)) {
						try {
							method.setAccessible(true);
						} catch (Throwable ignored) {
						}
						return method;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Finds private fields declared in superclasses too, and moves up one level whenever lookup or
	 * setAccessible throws.
	 */
	private static Field findField(Class<?> owner, String name) {
		for (Class<?> current = owner; current != null; current = current.getSuperclass()) {
			try {
				Field field = current.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}
}
