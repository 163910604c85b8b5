/*
 * Replaces selected entries in the map held by the static RULES field of CharacterRules, reaching
 * that map through reflection and mutating it in place. apply() fetches the live map once and
 * passes it to set for each listed id, together with a fixed name, seven ability flags and a
 * maximum grade. set only swaps in a new Rule where the id already maps to a non-null value, so
 * the map never gains keys. Any code that reads RULES after apply returns sees the replaced
 * values, and an entry changed again later is only reset by a further call to apply.
 */
package jp.solvenex;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Exposes only static behaviour, so the class carries no state of its own and every effect lands
 * in the CharacterRules map.
 */
public final class CanonSimpleDomainFix {
    /**
     * The private constructor blocks instantiation, so apply is reached only through the class
     * name.
     */
    private CanonSimpleDomainFix() {
    }

    /**
     * Every argument is a constant, so repeated calls leave the map in the same state, and a
     * second call restores any listed entry that other code changed in between. Reading a static
     * field through Field.get initializes CharacterRules if that has not happened yet, so apply
     * may run before any other code touches that class. For example, id 1 passes
     * true,true,true,false,true,true,true, which allows every ability except falling blossom,
     * while id 3 passes all false with SEMI_GRADE_1, so it denies all seven and caps the grade
     * there.
     */
    public static void apply() {
        // Everything runs inside one try that catches Throwable, so a failure stops the remaining
        // updates without telling the caller. Entries written before the failing call keep their
        // new values, and the ones after it keep their old values. If the field is missing or
        // unreadable, or the map refuses put, apply returns normally with the map partly updated
        // or untouched.
        try {
            // getDeclaredField looks only at fields declared directly on CharacterRules, not
            // inherited ones. If no field has this exact name, it throws NoSuchFieldException,
            // which the catch swallows, so nothing is changed.
            Field field = CharacterRules.class.getDeclaredField("RULES");
            // Turning off the access check lets the read succeed whatever modifier the field has.
            // If the runtime still refuses, for example under module rules, the exception lands in
            // the same catch and nothing is changed.
            field.setAccessible(true);
            // The generic cast is not checked at run time, so a map with other key or value types
            // would pass here. It would only fail later, when set reads or writes an entry.
            // Because set boxes each id to Integer, a map keyed by another type would find no
            // matches and stay unchanged. Passing null to get works only because RULES is static,
            // since there is no instance to read from.
            @SuppressWarnings("unchecked")
            Map<Integer, CharacterRules.Rule> rules = (Map<Integer, CharacterRules.Rule>) field.get(null);

            set(rules, -99, "\u975e\u8853\u5e2b", false, false, false, false, false, false, false, Grade.NONE);
            set(rules, -1, "\u79aa\u9662\u771f\u5e0c", false, false, false, false, false, false, false, Grade.GRADE_4);

            set(rules, 1, "\u4e21\u9762\u5bbf\u513a", true, true, true, false, true, true, true, Grade.SPECIAL);
            set(rules, 2, "\u4e94\u6761\u609f", true, true, true, true, false, false, true, Grade.SPECIAL);
            set(rules, 3, "\u72d7\u5dfb\u68d8", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 4, "\u6f0f\u745a", false, true, false, false, true, false, false, Grade.SPECIAL);
            set(rules, 5, "\u4e59\u9aa8\u6182\u592a", true, true, false, false, false, false, true, Grade.SPECIAL);
            set(rules, 6, "\u4f0f\u9ed2\u6075", false, true, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 7, "\u9e7f\u7d2b\u96f2\u4e00", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 8, "\u9640\u826e", false, true, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 9, "\u4e5d\u5341\u4e5d\u7531\u57fa", true, true, true, false, false, false, false, Grade.SPECIAL);
            set(rules, 10, "\u8139\u76f8", true, false, true, false, false, false, false, Grade.GRADE_1);
            set(rules, 11, "\u51a5\u51a5", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 12, "\u77f3\u6d41\u9f8d", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 13, "\u4e03\u6d77\u5efa\u4eba", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 14, "\u82b1\u5fa1", false, true, false, false, true, false, false, Grade.SPECIAL);
            set(rules, 15, "\u771f\u4eba", false, true, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 16, "\u9b54\u865a\u7f85", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 17, "\u9ad9\u7fbd\u53f2\u5f66", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 18, "\u590f\u6cb9\u5091", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 19, "\u79aa\u9662\u76f4\u54c9", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 20, "\u6771\u5802\u8475", false, false, true, false, false, false, false, Grade.GRADE_1);
            set(rules, 21, "\u864e\u6756\u60a0\u4ec1", true, true, true, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 22, "\u79aa\u9662\u751a\u58f1", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 23, "\u9ed2\u6c90\u6b7b", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 24, "\u88cf\u6885", true, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 25, "\u75b1\u7621\u5a46", false, true, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 26, "\u79aa\u9662\u6247", false, false, false, true, false, false, false, Grade.GRADE_1);
            set(rules, 27, "\u65e5\u8eca\u5bdb\u898b", true, true, false, false, true, false, false, Grade.GRADE_1);
            set(rules, 28, "\u5929\u4f7f", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 29, "\u79e4\u91d1\u6b21", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 30, "\u30df\u30b2\u30eb", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 31, "\u65e5\u4e0b\u90e8\u7be4\u4e5f", false, false, true, false, false, false, false, Grade.GRADE_1);
            set(rules, 32, "\u9577\u5bff\u90ce", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 33, "\u591c\u86fe\u6b63\u9053", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 34, "\u91d8\u5d0e\u91ce\u8594\u8587", false, false, false, false, false, false, false, Grade.GRADE_3);
            set(rules, 35, "\u5409\u91ce\u9806\u5e73", false, false, false, false, false, false, false, Grade.GRADE_4);
            set(rules, 36, "\u897f\u5bae\u6843", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 37, "\u30c9\u30eb\u30a5\u30f4\u30fb\u30e9\u30af\u30c0\u30ef\u30e9", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 38, "\u70cf\u9dfa\u4ea8\u5b50", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 39, "\u4e07", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 40, "\u732a\u91ce\u7422\u771f", false, false, true, false, false, false, false, Grade.GRADE_2);
            set(rules, 41, "\u864e\u6756\u9999\u7e54", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 42, "\u683c\u95d8", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 43, "\u6727\u7d76", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 44, "\u30ec\u30b8\u30a3\u30fb\u30b9\u30bf\u30fc", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 45, "\u9ec4\u6ae8\u6298", true, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 46, "\u79aa\u9662\u862d\u592a", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 47, "\u862d\u592a\u30fb\u7d50\u6676", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 48, "Velocity (JJRB)", false, false, false, false, false, false, false, Grade.GRADE_1);

            set(rules, 601, "\u8853\u5f0f\u306a\u3057 (JJCV)", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 602, "\u76f2\u76ee", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 603, "\u5316\u8eab\u7389\u85fb\u524d", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 604, "\u68ee", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 605, "\u87f2", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 606, "\u30be\u3093\u3070", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 607, "\u6b53\u559c\u5929", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 608, "\u53e3\u88c2\u3051\u5973", false, false, true, false, false, false, false, Grade.GRADE_1);
            set(rules, 609, "\u30d0\u30a4\u30a8\u30eb", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 610, "\u7d19\u888b\u8853\u5e2b", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 611, "\u6182\u6182", false, false, true, false, false, false, false, Grade.GRADE_2);
            set(rules, 612, "\u58ca\u76f8\u30fb\u8840\u5857", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 613, "\u571f\u7adc\u53e9\u304d", false, true, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 614, "\u3055\u3089\u3057\u9996", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 615, "\u697d\u5dcc\u5bfa\u5609\u4f38", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 616, "\u5eb5\u6b4c\u59eb", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 617, "\u9ec4\u6ae8\u6298 (JJCV)", true, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 618, "\u6676\u9271\u77f3", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 619, "\u4e59\u9aa8\u771f\u5263", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 620, "\u7d50\u6728\u6d77\u6597", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 621, "\u7adc\u80c6\u30b5\u30ad", false, false, false, false, false, false, false, Grade.GRADE_3);
            set(rules, 622, "\u7518\u4e95\u51db", false, false, false, false, false, false, false, Grade.GRADE_3);
            set(rules, 623, "\u93a7\u6b66\u8005", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 624, "\u60aa\u8def\u738b\u5927\u5dbd", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 625, "\u82b1\u5b50\u3055\u3093", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 626, "\u9f20", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 627, "\u843d\u66f8\u304d", false, false, false, false, false, false, false, Grade.SEMI_GRADE_1);
            set(rules, 628, "\u67b7\u5834\u7f8e\u3005\u5b50", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 629, "\u67b7\u5834\u83dc\u3005\u5b50", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 630, "\u30c0\u30d6\u30e9\u30fb\u30ab\u30e9\u30d0", true, true, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 631, "\u571f\u8718\u86db", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 632, "\u61d0\u53e4", false, false, false, false, false, false, false, Grade.SPECIAL);
            set(rules, 633, "\u30ab\u30b2\u30ed\u30a6", false, false, false, false, false, false, false, Grade.GRADE_1);
            set(rules, 634, "\u91cd\u9762\u6625\u592a", false, false, false, false, false, false, false, Grade.GRADE_2);
            set(rules, 635, "\u65ac\u308a\u88c2\u304d", false, false, false, false, false, false, false, Grade.GRADE_1);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Flag order must match the Rule constructor exactly: RCT, domain, simple domain, falling
     * blossom, domain amplification, open-barrier domain, anti-open-barrier domain, then the
     * maximum grade. Id 2 passes true,true,true,true,false,false,true, so it allows RCT, domain,
     * simple domain and falling blossom, denies amplification and the open-barrier domain, and
     * allows the anti-open-barrier domain.
     */
    private static void set(Map<Integer, CharacterRules.Rule> rules,
                            int id,
                            String name,
                            boolean rct,
                            boolean domain,
                            boolean simple,
                            boolean fallingBlossom,
                            boolean domainAmplification,
                            boolean openBarrierDomain,
                            boolean antiOpenBarrierDomain,
                            Grade maxGrade) {
        // Only ids already present are overwritten, so this never adds new entries. An id absent
        // from the map, or mapped to null, is skipped. An id listed in apply() but missing from
        // RULES therefore stays missing.
        if (rules.get(id) == null) {
            return;
        }
        // The whole Rule is replaced rather than edited, so every field, including the name,
        // takes the values passed here. Because the same map object is mutated, code that already
        // holds a reference to RULES sees the change.
        rules.put(id, new CharacterRules.Rule(name, rct, domain, simple,
                fallingBlossom, domainAmplification, openBarrierDomain, antiOpenBarrierDomain,
                maxGrade));
    }
}
