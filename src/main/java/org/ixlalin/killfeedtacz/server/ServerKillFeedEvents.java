/*
 * On each living death whose victim is a ServerPlayer, finds a killing ServerPlayer and a weapon
 * stack from the damage source, then sends a KillFeedPacket to every client through
 * NetworkHandler.CHANNEL if the stack's item namespace is in TACZ_NAMESPACES. The killer is the
 * source's m_7639_ entity, or else the owner of a Projectile direct entity. The weapon is sought
 * on the direct entity, then on the source entity, through reflective getter calls, and otherwise
 * comes from the killer's m_21205_ stack. Headshot and wallbang flags come from substring tests on
 * one lowercased damage id, and each player's team is reduced to a TeamData record.
 */
package org.ixlalin.killfeedtacz.server;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.ixlalin.killfeedtacz.network.NetworkHandler;
import org.ixlalin.killfeedtacz.network.packet.KillFeedPacket;

public class ServerKillFeedEvents {
    /**
     * isTaczWeapon lowercases the namespace before the lookup, so entries must stay lowercase;
     * stacks from any other namespace produce no feed entry.
     */
    private static final Set<String> TACZ_NAMESPACES = Set.of(
            "tacz",
            "timelessandclassics",
            "timeless_and_classics_zero"
    );

    /**
     * Instance method, so it only fires if an instance of this class is registered on the Forge
     * event bus.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        DamageSource source = event.getSource();
        ServerPlayer killer = extractKiller(source);
        // Deaths with no player killer, and self-kills, are dropped here.
        if (killer == null || killer == victim) {
            return;
        }

        ItemStack weapon = extractWeapon(source, killer);
        // The m_41619_ check runs first, so the namespace lookup only sees stacks that pass it.
        if (weapon.m_41619_() || !isTaczWeapon(weapon)) {
            return;
        }

        boolean headshot = isHeadshot(source);
        boolean wallbang = isWallbang(source);

        TeamData killerTeam = resolveTeam(killer);
        TeamData victimTeam = resolveTeam(victim);

        // Argument order must match KillFeedPacket's constructor: the killer's team fields come
        // before the killer's name, and the victim's team fields come after the victim's name.
        KillFeedPacket packet = new KillFeedPacket(
                killer.m_20148_(),
                killerTeam.label,
                killerTeam.hasTeam,
                killerTeam.color,
                killer.m_36316_().getName(),
                weapon,
                headshot,
                wallbang,
                victim.m_36316_().getName(),
                victimTeam.label,
                victimTeam.hasTeam,
                victimTeam.color
        );

        // PacketDistributor.ALL reaches every connected client, not only the killer and the
        // victim.
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), packet);
    }

    /**
     * Checking the owner of a Projectile direct entity lets a shot still be credited to the player
     * who fired it.
     */
    private static ServerPlayer extractKiller(DamageSource source) {
        Entity entity = source.m_7639_();
        if (entity instanceof ServerPlayer player) {
            return player;
        }

        Entity direct = source.m_7640_();
        if (direct instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer owner) {
            return owner;
        }

        return null;
    }

    /**
     * The direct entity is tried first, so a stack found on it wins over one found on the source
     * entity. The killer's m_21205_ stack is only used when neither entity yields a stack that
     * passes the m_41619_ check.
     */
    private static ItemStack extractWeapon(DamageSource source, ServerPlayer killer) {
        Entity direct = source.m_7640_();
        ItemStack fromDirect = tryExtractWeaponFromEntity(direct);
        if (!fromDirect.m_41619_()) {
            return fromDirect;
        }

        Entity sourceEntity = source.m_7639_();
        ItemStack fromSource = tryExtractWeaponFromEntity(sourceEntity);
        if (!fromSource.m_41619_()) {
            return fromSource;
        }

        return killer.m_21205_().m_41777_();
    }

