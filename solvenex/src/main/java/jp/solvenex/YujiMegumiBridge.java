/*
 * Applies rules for players whose technique id is YUJI or MEGUMI on a Minecraft server, touching
 * the game only through reflection. It blocks a finger item and some advancements by grade, and on
 * a periodic tick it revokes, grants or caps advancements and the finger stack. For MEGUMI players
 * it runs a possession: a Sukuna entity is spawned, the player is made a spectator, and the camera
 * is bound to that entity until the entity dies. Possession state is kept in the persistent-data
 * tags of the player and the entity, which link to each other by UUID strings. Every game call
 * goes through callAny, which tries each candidate method name in turn.
 */
package jp.solvenex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

public final class YujiMegumiBridge {
    /**
     * Technique ids, compared against ReflectionBridge.techniqueId and against the rounded
     * PlayerCurseTechnique fields in isTechnique.
     */
    private static final int YUJI = 21;
    private static final int MEGUMI = 6;
    /**
     * Keys in the player's persistent tag: the possession flag, the UUID string of the possessing
     * entity, and the anchor X and Z stored as integer strings.
     */
    private static final String TAG_ACTIVE = "JJCL_MEGUMI_POSSESSED";
    private static final String TAG_TARGET = "JJCL_MEGUMI_SUKUNA_UUID";
    /**
     * Keys written on the spawned Sukuna's tag, so that its death can be traced back to the owning
     * player by UUID string.
     */
    private static final String TAG_OWNER = "JJCL_POSSESSION_OWNER";
    private static final String TAG_PERSIST = "JJCL_POSSESSION_SUKUNA";
    private static final String TAG_X = "JJCL_MEGUMI_SUKUNA_X";
    private static final String TAG_Z = "JJCL_MEGUMI_SUKUNA_Z";
    /**
     * Prefix joined with a player UUID to form a per-player flag on a Sukuna's tag, so each Sukuna
     * rolls for possession only once per player.
     */
    private static final String FIRST_PREFIX = "JJCL_MEGUMI_FIRST_HIT_";
    private static final String[] DEATH_PAINTING_REQ = {"battle_kechizu", "battle_eso", "battle_choso"};
    private static final String YUJI_DISMANTLE = "skill_dismantle_itadori";
    /**
     * Per-player call counters keyed weakly by the player object, so an entry can vanish once its
     * player object is no longer referenced. The maps are synchronized wrappers, but each
     * read-modify-write still locks the map itself.
     */
    private static final Map<Object, Integer> TICKS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Object, Integer> MISSING_TARGET_TICKS = Collections.synchronizedMap(new WeakHashMap<>());

    private YujiMegumiBridge() {
    }

    /**
     * Only server players with the YUJI technique are blocked. For example, a BodyItem stack of 15
     * or more fingers blocks even below the grade, and reaching the grade blocks at any count.
     */
    public static boolean blockSukunaFinger(Object player) {
        if (!isServerPlayer(player) || !isTechnique(player, YUJI)) {
            return false;
        }
        Grade grade = grade(player);
        return grade.allows(Grade.SEMI_GRADE_1) || fingerCount(player) >= 15;
    }

