/*
 * Tracks, per thread, whether the damage source now being processed may teach the two RCT
 * advancements, and answers advancement checks from that state. enter pushes a verdict from
 * isAllowedDamageSource, shouldBlock reads the innermost verdict, and exit pops it. Calls must
 * come in pairs, enter before and exit after each processing, so nested damage handling sees its
 * own verdict and the outer one returns afterwards. All entity, tag and advancement access goes
 * through callAny by reflection. Any failure there counts as a disallowed source or an empty path.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.ArrayDeque;

public final class RctLearningSourceBridge {
    private static final String RCT1 = "reverse_cursed_technique_1";
    private static final String RCT2 = "reverse_cursed_technique_2";
    /**
     * A stack rather than a single flag lets damage processing nest on one thread: each enter
     * pushes, each exit pops, and peek always gives the innermost source.
     */
    private static final ThreadLocal<ArrayDeque<Boolean>> CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private RctLearningSourceBridge() {
    }

    public static void enter(Object damageSource) {
        // The verdict is worked out once, on entry, so every advancement check during that
        // processing reads the same answer without inspecting the source again.
        CONTEXT.get().push(isAllowedDamageSource(damageSource));
    }

    /**
     * Removing the ThreadLocal once the stack is empty drops the per-thread deque, and the next
     * CONTEXT.get() creates a fresh one. An exit with no matching enter just finds an empty stack.
     */
    public static void exit() {
        ArrayDeque<Boolean> stack = CONTEXT.get();

        if (!stack.isEmpty()) {
            stack.pop();
        }

        if (stack.isEmpty()) {
            CONTEXT.remove();
        }
    }

    public static boolean shouldBlock(Object advancement) {
        ArrayDeque<Boolean> stack = CONTEXT.get();

        // Nothing is blocked outside any enter/exit pair (empty stack) or when the innermost
        // source is allowed. A disallowed context blocks only the two RCT paths.
        if (stack.isEmpty() || Boolean.TRUE.equals(stack.peek())) {
            return false;
        }

        String path = advancementPath(advancement);
        // Only the id path is compared, not its namespace, so any advancement whose path is
        // reverse_cursed_technique_1 or reverse_cursed_technique_2 is blocked here.
        return RCT1.equals(path) || RCT2.equals(path);
    }

    private static boolean isAllowedDamageSource(Object damageSource) {
        if (damageSource == null) {
            return false;
        }

        try {
            // Each lookup tries its names in order. If neither name exists on a non-null source,
            // callAny throws, and the catch below makes the source disallowed.
            Object entity = callAny(damageSource, new String[]{"m_7639_", "getEntity"});
            Object direct = callAny(damageSource, new String[]{"m_7640_", "getDirectEntity"});

            // Any player hit is invalid for RCT1/RCT2 learning.
            if (isPlayer(entity)) {
                return false;
            }

            // A JJC combat mob as the attacker is a valid source.
            if (isJjcCombatMob(entity)) {
                return true;
            }

            // Otherwise the owner of the direct (or attacking) entity decides;
            // player-owned sources are rejected.
            Object owner = ownerOf(direct);
            // ownerOf turns a missing owner method into null, so a direct entity without an owner
            // falls back to the attacker's owner. If both are null, the isJjcCombatMob(null) call
            // below returns false.
            if (owner == null) {
                owner = ownerOf(entity);
            }

            if (isPlayer(owner)) {
                return false;
            }

            return isJjcCombatMob(owner);
        } catch (Throwable throwable) {
            return false;
        }
    }

    private static boolean isJjcCombatMob(Object entity) {
        if (entity == null || isPlayer(entity)) {
            return false;
        }

        try {
            // Only the three persistent-data flags decide; an entity with none of them set, or
            // with no data, is not a combat mob.
            Object data = callAny(entity, new String[]{"getPersistentData"});
            if (data == null) {
                return false;
            }

            return tagBool(data, "JujutsuSorcerer")
                    || tagBool(data, "CurseUser")
                    || tagBool(data, "CursedSpirit");
        } catch (Throwable throwable) {
            return false;
        }
    }

    private static Object ownerOf(Object projectile) {
        if (projectile == null) {
            return null;
        }

        try {
            return callAny(projectile, new String[]{"m_37282_", "getOwner"});
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Matches by walking the class chain and comparing names, so a subclass of either listed class
     * also counts as a player.
     */
    private static boolean isPlayer(Object object) {
        if (object == null) {
            return false;
        }

        Class<?> type = object.getClass();
        while (type != null) {
            String name = type.getName();
            if ("net.minecraft.world.entity.player.Player".equals(name)
                    || "net.minecraft.server.level.ServerPlayer".equals(name)) {
                return true;
            }
            type = type.getSuperclass();
        }

        return false;
    }

    private static boolean tagBool(Object tag, String key) {
        try {
            Object value = callAny(tag, new String[]{"m_128471_", "getBoolean"}, key);
            return Boolean.TRUE.equals(value);
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Every failure path returns "", which matches neither RCT constant, so shouldBlock then lets
     * the advancement through.
     */
    private static String advancementPath(Object advancement) {
        if (advancement == null) {
            return "";
        }

        try {
            Object id = callAny(advancement, new String[]{"m_138327_", "getId"});
            if (id == null) {
                return "";
            }
            Object path = callAny(id, new String[]{"m_135815_", "getPath"});
            return path == null ? "" : String.valueOf(path);
        } catch (Throwable throwable) {
            return "";
        }
    }

    /**
     * Tries the names in priority order, searching each through the class and then its
     * superclasses. It matches by name and parameter count only; an IllegalArgumentException from
     * invoke (wrong argument types) moves on to the next candidate, while other invoke failures
     * propagate. It returns null only for a null target and throws NoSuchMethodException when
     * nothing matches.
     */
    private static Object callAny(Object target, String[] names, Object... arguments) throws Exception {
        if (target == null) {
            return null;
        }

        Class<?> type = target.getClass();
        for (String name : names) {
            Class<?> current = type;
            while (current != null) {
                for (Method method : current.getDeclaredMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == arguments.length) {
                        try {
                            // getDeclaredMethods also returns non-public methods, which cannot be
                            // invoked without this.
                            method.setAccessible(true);
                            return method.invoke(target, arguments);
                        } catch (IllegalArgumentException ignored) {
                            // Try the next overload.
                        }
                    }
                }
                current = current.getSuperclass();
            }
        }

        throw new NoSuchMethodException(type.getName());
    }
}