    /**
     * Names are tried in order and the first stack passing the m_41619_ check wins, so "getWeapon"
     * takes priority over "getItem".
     */
    private static ItemStack tryExtractWeaponFromEntity(Entity entity) {
        if (entity == null) {
            return ItemStack.f_41583_;
        }

        String[] methodNames = new String[]{"getWeapon", "getWeaponStack", "getGunItem", "getGunStack", "getItem"};
        for (String methodName : methodNames) {
            ItemStack stack = invokeStackMethod(entity, methodName);
            if (!stack.m_41619_()) {
                return stack;
            }
        }

        return ItemStack.f_41583_;
    }

    /**
     * getMethod only finds public no-argument methods, including inherited ones. A missing method,
     * an access failure, or an exception thrown inside the method (wrapped as
     * InvocationTargetException, a ReflectiveOperationException) all end in f_41583_, as does a
     * null or non-ItemStack result.
     */
    private static ItemStack invokeStackMethod(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            if (value instanceof ItemStack stack) {
                return stack.m_41777_();
            }
        } catch (ReflectiveOperationException ignored) {
            // Try the next candidate method.
        }
        return ItemStack.f_41583_;
    }

    private static boolean isTaczWeapon(ItemStack stack) {
        String namespace = stack.m_41720_().m_204114_().m_205785_().m_135782_().m_135827_();
        // Locale.ROOT keeps the lowercasing independent of the server's default locale, so a value
        // such as "TACZ" still matches "tacz".
        return TACZ_NAMESPACES.contains(namespace.toLowerCase(Locale.ROOT));
    }

    private static boolean isHeadshot(DamageSource source) {
        String lower = getDamageId(source);
        // Example: type id "bullet" and source id "headshot" combine to "bullet.headshot", which
        // matches the first test.
        return lower.contains("headshot") || lower.contains("head_shot") || lower.contains("hs");
    }

    private static boolean isWallbang(DamageSource source) {
        String lower = getDamageId(source);
        // "penetrat" is a prefix, so it matches both "penetrate" and "penetration".
        return lower.contains("wallbang")
                || lower.contains("wall_bang")
                || lower.contains("penetrat")
                || lower.contains("throughwall")
                || lower.contains("through_wall");
    }

    private static String getDamageId(DamageSource source) {
        String typeMsgId = source.m_269415_().f_268677_();
        String sourceMsgId = source.m_19385_();
        // A null id becomes an empty string instead of the text "null", so a null source id with
        // type id "bullet" gives "bullet.". The lowercasing makes the tests in isHeadshot and
        // isWallbang case-insensitive.
        return ((typeMsgId == null ? "" : typeMsgId) + "." + (sourceMsgId == null ? "" : sourceMsgId)).toLowerCase(Locale.ROOT);
    }

    /**
     * With no team, a name that is blank after trimming, or a name equal to "default" ignoring
     * case, the result is ("", false, 0xFFFFFF).
     */
    private static TeamData resolveTeam(ServerPlayer player) {
        Team team = player.m_5647_();
        if (team == null) {
            return new TeamData("", false, 0xFFFFFF);
        }

        String raw = team.m_5758_() == null ? "" : team.m_5758_().trim();
        if (raw.isBlank() || "default".equalsIgnoreCase(raw)) {
            return new TeamData("", false, 0xFFFFFF);
        }

        ChatFormatting format = team.m_7414_();
        // -1 marks "no colour found" so the check below can replace it. A format with a null
        // colour value, or RESET, ends as 0xFFFFFF.
        int color = -1;
        if (format != null) {
            Integer colorObj = format.m_126665_();
            if (colorObj != null) {
                color = colorObj;
            }
        }
        if (color == -1 || format == null || format == ChatFormatting.RESET) {
            color = 0xFFFFFF;
        }

        return new TeamData(raw, true, color);
    }

    /**
     * hasTeam is false only together with an empty label and colour 0xFFFFFF.
     */
    private record TeamData(String label, boolean hasTeam, int color) {
    }
}
