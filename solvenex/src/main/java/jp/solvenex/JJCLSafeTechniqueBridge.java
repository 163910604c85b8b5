/*
 * Reads an entity's technique id from the jujutsucraft player-variables capability, entirely
 * through reflection. rawTechniqueId loads the capability key, calls the entity's getCapability,
 * unwraps the result, reads the PlayerCurseTechnique field and rounds it to an int. techniqueId
 * then passes that value through V3RuleBridge.routeTechnique. Every failed step returns the
 * UNKNOWN sentinel rather than throwing.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

public final class JJCLSafeTechniqueBridge {

    /**
     * Returned for every failed read, and callers compare against it by value.
     */
    public static final int UNKNOWN = -1_000_000;

    private JJCLSafeTechniqueBridge() {
    }

    public static int techniqueId(Object skillOrTarget) {
        int raw = rawTechniqueId(skillOrTarget);
        if (raw == UNKNOWN) return UNKNOWN;
        try {
            return V3RuleBridge.routeTechnique(raw, skillOrTarget);
        } catch (Throwable ignored) {
            // If routing throws, the unrouted raw id is returned instead of UNKNOWN.
            return raw;
        }
    }

    public static boolean unresolved(Object skillOrTarget) {
        return rawTechniqueId(skillOrTarget) == UNKNOWN;
    }

    public static int rawTechniqueId(Object skillOrTarget) {
        if (skillOrTarget == null) return UNKNOWN;
        try {
            Class<?> vars = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object key = vars.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            if (key == null) return UNKNOWN;

            Object capability = null;
            // One-argument getCapability overloads are tried across the whole class hierarchy
            // before any two-argument overload is tried. The second argument of a two-argument
            // overload is passed as null.
            for (int arity : new int[]{1, 2}) {
                Class<?> c = skillOrTarget.getClass();
                while (c != null && capability == null) {
                    for (Method method : c.getDeclaredMethods()) {
                        if (!method.getName().equals("getCapability")) continue;
                        if (method.getParameterCount() != arity) continue;
                        // Only overloads whose first parameter type accepts the key object are
                        // considered. An overload that throws or returns null is passed over for
                        // the next one.
                        if (!method.getParameterTypes()[0].isInstance(key)) continue;
                        try {
                            method.setAccessible(true);
                            capability = method.invoke(skillOrTarget, arity == 1
                                    ? new Object[]{key}
                                    : new Object[]{key, null});
                            if (capability != null) break;
                        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
                        }
                    }
                    // Climbs to the superclass until a non-null capability appears, and setting c
                    // to null ends the walk once one does.
                    c = capability != null ? null : c.getSuperclass();
                }
                if (capability != null) break;
            }
            if (capability == null) return UNKNOWN;

            Object variables;
            // The capability result is unwrapped in one of three ways. A java.util.Optional is
            // unwrapped directly. Otherwise a zero-argument resolve is called, and its result may
            // itself be an Optional. Failing that, orElse(null) is called.
            if (capability instanceof Optional<?> optional) {
                variables = optional.orElse(null);
            } else {
                Method resolve = find(capability.getClass(), "resolve", 0);
                if (resolve != null) {
                    Object out = resolve.invoke(capability);
                    variables = out instanceof Optional<?> optional ? optional.orElse(null) : out;
                } else {
                    Method orElse = find(capability.getClass(), "orElse", 1);
                    variables = orElse == null ? null : orElse.invoke(capability, new Object[]{null});
                }
            }
            if (variables == null) return UNKNOWN;
            Field field = findField(variables.getClass(), "PlayerCurseTechnique");
            if (field == null) return UNKNOWN;
            Object value = field.get(variables);
            if (!(value instanceof Number number)) return UNKNOWN;
            // The field may hold any Number type, and it is rounded to the nearest int, so 12.6
            // becomes 13. NaN or an infinite value gives UNKNOWN.
            double id = number.doubleValue();
            if (!Double.isFinite(id)) return UNKNOWN;
            return (int) Math.round(id);
        } catch (Throwable ignored) {
            return UNKNOWN;
        }
    }

    /**
     * Returns the first method with this name and parameter count, searching declared methods from
     * the class up through its superclasses. A match that cannot be made accessible is skipped.
     */
    private static Method find(Class<?> type, String name, int params) {
        Class<?> c = type;
        while (c != null) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == params) {
                    try {
                        method.setAccessible(true);
                        return method;
                    } catch (Throwable ignored) {
                    }
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the nearest declared field with this name, searching the class and then its
     * superclasses, after making it accessible. Returns null if no class declares it.
     */
    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (ReflectiveOperationException ignored) {
            }
        }
        return null;
    }
}