    /**
     * Returns true when the grade is below SEMI_GRADE_1 or when any one of the three required
     * advancements is missing. Non-server players are never blocked.
     */
    private static boolean deathPaintingBlocked(Object player) {
        if (!isServerPlayer(player)) {
            return false;
        }
        if (!grade(player).allows(Grade.SEMI_GRADE_1)) {
            return true;
        }
        for (String req : DEATH_PAINTING_REQ) {
            if (!hasAdv(player, req)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks nothing for players that have neither technique, nor when the path can't be read,
     * because advancementPath returns "" on failure.
     */
    public static boolean shouldBlockAdvancement(Object player, Object advancement) {
        if (!isServerPlayer(player)) {
            return false;
        }
        boolean yuji = isTechnique(player, YUJI);
        boolean megumi = isTechnique(player, MEGUMI);
        if (!yuji && !megumi) {
            return false;
        }
        String path = advancementPath(advancement);
        if (path.isEmpty()) {
            return false;
        }
        // These four paths are blocked for both techniques at every grade, matching the ones that
        // tick revokes.
        if (path.equals("sorcerer_grade_1")
                || path.equals("fame_1")
                || path.equals("sorcerer_grade_special")
                || path.equals("fame_special")) {
            return true;
        }
        if (path.equals("mastery_domain_expansion")) {
            return !grade(player).allows(Grade.SEMI_GRADE_1);
        }
        // Deep concentration is gated by grade for YUJI players only. A MEGUMI player falls
        // through to false.
        return yuji && path.equals("skill_deep_concentration") && !grade(player).allows(Grade.SEMI_GRADE_1);
    }

    /**
     * The body runs on every tenth call per player. Calls 1 to 9 store 1 to 9 and return; the
     * tenth computes 10, stores 0 and carries on.
     */
    public static void tick(Object player) {
        if (!isServerPlayer(player)) {
            return;
        }
        final int counter;
        synchronized (TICKS) {
            counter = TICKS.getOrDefault(player, 0) + 1;
            TICKS.put(player, counter >= 10 ? 0 : counter);
        }
        if (counter < 10) {
            return;
        }
        boolean yuji = isTechnique(player, YUJI);
        boolean megumi = isTechnique(player, MEGUMI);
        if (yuji || megumi) {
            revokeAdv(player, "sorcerer_grade_1");
            revokeAdv(player, "fame_1");
            revokeAdv(player, "sorcerer_grade_special");
            revokeAdv(player, "fame_special");
        }
        if (yuji) {
            enforceYuji(player);
        }
        // Runs on each tenth call for every server player, whatever the technique.
        FingerScopeBridge.enforcePossessionScoped(player);
    }

    /**
     * Below the grade the finger stack is capped at 15. At or above it, the stack and flag are
     * cleared and the dismantle advancement is granted on each pass.
     */
    private static void enforceYuji(Object player) {
        Grade grade = grade(player);
        if (!grade.allows(Grade.SEMI_GRADE_1)) {
            capFinger(player, 15);
            return;
        }
        clearFingerState(player);
        grantAdv(player, YUJI_DISMANTLE);
    }

    /**
     * Unlike the hurt path, this has no grade check; eating a finger only needs the MEGUMI
     * technique and no active possession.
     */
    public static void onMegumiFingerEaten(Object player) {
        if (!isServerPlayer(player) || !isTechnique(player, MEGUMI)) {
            return;
        }
        Object tag = tag(player);
        if (getBool(tag, TAG_ACTIVE)) {
            return;
        }
        possessFromFinger(player);
    }

    public static void onPlayerHurt(Object player, Object source) {
        if (!isServerPlayer(player) || !isTechnique(player, MEGUMI)) {
            return;
        }
        if (!grade(player).allows(Grade.SEMI_GRADE_1)) {
            return;
        }
        Object tag = tag(player);
        if (getBool(tag, TAG_ACTIVE) || source == null) {
            return;
        }
        Object direct;
        Object attacker;
        try {
            // Each accessor tries the first-listed name and then the readable one. If either
            // fails, the hit is ignored entirely.
            attacker = callAny(source, new String[]{"m_7639_", "getEntity"});
            direct = callAny(source, new String[]{"m_7640_", "getDirectEntity"});
        } catch (Throwable ignored) {
            return;
        }
        Object sukuna = null;
        if (isItadoriSukuna(attacker)) {
            sukuna = attacker;
        } else if (isItadoriSukuna(direct)) {
            sukuna = direct;
        }
        // Gives up when both entities exist and differ, for example when the attacker differs from
        // the entity that landed the hit.
        if (sukuna == null || (attacker != null && direct != null && attacker != direct)) {
            return;
        }

        String firstKey = FIRST_PREFIX + uuid(player);
        Object sukunaTag = tag(sukuna);
        if (getBool(sukunaTag, firstKey)) {
            return;
        }
        // The flag is set before the roll, so a failed roll still uses up that Sukuna's one chance
        // against this player.
        putBool(sukunaTag, firstKey, true);

        // Continues only when the random value is below 0.25, about one hit in four.
        if (Math.random() >= 0.25D) {
            return;
        }
        possessFromHit(player, sukuna);
    }

    /**
     * Does nothing unless the entity carries the persist flag and an owner string. A malformed
     * UUID string throws inside fromString and is swallowed by the outer catch.
     */
    public static void onPossessionSukunaDeath(Object entity) {
        try {
            Object tag = tag(entity);
            if (!getBool(tag, TAG_PERSIST)) {
                return;
            }
            String ownerStr = getString(tag, TAG_OWNER);
            if (ownerStr.isEmpty()) {
                return;
            }
            UUID ownerUuid = UUID.fromString(ownerStr);
            Object level = level(entity);
            Object owner = findOnlinePlayer(level, ownerUuid);
            // Runs only when the owner is online; PossessionDamageBridge.arm is called before the
            // owner's tags are cleared and the camera restored.
            if (owner != null) {
                PossessionDamageBridge.arm(owner);
                releasePossession(owner);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The new entity spawns at the player's exact position and facing, and the anchor uses only
     * the X and Z of that spot.
     */
    private static void possessFromFinger(Object player) {
        Object level = level(player);
        if (!isServerLevel(level)) {
            return;
        }
        double x = coord(player, "m_20185_", "getX");
        double y = coord(player, "m_20186_", "getY");
        double z = coord(player, "m_20189_", "getZ");
        float rot = rotation(player);

        Object sukuna = spawn(level, "SUKUNA_FUSHIGURO", x, y, z, rot);
        if (sukuna == null) {
            return;
        }
        activatePossession(player, sukuna, x, z);
        try {
            // Cleared only after a successful spawn, so a failed spawn leaves the eaten finger in
            // place.
            clearFingerState(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Positions and rotations are read before anything is spawned, because the old entity is
     * discarded at the end.
     */
    private static void possessFromHit(Object player, Object itadoriSukuna) {
        Object level = level(player);
        if (!isServerLevel(level)) {
            return;
        }
        double px = coord(player, "m_20185_", "getX");
        double py = coord(player, "m_20186_", "getY");
        double pz = coord(player, "m_20189_", "getZ");
        float prot = rotation(player);
        double ix = coord(itadoriSukuna, "m_20185_", "getX");
        double iy = coord(itadoriSukuna, "m_20186_", "getY");
        double iz = coord(itadoriSukuna, "m_20189_", "getZ");
        float irot = rotation(itadoriSukuna);

        // A new Sukuna takes the player's place and a new Itadori takes the hit Sukuna's place.
        Object newSukuna = spawn(level, "SUKUNA_FUSHIGURO", px, py, pz, prot);
        if (newSukuna == null) {
            return;
        }
        Object newItadori = spawn(level, "ITADORI_YUJI_SHIBUYA", ix, iy, iz, irot);
        // If the second spawn fails, the first is discarded so that no half-done swap is left
        // behind, and the old entity stays.
        if (newItadori == null) {
            discard(newSukuna);
            return;
        }
        activatePossession(player, newSukuna, px, pz);
        discard(itadoriSukuna);
    }

    /**
     * Writes both directions of the link: the entity's tag names its owner, and the player's tag
     * names the target and anchor. The counter is reset before the chunk call, the game mode
     * change and the camera bind.
     */
    private static void activatePossession(Object player, Object sukuna, double anchorX, double anchorZ) {
        Object sukunaTag = tag(sukuna);
        putBool(sukunaTag, TAG_PERSIST, true);
        putString(sukunaTag, TAG_OWNER, uuid(player).toString());
        try {
            callAny(sukuna, new String[]{"m_21530_", "setPersistenceRequired"});
        } catch (Throwable ignored) {
        }

        Object tag = tag(player);
        putBool(tag, TAG_ACTIVE, true);
        putString(tag, TAG_TARGET, uuid(sukuna).toString());
        // floor rather than a cast, so negative coordinates round down: an anchor X of -3.5 is
        // stored as -4, while (int) -3.5 would give -3.
        putString(tag, TAG_X, Integer.toString((int) Math.floor(anchorX)));
        putString(tag, TAG_Z, Integer.toString((int) Math.floor(anchorZ)));
        MISSING_TARGET_TICKS.remove(player);
        forceLoad(player, true, (int) Math.floor(anchorX), (int) Math.floor(anchorZ));
        setSpectator(player);
        setCamera(player, sukuna);
    }

    /**
     * Re-applies the chunk call, spectator mode and camera each time while the flag is set. A
     * missing target is tolerated for a while; a dead one releases at once.
     */
    private static void enforcePossession(Object player) {
        Object tag = tag(player);
        if (!getBool(tag, TAG_ACTIVE)) {
            MISSING_TARGET_TICKS.remove(player);
            return;
        }
        String uuidStr = getString(tag, TAG_TARGET);
        int anchorX = parseInt(getString(tag, TAG_X), 0);
        int anchorZ = parseInt(getString(tag, TAG_Z), 0);
        forceLoad(player, true, anchorX, anchorZ);

        Object target = findEntity(player, uuidStr);
        if (target == null) {
            setSpectator(player);
            final int ticks;
            synchronized (MISSING_TARGET_TICKS) {
                // Adds 10 per call, on the assumption of one call per ten-tick cycle. The
                // twentieth call in a row without a target reaches 200 and releases.
                ticks = MISSING_TARGET_TICKS.getOrDefault(player, 0) + 10;
                MISSING_TARGET_TICKS.put(player, ticks);
            }
            if (ticks >= 200) {
                releasePossession(player);
            }
            return;
        }
        MISSING_TARGET_TICKS.remove(player);
        if (!isAlive(target)) {
            releasePossession(player);
            return;
        }
        try {
            callAny(target, new String[]{"m_21530_", "setPersistenceRequired"});
        } catch (Throwable ignored) {
        }
        setSpectator(player);
        setCamera(player, target);
    }

    /**
     * The anchor is read before the tag strings are blanked, so the final chunk call with loaded
     * false still gets the old coordinates. Missing or blank anchors parse to 0.
     */
    private static void releasePossession(Object player) {
        Object tag = tag(player);
        int anchorX = parseInt(getString(tag, TAG_X), 0);
        int anchorZ = parseInt(getString(tag, TAG_Z), 0);
        putBool(tag, TAG_ACTIVE, false);
        putString(tag, TAG_TARGET, "");
        putString(tag, TAG_X, "");
        putString(tag, TAG_Z, "");
        MISSING_TARGET_TICKS.remove(player);
        setCamera(player, player);
        setSurvival(player);
        forceLoad(player, false, anchorX, anchorZ);
    }

    /**
     * Looks up the entity type in the mod's registry and creates the entity through the type. If
     * that fails, it falls back to a public two-argument constructor whose parameters accept the
     * type and the level.
     */
    private static Object spawn(Object level, String typeName, double x, double y, double z, float yaw) {
        try {
            Object type = registryValue(
                    "net.mcreator.jujutsucraft.init.JujutsucraftModEntities",
                    typeName);
            Object entity = null;
            try {
                entity = callAny(type, new String[]{"m_20615_", "create"}, level);
            } catch (Throwable ignored) {
            }
            if (entity == null) {
                // The fallback class is picked by name: any typeName other than SUKUNA_FUSHIGURO
                // maps to the Itadori class.
                String cls = typeName.equals("SUKUNA_FUSHIGURO")
                        ? "net.mcreator.jujutsucraft.entity.SukunaFushiguroEntity"
                        : "net.mcreator.jujutsucraft.entity.ItadoriYujiShibuyaEntity";
                Class<?> entityClass = Class.forName(cls);
                for (Constructor<?> ctor : entityClass.getConstructors()) {
                    if (ctor.getParameterCount() == 2) {
                        Class<?>[] params = ctor.getParameterTypes();
                        if (params[0].isInstance(type) && params[1].isInstance(level)) {
                            entity = ctor.newInstance(type, level);
                            break;
                        }
                    }
                }
            }
            if (entity == null) {
                return null;
            }
            callAny(entity, new String[]{"m_6034_", "setPos"}, x, y, z);
            try {
                // The yaw is optional: if it fails, the entity keeps its default rotation.
                callAny(entity, new String[]{"m_146922_", "setYRot"}, yaw);
            } catch (Throwable ignored) {
            }
            Object added = callAny(level, new String[]{"m_7967_", "addFreshEntity"}, entity);
            // A false result from addFreshEntity means the entity wasn't added, so null is
            // returned. Any other result counts as success.
            if (added instanceof Boolean && !(Boolean) added) {
                return null;
            }
            return entity;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A blank or malformed UUID string, or a failed lookup in the player's own level, gives null.
     * That null is what the missing-target counter is built on.
     */
    private static Object findEntity(Object player, String uuidStr) {
        if (uuidStr == null || uuidStr.isEmpty()) {
            return null;
        }
        try {
            UUID uuid = UUID.fromString(uuidStr);
            Object level = level(player);
            return callAny(level, new String[]{"m_8791_", "getEntity"}, uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the level's own player list first, then falls back to the server-wide player list
     * by UUID, so an owner in another level is still found.
     */
    private static Object findOnlinePlayer(Object level, UUID uuid) {
        if (level == null || uuid == null) {
            return null;
        }
        try {
            Object players = callAny(level, new String[]{"m_6907_", "players"});
            if (players instanceof Iterable) {
                for (Object p : (Iterable<?>) players) {
                    if (uuid.equals(uuid(p))) {
                        return p;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        try {
            Object server = callAny(level, new String[]{"m_7654_", "getServer"});
            Object list = callAny(server, new String[]{"m_6846_", "getPlayerList"});
            return callAny(list, new String[]{"m_11390_", "getPlayer"}, uuid);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Matches by class name anywhere in the superclass chain, so subclasses of SukunaEntity count
     * as well.
     */
    private static boolean isItadoriSukuna(Object entity) {
        if (entity == null) {
            return false;
        }
        Class<?> cls = entity.getClass();
        while (cls != null) {
            if (cls.getName().equals("net.mcreator.jujutsucraft.entity.SukunaEntity")) {
                return true;
            }
            cls = cls.getSuperclass();
        }
        return false;
    }

    /**
     * Anything other than a true result, including a failed call, is treated as dead.
     */
    private static boolean isAlive(Object entity) {
        try {
            Object alive = callAny(entity, new String[]{"m_6084_", "isAlive"});
            return Boolean.TRUE.equals(alive);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void discard(Object entity) {
        if (entity == null) {
            return;
        }
        try {
            callAny(entity, new String[]{"m_146870_", "discard"});
        } catch (Throwable ignored) {
        }
    }

    private static void setCamera(Object player, Object target) {
        try {
            callAny(player, new String[]{"m_9213_", "setCamera"}, target);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Tries the direct game-mode call first, and only on failure runs the command as the player.
     */
    private static void setSpectator(Object player) {
        if (!setGameMode(player, "SPECTATOR")) {
            runCommand(player, "gamemode spectator @s");
        }
    }

    private static void setSurvival(Object player) {
        if (!setGameMode(player, "SURVIVAL")) {
            runCommand(player, "gamemode survival @s");
        }
    }

    /**
     * Resolves the GameType constant by name. A non-Boolean return is taken as success, and only
     * an explicit false or an exception triggers the command fallback.
     */
    private static boolean setGameMode(Object player, String enumName) {
        try {
            Class<?> gameTypeClass = Class.forName("net.minecraft.world.level.GameType");
            Object gameType = gameTypeClass.getField(enumName).get(null);
            Object ok = callAny(player, new String[]{"m_143403_", "setGameMode"}, gameType);
            return !(ok instanceof Boolean) || (Boolean) ok;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The level may be null here; it is passed to ChunkForceBridge.setForced unchanged.
     */
    private static void forceLoad(Object player, boolean loaded, int x, int z) {
        Object level = level(player);
        ChunkForceBridge.setForced(level, loaded, x, z);
    }

    private static void runCommand(Object player, String command) {
        try {
            Object server = callAny(player, new String[]{"m_20194_", "getServer"});
            Object commands = callAny(server, new String[]{"m_129892_", "getCommands"});
            Object source = callAny(player, new String[]{"m_20203_", "createCommandSourceStack"});
            try {
                // Raises the command source to permission level 4 when possible; otherwise the
                // player's own source runs the command.
                source = callAny(source, new String[]{"m_81324_", "withPermission"}, 4);
            } catch (Throwable ignored) {
            }
            callAny(commands, new String[]{"m_230957_", "performPrefixedCommand"}, source, command);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls ReflectionBridge.currentGrade through getDeclaredMethod and setAccessible, so it works
     * even if that method is not public. Any failure yields Grade.NONE, which the callers treat as
     * below the grade.
     */
    private static Grade grade(Object player) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("currentGrade", Object.class);
            m.setAccessible(true);
            return (Grade) m.invoke(null, player);
        } catch (Throwable ignored) {
            return Grade.NONE;
        }
    }

    /**
     * Checks three sources in order: ReflectionBridge.techniqueId, then the primary and secondary
     * technique fields. The doubles are rounded, so 20.6 counts as 21.
     */
    private static boolean isTechnique(Object player, int technique) {
        try {
            if (ReflectionBridge.techniqueId(player) == technique) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        Object vars = vars(player);
        if (vars == null) {
            return false;
        }
        try {
            if ((int) Math.round(vars.getClass().getField("PlayerCurseTechnique").getDouble(vars)) == technique) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        try {
            return (int) Math.round(vars.getClass().getField("PlayerCurseTechnique2").getDouble(vars)) == technique;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean hasAdv(Object player, String id) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("hasAdvancement", Object.class, String.class);
            m.setAccessible(true);
            return Boolean.TRUE.equals(m.invoke(null, player, id));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void grantAdv(Object player, String id) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("grantAdvancement", Object.class, String.class);
            m.setAccessible(true);
            m.invoke(null, player, id);
        } catch (Throwable ignored) {
        }
    }

    private static void revokeAdv(Object player, String id) {
        try {
            Method m = ReflectionBridge.class.getDeclaredMethod("revokeAdvancement", Object.class, String.class);
            m.setAccessible(true);
            m.invoke(null, player, id);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the path part of the advancement id, or "" if either call fails.
     */
    private static String advancementPath(Object advancement) {
        try {
            Object id = callAny(advancement, new String[]{"m_138327_", "getId"});
            return String.valueOf(callAny(id, new String[]{"m_135815_", "getPath"}));
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Counts only when BodyItem holds the registered finger item, compared by identity; any other
     * item or any failure gives 0.
     */
    private static int fingerCount(Object player) {
        try {
            Object vars = vars(player);
            if (vars == null) {
                return 0;
            }
            Object stack = vars.getClass().getField("BodyItem").get(vars);
            if (stack == null) {
                return 0;
            }
            Object item = callAny(stack, new String[]{"m_41720_", "getItem"});
            Object fingerItem = registryValue(
                    "net.mcreator.jujutsucraft.init.JujutsucraftModItems",
                    "SUKUNA_FINGER");
            if (item != fingerItem) {
                return 0;
            }
            Object count = callAny(stack, new String[]{"m_41613_", "getCount"});
            return count instanceof Number ? ((Number) count).intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static void capFinger(Object player, int max) {
        try {
            Object vars = vars(player);
            if (vars == null) {
                return;
            }
            Object stack = vars.getClass().getField("BodyItem").get(vars);
            if (stack == null) {
                return;
            }
            Object item = callAny(stack, new String[]{"m_41720_", "getItem"});
            Object fingerItem = registryValue(
                    "net.mcreator.jujutsucraft.init.JujutsucraftModItems",
                    "SUKUNA_FINGER");
            if (item != fingerItem) {
                return;
            }
            Object count = callAny(stack, new String[]{"m_41613_", "getCount"});
            int current = count instanceof Number ? ((Number) count).intValue() : 0;
            // Only shrinks the stack: a count of 17 becomes 15 and is synced, while 15 or less is
            // left unsynced.
            if (current > max) {
                callAny(stack, new String[]{"m_41764_", "setCount"}, max);
                syncVars(vars, player);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * The stack reset and the flag reset each fail on their own, and the sync runs even when
     * either fails.
     */
    private static void clearFingerState(Object player) {
        try {
            Object vars = vars(player);
            if (vars == null) {
                return;
            }
            try {
                Object stack = vars.getClass().getField("BodyItem").get(vars);
                if (stack != null) {
                    Object item = callAny(stack, new String[]{"m_41720_", "getItem"});
                    Object fingerItem = registryValue(
                            "net.mcreator.jujutsucraft.init.JujutsucraftModItems",
                            "SUKUNA_FINGER");
                    if (item == fingerItem) {
                        callAny(stack, new String[]{"m_41764_", "setCount"}, 0);
                    }
                }
            } catch (Throwable ignored) {
            }
            try {
                vars.getClass().getField("flag_sukuna").setBoolean(vars, false);
            } catch (Throwable ignored) {
            }
            syncVars(vars, player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * getCapability is passed a null second argument, which compatible accepts for any
     * non-primitive parameter. resolve is expected to yield a java.util.Optional; anything else
     * gives null.
     */
    private static Object vars(Object player) {
        try {
            Class<?> modVars = Class.forName("net.mcreator.jujutsucraft.network.JujutsucraftModVariables");
            Object capability = modVars.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            Object lazyOptional = callAny(player, new String[]{"getCapability"}, capability, null);
            Object optional = callAny(lazyOptional, new String[]{"resolve"});
            if (!(optional instanceof Optional)) {
                return null;
            }
            return ((Optional<?>) optional).orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void syncVars(Object vars, Object player) {
        try {
            callAny(vars, new String[]{"syncPlayerVariables"}, player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The static field holds a registry object whose get() returns the registered value. Unlike
     * most helpers here, it lets exceptions through to the caller.
     */
    private static Object registryValue(String registryClassName, String fieldName) throws Exception {
        Class<?> registryClass = Class.forName(registryClassName);
        Object registryObject = registryClass.getField(fieldName).get(null);
        return callAny(registryObject, new String[]{"get"});
    }

    private static boolean isServerPlayer(Object obj) {
        // Exact class-name match, so a subclass of ServerPlayer is rejected.
        return obj != null && obj.getClass().getName().equals("net.minecraft.server.level.ServerPlayer");
    }

    private static boolean isServerLevel(Object obj) {
        return obj != null && obj.getClass().getName().equals("net.minecraft.server.level.ServerLevel");
    }

    private static Object level(Object entity) {
        try {
            return callAny(entity, new String[]{"m_9236_", "level"});
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static double coord(Object entity, String srg, String mapped) {
        try {
            Object v = callAny(entity, new String[]{srg, mapped});
            return v instanceof Number ? ((Number) v).doubleValue() : 0.0D;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    private static float rotation(Object entity) {
        try {
            Object v = callAny(entity, new String[]{"m_146908_", "getYRot"});
            return v instanceof Number ? ((Number) v).floatValue() : 0.0F;
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * Returns null on failure; the get and put helpers below accept a null tag and treat it as
     * empty or read-only.
     */
    private static Object tag(Object entity) {
        try {
            return callAny(entity, new String[]{"getPersistentData"});
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static UUID uuid(Object entity) {
        try {
            Object value = callAny(entity, new String[]{"m_20148_", "getUUID"});
            // Returns a constant fallback UUID instead of null, so callers can call toString
            // without a null check.
            return value instanceof UUID ? (UUID) value : new UUID(0L, 0L);
        } catch (Throwable ignored) {
            return new UUID(0L, 0L);
        }
    }

    private static boolean getBool(Object tag, String key) {
        if (tag == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(callAny(tag, new String[]{"m_128471_", "getBoolean"}, key));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void putBool(Object tag, String key, boolean value) {
        if (tag == null) {
            return;
        }
        try {
            callAny(tag, new String[]{"m_128379_", "putBoolean"}, key, value);
        } catch (Throwable ignored) {
        }
    }

    private static String getString(Object tag, String key) {
        if (tag == null) {
            return "";
        }
        try {
            return String.valueOf(callAny(tag, new String[]{"m_128461_", "getString"}, key));
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static void putString(Object tag, String key, String value) {
        if (tag == null) {
            return;
        }
        try {
            callAny(tag, new String[]{"m_128359_", "putString"}, key, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Any parse failure, including null or "", returns the fallback.
     */
    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    // 名前候補を順にクラス階層から探し、引数が適合する最初のメソッドを呼び出す
    private static Object callAny(Object target, String[] names, Object... args) throws Exception {
        // Candidate names are tried in the given order. For each name, declared methods (private
        // ones too) are searched from the runtime class up through its superclasses.
        if (target == null) {
            throw new NullPointerException("target");
        }
        Class<?> cls = target.getClass();
        Throwable last = null;
        for (String name : names) {
            Class<?> c = cls;
            while (c != null) {
                for (Method m : c.getDeclaredMethods()) {
                    if (!m.getName().equals(name) || m.getParameterCount() != args.length) {
                        continue;
                    }
                    if (!compatible(m.getParameterTypes(), args)) {
                        continue;
                    }
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (InvocationTargetException ex) {
                        // A method that throws doesn't end the search; its cause is kept, and the
                        // loop goes on to the next candidate.
                        last = ex.getCause() != null ? ex.getCause() : ex;
                    } catch (Throwable ex) {
                        last = ex;
                    }
                }
                c = c.getSuperclass();
            }
        }
        // Reached when no candidate returned normally. The last failure, if any, is attached as
        // the cause.
        NoSuchMethodException ex = new NoSuchMethodException(Arrays.toString(names));
        if (last != null) {
            ex.initCause(last);
        }
        throw ex;
    }

    /**
     * A null argument fits any reference parameter but no primitive one. Primitives are boxed
     * before the check, so an Integer 4 fits an int parameter, but not a long one, because Long is
     * not assignable from Integer.
     */
    private static boolean compatible(Class<?>[] params, Object[] args) {
        for (int i = 0; i < params.length; i++) {
            Object value = args[i];
            Class<?> param = params[i];
            if (value == null) {
                if (param.isPrimitive()) {
                    return false;
                }
                continue;
            }
            Class<?> actual = value.getClass();
            if (param.isPrimitive()) {
                param = boxed(param);
            }
            if (!param.isAssignableFrom(actual)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the eight primitive types to their wrappers. Any other type, void included, comes back
     * unchanged.
     */
    private static Class<?> boxed(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    /**
     * 九相図の条件（準1級以上かつ必要な進捗すべて）を満たしていなければ、
     * メッセージを送ってブロックする。ServerPlayer以外は許可。
     */
    public static boolean blockDeathPainting(Object player) {
        // Sends the message only when the check blocks, then returns the same result.
        boolean blocked = deathPaintingBlocked(player);
        if (blocked) {
            LocalizedMessageBridge.send(player, "九相図の摂取条件を満たしていません");
        }
        return blocked;
    }
}
