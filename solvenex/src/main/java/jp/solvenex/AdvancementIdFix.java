/*
 * Puts bare ids into the jujutsucraft namespace and maps null or empty ids to a fixed placeholder.
 */
package jp.solvenex;

public final class AdvancementIdFix {
    private AdvancementIdFix() {}

    public static String normalize(String id) {
        if (id == null || id.isEmpty()) {
            return "jujutsucraft:missing";
        }
        // Any colon anywhere counts as a namespace, so "foo" becomes "jujutsucraft:foo" while
        // "a:b" is returned unchanged.
        return id.indexOf(':') >= 0 ? id : "jujutsucraft:" + id;
    }
}
