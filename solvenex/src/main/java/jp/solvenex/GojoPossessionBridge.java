/*
 * Lets a server player who has technique id 5 and holds a particular item spawn a companion entity
 * and watch the world through it. The player is switched to spectator and the camera is bound to
 * the spawned entity, while the entity's chunk is kept force-loaded. All session state is kept as
 * keys in the player's persistent data tag: tryActivate writes these keys, tick reads and updates
 * them on each call, and release restores the saved position and game mode and then clears them.
 * Most game calls go through callAny, which tries a list of method names, and any failure is
 * swallowed and turned into a default value.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GojoPossessionBridge {
    /**
     * Technique id that the player must have in either technique slot, as checked by isTechnique.
     */
    private static final int OKKOTSU = 5;
    /**
     * Session length in game ticks, counted from START; tick releases with kill once gameTime
     * minus start reaches 6000.
     */
    private static final long MAX_TICKS = 6000L;

    /**
     * Number of consecutive tick calls with no findable target before the session is released
     * without a kill; the count resets whenever the target is found.
     */
    private static final int MISSING_LIMIT = 200;
    /**
     * Keys in the player's persistent tag; ORIGIN_* hold doubles as text, FORCE_* hold floored
     * block coordinates as text, and START holds the game time as text, while OWNER and
     * TARGET_MARK are written on the spawned entity's tag instead.
     */
    private static final String ACTIVE = "JJCL_GOJO_POSSESSION_ACTIVE";
    private static final String TARGET = "JJCL_GOJO_POSSESSION_UUID";
    private static final String ADULT = "JJCL_GOJO_POSSESSION_ADULT";
    private static final String START = "JJCL_GOJO_POSSESSION_START";
    private static final String DOMAIN_USED = "JJCL_GOJO_POSSESSION_DOMAIN_USED";
    private static final String FORCE_X = "JJCL_GOJO_POSSESSION_FORCE_X";
    private static final String FORCE_Z = "JJCL_GOJO_POSSESSION_FORCE_Z";
    private static final String ORIGIN_X = "JJCL_GOJO_POSSESSION_ORIGIN_X";
    private static final String ORIGIN_Y = "JJCL_GOJO_POSSESSION_ORIGIN_Y";
    private static final String ORIGIN_Z = "JJCL_GOJO_POSSESSION_ORIGIN_Z";
    private static final String ORIGIN_MODE = "JJCL_GOJO_POSSESSION_ORIGIN_MODE";
    private static final String OWNER = "JJCL_GOJO_POSSESSION_OWNER";
    private static final String TARGET_MARK = "JJCL_GOJO_POSSESSION_TARGET";

    /**
     * Miss counter per player object, cleared on activation, on a found target and on release.
     */
    private static final Map<Object, Integer> MISSING = new ConcurrentHashMap<>();

    private GojoPossessionBridge() {}

    public static boolean tryActivate(Object player, Object stack) {
        try {
            // An already active session returns true before anything is spawned, so a second use
            // neither duplicates the entity nor consumes the item.
            if (!isServerPlayer(player) || !isSixEyesMasterItem(stack) || !isTechnique(player, OKKOTSU)) return false;
            Object tag = tag(player); if (getBool(tag, ACTIVE)) return true;
            Object level = level(player); if (!isServerLevel(level)) return false;
            // The advancement selects the entity type and also decides whether tick applies the
            // domain-expansion end rule.
            boolean adult = hasAdv(player, "sorcerer_grade_special");
            double x = coord(player, "m_20185_", "getX"), y = coord(player, "m_20186_", "getY"), z = coord(player, "m_20189_", "getZ");
            Object target = spawn(level, adult ? "GOJO_SATORU" : "GOJO_SATORU_SCHOOL_DAYS", adult
                    ? "net.mcreator.jujutsucraft.entity.GojoSatoruEntity"
                    : "net.mcreator.jujutsucraft.entity.GojoSatoruSchoolDaysEntity", x, y, z, rotation(player));
            if (target == null) return false;
            Object targetTag = tag(target);
            putBool(targetTag, TARGET_MARK, true);
            UUID owner = uuid(player); if (owner != null) putString(targetTag, OWNER, owner.toString());
            // The entity UUID is checked before any player key is written; if it is missing, the
            // entity is discarded and ACTIVE stays unset, so tick never runs a half-built session.
            setPersistent(target); UUID targetId = uuid(target); if (targetId == null) { discard(target); return false; }
            putBool(tag, ACTIVE, true); putString(tag, TARGET, targetId.toString()); putBool(tag, ADULT, adult);
            putString(tag, START, Long.toString(gameTime(level))); putBool(tag, DOMAIN_USED, false);
            // Floor rather than a cast matters for negatives: x = -3.5 stores -4, whereas (int)
            // would give -3 and could point at the wrong chunk.
            putString(tag, FORCE_X, Integer.toString((int) Math.floor(x))); putString(tag, FORCE_Z, Integer.toString((int) Math.floor(z)));
            putString(tag, ORIGIN_X, Double.toString(x)); putString(tag, ORIGIN_Y, Double.toString(y)); putString(tag, ORIGIN_Z, Double.toString(z));
            // The game mode is recorded before setSpectator runs, so that release can restore the
            // original mode.
            putString(tag, ORIGIN_MODE, currentGameMode(player)); ChunkForceBridge.setForced(level, true, (int) Math.floor(x), (int) Math.floor(z));
            // The item is taken and the view switched only after every key is saved.
            MISSING.remove(player); consumeOne(stack, player); setSpectator(player); setCamera(player, target); return true;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Meant to run for each player tick; it returns at once unless ACTIVE is set.
     */
    public static void tick(Object player) {
        try {
            if (!isServerPlayer(player)) return; Object tag = tag(player); if (!getBool(tag, ACTIVE)) return;
            int fx = parseInt(getString(tag, FORCE_X), 0), fz = parseInt(getString(tag, FORCE_Z), 0);
            // The stored chunk is forced again on every call, before the target lookup, so the
            // entity's chunk stays loaded even while it cannot be found.
            Object level = level(player); if (isServerLevel(level)) ChunkForceBridge.setForced(level, true, fx, fz);
            Object target = findEntity(player, getString(tag, TARGET));
            // While the target is not found, the player is kept in spectator; merge starts the
            // count at 1, and the 200th consecutive miss releases with a null target.
            if (target == null) {
                setSpectator(player);
                if (MISSING.merge(player, 1, Integer::sum) >= MISSING_LIMIT) release(player, null, false);
                return;
            }
            MISSING.remove(player);
            // A dead target ends the session without a discard.
            if (!isAlive(target)) { release(player, target, false); return; }
            setPersistent(target);
            int tx = (int) Math.floor(coord(target, "m_20185_", "getX")), tz = (int) Math.floor(coord(target, "m_20189_", "getZ"));
            // If the stored coordinates do not parse, the target's own position is used, so the
            // chunk comparison below finds no move.
            int ox = parseInt(getString(tag, FORCE_X), tx), oz = parseInt(getString(tag, FORCE_Z), tz);
            // Chunks are compared by floorDiv by 16: tx = -1 is chunk -1 and ox = 15 is chunk 0,
            // so the force moves, whereas plain division would put both in chunk 0.
            if (Math.floorDiv(tx, 16) != Math.floorDiv(ox, 16) || Math.floorDiv(tz, 16) != Math.floorDiv(oz, 16)) {
                if (isServerLevel(level)) { ChunkForceBridge.setForced(level, false, ox, oz); ChunkForceBridge.setForced(level, true, tx, tz); }
                putString(tag, FORCE_X, Integer.toString(tx)); putString(tag, FORCE_Z, Integer.toString(tz));
            }
            setSpectator(player); setCamera(player, target);
            // A missing START falls back to the current time, which gives an elapsed time of 0 and
            // no timeout on that tick.
            long start = parseLong(getString(tag, START), gameTime(level));
            if (gameTime(level) - start >= MAX_TICKS) { release(player, target, true); return; }
            // For the adult variant, DOMAIN_USED latches once the target has the effect, and the
            // first later tick without the effect ends the session and discards the entity.
            if (getBool(tag, ADULT)) { if (hasDomainExpansion(target)) putBool(tag, DOMAIN_USED, true); else if (getBool(tag, DOMAIN_USED)) release(player, target, true); }
        } catch (Throwable ignored) {}
    }

    /**
     * The camera returns to the player before the mode is restored and the player teleported; then
     * the stored chunk is unforced and the keys are reset to false or empty text, which later
     * reads treat as inactive or as fallback values.
     */
    private static void release(Object player, Object target, boolean kill) {
        try {
            Object tag = tag(player); int fx = parseInt(getString(tag, FORCE_X), 0), fz = parseInt(getString(tag, FORCE_Z), 0);
            // If the origin text is absent, the player's current coordinates are used, so the
            // teleport leaves the player in place.
            double x = parseDouble(getString(tag, ORIGIN_X), coord(player, "m_20185_", "getX")), y = parseDouble(getString(tag, ORIGIN_Y), coord(player, "m_20186_", "getY")), z = parseDouble(getString(tag, ORIGIN_Z), coord(player, "m_20189_", "getZ"));
            String mode = getString(tag, ORIGIN_MODE); if (mode == null || mode.isEmpty()) mode = "SURVIVAL";
            setCamera(player, player); setGameMode(player, mode); teleport(player, x, y, z); Object level = level(player);
            if (isServerLevel(level)) ChunkForceBridge.setForced(level, false, fx, fz);
            // The entity is discarded only on a kill and only if it is still alive.
            if (kill && target != null && isAlive(target)) discard(target);
            putBool(tag, ACTIVE, false); putString(tag, TARGET, ""); putBool(tag, ADULT, false); putString(tag, START, ""); putBool(tag, DOMAIN_USED, false);
            putString(tag, FORCE_X, ""); putString(tag, FORCE_Z, ""); putString(tag, ORIGIN_X, ""); putString(tag, ORIGIN_Y, ""); putString(tag, ORIGIN_Z, ""); putString(tag, ORIGIN_MODE, "");
            MISSING.remove(player);
        } catch (Throwable ignored) {}
    }

    private static boolean isSixEyesMasterItem(Object stack) {
        // The item matches either by exact class name or by identity with the registered item.
        try { Object item = callAny(stack, new String[]{"m_41720_", "getItem"}); if (item == null) return false; if ("net.mcreator.jujutsucraft.item.ItemMasterSixEyesItem".equals(item.getClass().getName())) return true; Object expected = registryValue("net.mcreator.jujutsucraft.init.JujutsucraftModItems", "ITEM_MASTER_SIX_EYES"); return item == expected; }
        catch (Throwable ignored) { return false; }
    }

    /**
     * ReflectionBridge.techniqueId is tried first; then both technique fields in the player
     * variables are rounded and compared, so a stored 4.6 rounds to 5 and matches.
     */
    private static boolean isTechnique(Object player, int value) {
        try { if (ReflectionBridge.techniqueId(player) == value) return true; } catch (Throwable ignored) {}
        try { Object vars = vars(player); if (vars == null) return false; try { if ((int) Math.round(vars.getClass().getField("PlayerCurseTechnique").getDouble(vars)) == value) return true; } catch (Throwable ignored2) {} try { return (int) Math.round(vars.getClass().getField("PlayerCurseTechnique2").getDouble(vars)) == value; } catch (Throwable ignored3) {} }
        catch (Throwable ignored) {} return false;
    }

    private static boolean hasAdv(Object player, String id) {
        // hasAdvancement is looked up as a declared method and made accessible, so a non-public
        // method can still be invoked; any failure gives false.
        try { Method m = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class); m.setAccessible(true); return Boolean.TRUE.equals(m.invoke(null, player, id)); }
        catch (Throwable ignored) { return false; }
    }

    private static Object vars(Object player) {
        // orElse supplies a fresh default variables object, so a player without the capability
        // yields defaults; null comes back only if reflection fails.
        try { Object cap = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables").getField("PLAYER_VARIABLES_CAPABILITY").get(null); return callAny(callAny(player, new String[]{"getCapability"}, cap, null), new String[]{"orElse"}, newPlayerVars()); }
        catch (Throwable ignored) { return null; }
    }

    private static Object newPlayerVars() {
        try { return Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables").getConstructor().newInstance(); }
        catch (Throwable ignored) { return null; }
    }

    /**
     * The type's factory method is tried with the level first; otherwise a two-argument
     * constructor whose parameters accept (type, level) is used.
     */
    private static Object spawn(Object level, String registry, String className, double x, double y, double z, float yRot) {
        try {
            Object type = registryValue("net.mcreator.jujutsucraft.init.JujutsucraftModEntities", registry); if (type == null) return null;
            Object entity = null; try { entity = callAny(type, new String[]{"m_20615_", "create"}, level); } catch (Throwable ignored) {}
            if (entity == null) for (Constructor<?> c : Class.forName(className).getConstructors()) { if (c.getParameterCount() == 2) { Class<?>[] p = c.getParameterTypes(); if (p[0].isInstance(type) && p[1].isInstance(level)) { entity = c.newInstance(type, level); break; } } }
            if (entity == null) return null;
            callAny(entity, new String[]{"m_6034_", "setPos"}, x, y, z); try { callAny(entity, new String[]{"m_146922_", "setYRot"}, yRot); } catch (Throwable ignored) {}
            // A non-Boolean result, such as null from a void method, counts as a successful add;
            // only an explicit false gives null.
            Object added = callAny(level, new String[]{"m_7967_", "addFreshEntity"}, entity); return added instanceof Boolean b && !b ? null : entity;
        } catch (Throwable ignored) { return null; }
    }

    private static Object registryValue(String className, String field) {
        // Reads a static holder field and resolves it through its get() method.
        try { Object holder = Class.forName(className).getField(field).get(null); return callAny(holder, new String[]{"get"}); } catch (Throwable ignored) { return null; }
    }

    private static boolean hasDomainExpansion(Object entity) {
        try { Object effect = registryValue("net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects", "DOMAIN_EXPANSION"); if (effect == null) return false; return Boolean.TRUE.equals(callAny(entity, new String[]{"m_21023_", "hasEffect"}, effect)); }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Empty or malformed UUID text, including "null", yields null, and the lookup happens in the
     * player's own level.
     */
    private static Object findEntity(Object player, String value) {
        if (value == null || value.isEmpty()) return null;
        try { UUID id = UUID.fromString(value); return callAny(level(player), new String[]{"m_8791_", "getEntity"}, id); }
        catch (Throwable ignored) { return null; }
    }

    private static void setPersistent(Object entity) { try { callAny(entity, new String[]{"m_21530_", "setPersistenceRequired"}); } catch (Throwable ignored) {} }
    private static boolean isAlive(Object entity) { try { return Boolean.TRUE.equals(callAny(entity, new String[]{"m_6084_", "isAlive"})); } catch (Throwable ignored) { return false; } }
    private static void discard(Object entity) { try { callAny(entity, new String[]{"m_146870_", "discard"}); } catch (Throwable ignored) {} }
    /**
     * No item is consumed in CREATIVE mode.
     */
    private static void consumeOne(Object stack, Object player) { try { if ("CREATIVE".equals(currentGameMode(player))) return; callAny(stack, new String[]{"m_41774_", "shrink"}, 1); } catch (Throwable ignored) {} }
    private static void setCamera(Object player, Object entity) { try { callAny(player, new String[]{"m_9213_", "setCamera"}, entity); } catch (Throwable ignored) {} }
    private static void setSpectator(Object player) { setGameMode(player, "SPECTATOR"); }
    /**
     * The mode text must name a GameType constant, and a non-Boolean result counts as success.
     */
    private static boolean setGameMode(Object player, String mode) { try { Object type = Class.forName("net.minecraft.world.level.GameType").getField(mode).get(null); Object result = callAny(player, new String[]{"m_143403_", "setGameMode"}, type); return !(result instanceof Boolean b) || b; } catch (Throwable ignored) { return false; } }

    /**
     * The player's fields are scanned up the hierarchy. The first GameType value found, or the
     * current mode that ServerPlayerGameMode reports, wins. Otherwise the result is SURVIVAL.
     */
    private static String currentGameMode(Object player) {
        try {
            Class<?> gameType = Class.forName("net.minecraft.world.level.GameType");
            for (Class<?> clazz = player.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                // Fields that cannot be read are skipped one by one; which match counts as first
                // follows the reflection field order.
                for (Field field : clazz.getDeclaredFields()) { try { field.setAccessible(true); Object value = field.get(player); if (value == null) continue;
                    if (gameType.isInstance(value)) return ((Enum<?>) value).name();
                    if (value.getClass().getName().equals("net.minecraft.server.level.ServerPlayerGameMode")) {
                        Object mode = callAny(value, new String[]{"m_9290_", "getGameModeForPlayer"}); if (mode instanceof Enum<?> en) return en.name();
                    }
                } catch (Throwable ignored) {} }
            } return "SURVIVAL";
        } catch (Throwable ignored) { return "SURVIVAL"; }
    }

    /**
     * setPos is used only when teleportTo cannot be invoked.
     */
    private static void teleport(Object player, double x, double y, double z) { try { callAny(player, new String[]{"m_6027_", "teleportTo"}, x, y, z); return; } catch (Throwable ignored) {} try { callAny(player, new String[]{"m_6034_", "setPos"}, x, y, z); } catch (Throwable ignored) {} }
    private static long gameTime(Object level) { try { Object v = callAny(level, new String[]{"m_46467_", "getGameTime"}); return v instanceof Number n ? n.longValue() : 0L; } catch (Throwable ignored) { return 0L; } }
    /**
     * Exact class-name checks, so a subclass does not match.
     */
    private static boolean isServerPlayer(Object p) { return p != null && "net.minecraft.server.level.ServerPlayer".equals(p.getClass().getName()); }
    private static boolean isServerLevel(Object l) { return l != null && "net.minecraft.server.level.ServerLevel".equals(l.getClass().getName()); }
    private static Object level(Object o) { try { return callAny(o, new String[]{"m_9236_", "level"}); } catch (Throwable ignored) { return null; } }
    private static double coord(Object o, String a, String b) { try { Object v = callAny(o, new String[]{a, b}); return v instanceof Number n ? n.doubleValue() : 0.0D; } catch (Throwable ignored) { return 0.0D; } }
    private static float rotation(Object o) { try { Object v = callAny(o, new String[]{"m_146908_", "getYRot"}); return v instanceof Number n ? n.floatValue() : 0.0F; } catch (Throwable ignored) { return 0.0F; } }
    /**
     * Gives null when there is no persistent data; the put helpers then do nothing and getString
     * returns "".
     */
    private static Object tag(Object o) { try { return callAny(o, new String[]{"getPersistentData"}); } catch (Throwable ignored) { return null; } }
    private static UUID uuid(Object o) { try { Object v = callAny(o, new String[]{"m_20148_", "getUUID"}); return v instanceof UUID id ? id : null; } catch (Throwable ignored) { return null; } }
    private static boolean getBool(Object t, String k) { try { return Boolean.TRUE.equals(callAny(t, new String[]{"m_128471_", "getBoolean"}, k)); } catch (Throwable ignored) { return false; } }
    private static void putBool(Object t, String k, boolean v) { if (t == null) return; try { callAny(t, new String[]{"m_128379_", "putBoolean"}, k, v); } catch (Throwable ignored) {} }
    /**
     * A null result becomes the text "null", which the parse helpers reject before falling back to
     * their defaults.
     */
    private static String getString(Object t, String k) { if (t == null) return ""; try { return String.valueOf(callAny(t, new String[]{"m_128461_", "getString"}, k)); } catch (Throwable ignored) { return ""; } }
    private static void putString(Object t, String k, String v) { if (t == null) return; try { callAny(t, new String[]{"m_128359_", "putString"}, k, v == null ? "" : v); } catch (Throwable ignored) {} }
    private static int parseInt(String v, int d) { try { return Integer.parseInt(v); } catch (Throwable ignored) { return d; } }
    private static long parseLong(String v, long d) { try { return Long.parseLong(v); } catch (Throwable ignored) { return d; } }
    private static double parseDouble(String v, double d) { try { return Double.parseDouble(v); } catch (Throwable ignored) { return d; } }

    // Invokes the first method matching one of the given names (SRG or mapped) and the argument types.
    private static Object callAny(Object target, String[] names, Object... args) throws Exception {
        // A null target throws, and each caller's catch turns that into its default.
        if (target == null) throw new NullPointerException("target");
        Throwable last = null;
        // The loop goes name by name, then from the most derived class upward, and the first match
        // that invokes returns; a match that throws moves on to the next candidate, and the last
        // failure becomes the cause of the final exception.
        for (String name : names) for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) if (m.getName().equals(name) && m.getParameterCount() == args.length && compatible(m.getParameterTypes(), args)) {
                try { m.setAccessible(true); return m.invoke(target, args); }
                catch (InvocationTargetException e) { last = e.getCause() != null ? e.getCause() : e; }
                catch (Throwable t) { last = t; }
            }
        NoSuchMethodException e = new NoSuchMethodException(Arrays.toString(names));
        if (last != null) e.initCause(last);
        throw e;
    }

    /**
     * A null argument fits any non-primitive parameter; primitive parameters compare by their
     * wrapper type, so shrink's Integer 1 matches int but would not match long.
     */
    private static boolean compatible(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) { Object arg = args[i]; Class<?> type = types[i]; if (arg == null) { if (type.isPrimitive()) return false; continue; }
            if (type.isPrimitive()) type = boxed(type); if (!type.isAssignableFrom(arg.getClass())) return false; }
        return true;
    }

    /**
     * Maps a primitive type to its wrapper class; non-primitive types come back unchanged.
     */
    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
