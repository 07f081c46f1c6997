// Stand-in for Minecraft's EntityArgument: a single player given by name, @s or @p, resolved when run.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only @s, @p and a plain name parse in this stub, whereas the real argument also takes
        // @a, @e, @r, bracketed selector options and UUIDs, and parses to an entity selector
        // rather than a string.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (kind.equals("s") || kind.equals("p")) return "@" + kind;
            reader.setCursor(start);
            throw new CommandSyntaxException("Unknown selector type '@" + kind + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return name;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, String.class);
        CommandSourceStack src = context.getSource();
        if (target.equals("@s")) {
            if (src.m_81373_() instanceof ServerPlayer self) return self;
        } else if (src.m_81377_() != null) {
            ServerPlayer found = null;
            double best = Double.MAX_VALUE;
            Vec3 pos = src.m_81371_();
            for (ServerPlayer p : src.m_81377_().m_6846_().m_11314_()) {
                if (target.equals("@p")) {
                    double d = p.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                    if (d < best) { best = d; found = p; }
                } else if (p.m_36316_().getName().equalsIgnoreCase(target)) {
                    return p;
                }
            }
            if (found != null) return found;
        }
        throw new CommandSyntaxException("No player was found");
    }
}
