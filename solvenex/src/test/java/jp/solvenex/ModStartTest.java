/*
 * Checks mod start-up and the shared tables. It covers the registered strongest item, the
 * character rules after V3CompatPolicyBridge.ensureRules, and the ordering and parsing of Grade.
 * It also checks that every translation key quoted in the main sources exists in both language
 * files.
 */
package jp.solvenex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 1, the rule table the jobs rest on, grades, and the resources. */
class ModStartTest {
    @Test
    void modStartRegistersTheItemAndReadiesThePatchedTable() {
        Host.start();
        assertInstanceOf(StrongestItem.class, StrongestItemRegistry.SHIJOU_SAIKYOU.get());
        assertSame(StrongestItemRegistry.SHIJOU_SAIKYOU.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("solvenex:shijou_saikyou")));

        // The expectations below hold once ensureRules has run, and snapshot returns the table as
        // a map keyed by number.
        V3CompatPolicyBridge.ensureRules();
        Map<Integer, CharacterRules.Rule> rules = CharacterRules.snapshot();
        assertTrue(rules.get(43).domain());
        assertTrue(rules.containsKey(1000) && rules.containsKey(1001));
        assertTrue(rules.get(2).openBarrierDomain() && rules.get(5).openBarrierDomain());
        assertEquals(Grade.SPECIAL, rules.get(19).maxGrade());
        assertEquals(Grade.SEMI_GRADE_1, rules.get(21).maxGrade());
    }

    @Test
    void unknownTechniquesGetAnEmptyRuleAndEachFlagGatesOneAbility() {
        // A number with no rule yields a placeholder named after the number that allows no
        // ability, not even null.
        CharacterRules.Rule unknown = CharacterRules.ruleFor(700);
        assertEquals("Unknown 700", unknown.name());
        for (Ability ability : Ability.values()) {
            assertFalse(unknown.allows(ability));
        }
        assertFalse(unknown.allows(null));
        CharacterRules.Rule gojo = CharacterRules.ruleFor(2);
        assertTrue(gojo.allows(Ability.FALLING_BLOSSOM_EMOTION) && !gojo.allows(Ability.DOMAIN_AMPLIFICATION));
        assertTrue(gojo.allows(Ability.SPECIAL_GRADE) && !CharacterRules.ruleFor(3).allows(Ability.SPECIAL_GRADE));
    }

    @Test
    void gradesAreOrderedAndParsedByConstantName() {
        // allows tests whether a grade meets a requirement: grade 1 meets semi grade 1 but not
        // special, NONE meets NONE, and a null requirement is not met.
        assertTrue(Grade.GRADE_1.allows(Grade.SEMI_GRADE_1));
        assertFalse(Grade.GRADE_1.allows(Grade.SPECIAL));
        assertFalse(Grade.SPECIAL.allows(null));
        assertTrue(Grade.NONE.allows(Grade.NONE));
        // parse trims and ignores case before matching a constant name. Text that is not a name,
        // and blank text, return the fallback, so a null input with a null fallback gives null.
        assertEquals(Grade.SEMI_GRADE_2, Grade.parse(" semi_grade_2 ", Grade.NONE));
        assertEquals(Grade.GRADE_4, Grade.parse("4級", Grade.GRADE_4));
        assertEquals(Grade.NONE, Grade.parse("  ", Grade.NONE));
        assertNull(Grade.parse(null, null));
    }

    @Test
    void everyTranslationKeyTheCodeUsesIsInBothLangFiles() throws IOException {
        TreeSet<String> keys = new TreeSet<>();
        // Only quoted literals that start with message.solvenex. or item.solvenex. are collected;
        // keys built at run time are not seen.
        Pattern key = Pattern.compile("\"((?:message|item)\\.solvenex\\.[a-z0-9_.]+)\"");
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(p -> p.toString().endsWith(".java")).toList()) {
                Matcher m = key.matcher(Files.readString(source));
                while (m.find()) {
                    keys.add(m.group(1));
                }
            }
        }
        // The item name key is added so it is checked even without a literal, and the size check
        // fails a scan that finds almost nothing.
        keys.add("item.solvenex.shijou_saikyou");
        assertTrue(keys.size() > 10);
        for (String lang : new String[]{"en_us", "ja_jp"}) {
            try (InputStream in = getClass().getResourceAsStream("/assets/solvenex/lang/" + lang + ".json")) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String k : keys) {
                    // This is a plain substring test for the quoted key followed by a colon; the
                    // JSON is not parsed.
                    assertTrue(json.contains("\"" + k + "\":"), lang + " lacks " + k);
                }
            }
        }
    }
}
