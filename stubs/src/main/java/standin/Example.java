// Part of the stand-in host, not of Minecraft or Forge: it does the loader's and the game's part around the mod.
package standin;

import java.util.Arrays;
import java.util.StringJoiner;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The start: java -javaagent:stubs.jar=solvenex.mixins.json standin.Example TECHNIQUE TICKS [ADVANCEMENT...].
 * One player joins with that technique and those advancements, the level ticks, and what the
 * player ends with is printed.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: Example TECHNIQUE TICKS [ADVANCEMENT...]");
            System.exit(2);
        }
        ServerPlayer player = Host.join(Double.parseDouble(args[0]), Arrays.copyOfRange(args, 2, args.length));
        int ticks = Integer.parseInt(args[1]);
        for (int i = 0; i < ticks; i++) {
            player.m_9236_().tick();
        }
        StringJoiner held = new StringJoiner(" ");
        for (var advancement : player.m_20194_().m_129889_().m_136028_()) {
            if (player.m_8960_().m_135996_(advancement).m_8193_()) {
                held.add(advancement.m_138327_().toString());
            }
        }
        StringJoiner effects = new StringJoiner(" ");
        player.m_21221_().keySet().forEach(effect -> effects.add(String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect))));
        StringJoiner messages = new StringJoiner(" | ");
        player.messages.forEach(message -> messages.add(message.getString()));
        System.out.println("technique:    " + Host.variables(player).PlayerCurseTechnique);
        System.out.println("ticks:        " + ticks);
        System.out.println("advancements: " + held);
        System.out.println("effects:      " + effects);
        System.out.println("game mode:    " + player.f_8941_.m_9290_());
        System.out.println("messages:     " + messages);
    }
}
