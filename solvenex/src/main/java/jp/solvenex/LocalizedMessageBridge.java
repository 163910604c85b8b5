/*
 * Shows a message to a player as a chat component, reaching the game's classes only through
 * reflection. send maps a known fixed message text to a translation key and builds a translatable
 * component; any other text becomes a literal component with a red formatting prefix. It then
 * looks up a void method on the player's class that takes the component and a boolean, and calls
 * it with true. Each lookup tries two names first and then any method with the matching shape.
 * Every failure is swallowed, so a message can silently fail to appear.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalizedMessageBridge {
    /**
     * The key is the exact message text, so a caller's string must match an entry character for
     * character to get a translation key rather than the red literal fallback.
     */
    private static final Map<String, String> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("呪力からの脱却はまだ解禁されていません", "message.solvenex.physical_gifted_locked");
        KEYS.put("反転術式は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.reverse_cursed_technique");
        KEYS.put("領域展開は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.domain_expansion");
        KEYS.put("閉じない領域展開は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.open_barrier_domain");
        KEYS.put("閉じない領域の対策は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.anti_open_barrier_domain");
        KEYS.put("簡易領域は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.simple_domain");
        KEYS.put("落花の情は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.falling_blossom_emotion");
        KEYS.put("領域展延は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.domain_amplification");
        KEYS.put("特級進捗は現在のキャラクター/階級では使用・習得できません", "message.solvenex.blocked.special_grade");
        KEYS.put("九相図の摂取条件を満たしていません", "message.solvenex.blocked.death_painting_requirements");
    }

    private LocalizedMessageBridge() {
    }

    /**
     * Nothing is cached: the component class and all three methods are looked up again on every
     * call.
     */
    public static void send(Object player, String message) {
        if (player == null || message == null) return;
        try {
            Class<?> componentClass = Class.forName("net.minecraft.network.chat.Component");
            Object component;
            String key = KEYS.get(message);
            if (key != null) {
                // The null receiver works because the factory must be static, and the empty array
                // fills its Object[] argument list.
                component = findTranslatable(componentClass).invoke(null, key, new Object[0]);
            } else {
                // 未登録のメッセージはそのまま赤字で表示する。
                component = findLiteral(componentClass).invoke(null, "§c" + message);
            }
            // The search runs on the player's runtime class, so public methods inherited from any
            // supertype qualify.
            findSender(player.getClass(), componentClass).invoke(player, component, true);
        } catch (Throwable ignored) {
        }
    }

    private static Method findTranslatable(Class<?> componentClass) throws NoSuchMethodException {
        // For each name in turn, the whole public method list is scanned, so a match on the first
        // name always wins over the second.
        for (String name : new String[]{"m_237110_", "translatable"}) {
            for (Method method : componentClass.getMethods()) {
                if (method.getName().equals(name) && isTranslatableFactory(method, componentClass)) {
                    method.setAccessible(true); return method;
                }
            }
        }
        // The fallback takes the first static method of the right shape in getMethods order, which
        // the reflection API leaves unspecified.
        for (Method method : componentClass.getMethods()) {
            if (isTranslatableFactory(method, componentClass)) { method.setAccessible(true); return method; }
        }
        throw new NoSuchMethodException("Component.translatable(String,Object[])");
    }

    private static boolean isTranslatableFactory(Method method, Class<?> componentClass) {
        Class<?>[] types = method.getParameterTypes();
        return Modifier.isStatic(method.getModifiers())
                && componentClass.isAssignableFrom(method.getReturnType())
                && types.length == 2
                && types[0] == String.class
                && types[1].isArray()
                && types[1].getComponentType() == Object.class;
    }

    private static Method findLiteral(Class<?> componentClass) throws NoSuchMethodException {
        for (String name : new String[]{"m_237113_", "literal"}) {
            // getMethod needs an exact single String parameter; a missing name just moves on to
            // the next one.
            try { Method m = componentClass.getMethod(name, String.class); m.setAccessible(true); return m; } catch (NoSuchMethodException ignored) {}
        }
        for (Method method : componentClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && componentClass.isAssignableFrom(method.getReturnType()) && types.length == 1 && types[0] == String.class) {
                method.setAccessible(true); return method;
            }
        }
        throw new NoSuchMethodException("Component.literal(String)");
    }

    private static Method findSender(Class<?> playerClass, Class<?> componentClass) throws NoSuchMethodException {
        for (String name : new String[]{"m_5661_", "displayClientMessage"}) {
            for (Method method : playerClass.getMethods()) {
                if (method.getName().equals(name) && isSender(method, componentClass)) {
                    method.setAccessible(true); return method;
                }
            }
        }
        for (Method method : playerClass.getMethods()) {
            if (isSender(method, componentClass)) { method.setAccessible(true); return method; }
        }
        throw new NoSuchMethodException("Player display message method");
    }

    private static boolean isSender(Method method, Class<?> componentClass) {
        Class<?>[] types = method.getParameterTypes();
        // Any first parameter that Component can be assigned to matches, including Object. There
        // is no static check, because the method is invoked on the player instance.
        return types.length == 2 && types[0].isAssignableFrom(componentClass)
                && (types[1] == boolean.class || types[1] == Boolean.class)
                && method.getReturnType() == void.class;
    }
}
