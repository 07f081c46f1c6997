/*
 * Builds one Brigadier command tree rooted at the literal "cs" and registers it when Forge fires
 * the command-registration event. Every subcommand sits under that root, so they all share the
 * root's requires predicate. Each leaf parses its arguments and passes them straight to static
 * methods on RoundManager, ShopCatalog or HubHologramManager; this class keeps no state of its
 * own. Shop leaves that change the catalog call RoundManager.persistConfig right after the change.
 * Hand-based leaves read an ItemStack from the executing ServerPlayer and skip the work for any
 * other source.
 */
package org.ixlalin.killfeedtacz.cs;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.ixlalin.killfeedtacz.cs.manager.HubHologramManager;
import org.ixlalin.killfeedtacz.cs.manager.RoundManager;
import org.ixlalin.killfeedtacz.cs.shop.ShopCatalog;
import org.ixlalin.killfeedtacz.cs.shop.ShopCategory;
import org.ixlalin.killfeedtacz.cs.shop.ShopItemDef;

@Mod.EventBusSubscriber(modid = "killfeedtacz")
public final class CsAdminCommands {
    /**
     * No instances are needed, because every member is static.
     */
    private CsAdminCommands() {}

    /**
     * Builds the whole tree in a single chained expression and hands it to the event's dispatcher
     * only at the end, so a builder error means nothing is registered.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
            // Brigadier does not offer a child node when its parent's requirement fails, so this
            // one predicate on the root gates every branch below, including holo and bomb.
            LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("cs")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("hub")
                    .then(Commands.m_82127_("on").executes(ctx -> { RoundManager.setHubEnabled(true); return 1; }))
                    .then(Commands.m_82127_("off").executes(ctx -> { RoundManager.setHubEnabled(false); return 1; })))
                .then(Commands.m_82127_("start").executes(ctx -> { RoundManager.forceStartRound(); return 1; }))
                .then(Commands.m_82127_("save").executes(ctx -> { RoundManager.persistConfig(); return 1; }))
                .then(Commands.m_82127_("setspawn")
                    .then(Commands.m_82129_("type", StringArgumentType.word())
                        .executes(ctx -> {
                            // Only a ServerPlayer can supply the spawn position. Any other source
                            // entity, or none, makes the leaf do nothing, yet it still returns 1.
                            Entity e = ctx.getSource().m_81373_();
                            if (e instanceof ServerPlayer sp) RoundManager.setSpawnFromPlayer(StringArgumentType.getString(ctx, "type"), sp);
                            return 1;
                        })))
                .then(Commands.m_82127_("team")
                    .then(Commands.m_82127_("join")
                        .then(Commands.m_82129_("side", StringArgumentType.word())
                            .executes(ctx -> {
                                Entity e = ctx.getSource().m_81373_();
                                // join applies to the caller, while set below applies to a chosen
                                // player. Both pass the raw side word, and handleTeamSelect
                                // decides what that word means.
                                if (e instanceof ServerPlayer sp) RoundManager.handleTeamSelect(sp, StringArgumentType.getString(ctx, "side"));
                                return 1;
                            })))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                            .then(Commands.m_82129_("side", StringArgumentType.word())
                                .executes(ctx -> {
                                    // The target comes from the player argument rather than from
                                    // the source, so this branch needs no instanceof check and
                                    // works from a non-player source too.
                                    RoundManager.handleTeamSelect(EntityArgument.m_91474_(ctx, "player"), StringArgumentType.getString(ctx, "side"));
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("auto").executes(ctx -> { RoundManager.rebalanceTeamsNow(); return 1; })))
                .then(Commands.m_82127_("stop").executes(ctx -> { RoundManager.stopMatch(); return 1; }))
                .then(Commands.m_82127_("reset").executes(ctx -> { RoundManager.resetMatch(); return 1; }))
                .then(Commands.m_82127_("score")
                    .then(Commands.m_82129_("side", StringArgumentType.word())
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                            .executes(ctx -> { RoundManager.setScore(StringArgumentType.getString(ctx, "side"), IntegerArgumentType.getInteger(ctx, "value")); return 1; })))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("side", StringArgumentType.word())
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> { RoundManager.setScore(StringArgumentType.getString(ctx, "side"), IntegerArgumentType.getInteger(ctx, "value")); return 1; }))))
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("side", StringArgumentType.word())
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> { RoundManager.addScore(StringArgumentType.getString(ctx, "side"), IntegerArgumentType.getInteger(ctx, "value")); return 1; }))))
                )
                .then(Commands.m_82127_("config")
                    .then(Commands.m_82129_("key", StringArgumentType.word())
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer())
                            .executes(ctx -> { RoundManager.setConfig(StringArgumentType.getString(ctx, "key"), IntegerArgumentType.getInteger(ctx, "value")); return 1; }))))
                .then(Commands.m_82127_("scope")
                    .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // status only reads the flag, and the message states what each setting
                            // means for aiming down sights.
                            boolean enabled = RoundManager.isScopeRestrictionEnabled();
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scope restriction: " + (enabled ? "ON (only AUG + sniper ADS)" : "OFF (ADS allowed for all)")), false);
                            return 1;
                        }))
                    .then(Commands.m_82127_("deny")
                        .executes(ctx -> {
                            // deny and on are two names for the same action, and allow and off are
                            // likewise one action under two names. Each sets the flag and echoes a
                            // confirmation.
                            RoundManager.setScopeRestrictionEnabled(true);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scope restriction enabled."), false);
                            return 1;
                        }))
                    .then(Commands.m_82127_("allow")
                        .executes(ctx -> {
                            RoundManager.setScopeRestrictionEnabled(false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scope restriction disabled."), false);
                            return 1;
                        }))
                    .then(Commands.m_82127_("on")
                        .executes(ctx -> {
                            RoundManager.setScopeRestrictionEnabled(true);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scope restriction enabled."), false);
                            return 1;
                        }))
                    .then(Commands.m_82127_("off")
                        .executes(ctx -> {
                            RoundManager.setScopeRestrictionEnabled(false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("Scope restriction disabled."), false);
                            return 1;
                        }))
                )
                .then(Commands.m_82127_("shop")
                    .then(Commands.m_82127_("help")
                        .executes(ctx -> {
                            // The usage lines are fixed strings. fromhand and sethand are listed
                            // with the category before the price, matching their argument order.
                            // addhand, which takes the price first, is not listed.
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop list"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop fromhand <id> <LIGHT|HEAVY|GRENADES|ARMOR> <price>"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop sethand <id> <LIGHT|HEAVY|GRENADES|ARMOR> <price>"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop price <id> <value>"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop remove <id>"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop removecat <LIGHT|HEAVY|GRENADES|ARMOR>"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop clear"), false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("/cs shop resetdefaults"), false);
                            return 1;
                        }))
                    .then(Commands.m_82127_("list")
                        .executes(ctx -> {
                            // Each catalog entry becomes one line, id | category | $price | item
                            // id | on/off, so disabled entries still appear, marked off. The
                            // for-each variable is a new variable on each pass, so each message
                            // supplier captures its own entry.
                            for (ShopItemDef def : ShopCatalog.all()) {
                                ctx.getSource().m_288197_(() -> Component.m_237113_(def.id() + " | " + def.category().name() + " | $" + def.price() + " | " + def.itemId() + " | " + (def.enabled() ? "on" : "off")), false);
                            }
                            return 1;
                        }))
                    .then(Commands.m_82127_("clear")
                        .executes(ctx -> {
                            // Clears the catalog and then persists it, so the emptied catalog is
                            // what gets written. resetdefaults below uses the same
                            // change-then-save order.
                            ShopCatalog.clear();
                            RoundManager.persistConfig();
                            return 1;
                        }))
                    .then(Commands.m_82127_("removecat")
                        .then(Commands.m_82129_("cat", StringArgumentType.word())
                            .executes(ctx -> {
                                // The IllegalArgumentException caught here is the one valueOf
                                // throws when the upper-cased word names no ShopCategory constant;
                                // for example, "pistols" lands in the catch and nothing is removed
                                // or saved.
                                try {
                                    // Upper-casing lets "light" match LIGHT.
                                    ShopCategory cat = ShopCategory.valueOf(StringArgumentType.getString(ctx, "cat").toUpperCase());
                                    int removed = ShopCatalog.removeByCategory(cat);
                                    RoundManager.persistConfig();
                                    // The message reports the count that removeByCategory
                                    // returned; removed is never reassigned, so the supplier
                                    // lambda can capture it.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Removed " + removed + " items from " + cat.name()), false);
                                } catch (IllegalArgumentException ex) {
                                    ctx.getSource().m_81352_(Component.m_237113_("Unknown category"));
                                }
                                // Returns 1 on both paths, including the unknown-category path.
                                return 1;
                            })))
                    .then(Commands.m_82127_("resetdefaults")
                        .executes(ctx -> {
                            ShopCatalog.resetToDefaults();
                            RoundManager.persistConfig();
                            return 1;
                        }))
                    .then(Commands.m_82127_("price")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("value", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    // The integer(0) bound makes Brigadier reject a negative price
                                    // before this code runs. What happens for an id with no entry
                                    // is up to setPrice.
                                    ShopCatalog.setPrice(StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "value"));
                                    RoundManager.persistConfig();
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("item")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("itemId", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    // itemId is greedy, so it takes the rest of the input and must
                                    // stay the last argument. The item is updated and saved only
                                    // when the parsed location is non-null.
                                    ResourceLocation rl = ResourceLocation.m_135820_(StringArgumentType.getString(ctx, "itemId"));
                                    if (rl != null) {
                                        ShopCatalog.setItem(StringArgumentType.getString(ctx, "id"), rl);
                                        RoundManager.persistConfig();
                                    }
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("category")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("cat", StringArgumentType.word())
                                .executes(ctx -> {
                                    // There is no catch here. An unknown category word makes
                                    // valueOf throw IllegalArgumentException out of the command,
                                    // and neither setCategory nor persistConfig runs.
                                    ShopCatalog.setCategory(StringArgumentType.getString(ctx, "id"), ShopCategory.valueOf(StringArgumentType.getString(ctx, "cat").toUpperCase()));
                                    RoundManager.persistConfig();
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("on", IntegerArgumentType.integer(0, 1))
                                .executes(ctx -> {
                                    // The argument is bounded to 0..1, so comparing it with 1
                                    // turns it into the enabled flag; for example, 0 gives false.
                                    ShopCatalog.setEnabled(StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "on") == 1);
                                    RoundManager.persistConfig();
                                    return 1;
                                }))))
                    .then(Commands.m_82127_("remove")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            ShopCatalog.remove(StringArgumentType.getString(ctx, "id"));
                            RoundManager.persistConfig();
                            return 1;
                        })))
                    .then(Commands.m_82127_("restore")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .executes(ctx -> {
                            // restore makes the same call as enable with 1: setEnabled(id, true)
                            // followed by a save.
                            ShopCatalog.setEnabled(StringArgumentType.getString(ctx, "id"), true);
                            RoundManager.persistConfig();
                            return 1;
                        })))
                    .then(Commands.m_82127_("addhand")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("price", IntegerArgumentType.integer(0))
                                .then(Commands.m_82129_("cat", StringArgumentType.word())
                                    .executes(ctx -> {
                                        // addhand takes the price before the category, while
                                        // fromhand and sethand take the category first. All three
                                        // end in the same addFromHand call with the held stack.
                                        Entity e = ctx.getSource().m_81373_();
                                        if (e instanceof ServerPlayer sp) {
                                            ItemStack hand = sp.m_21205_();
                                            // The category is parsed only after the player check,
                                            // so a non-player source never reaches valueOf. For a
                                            // player, an unknown word throws out of the command,
                                            // as in category.
                                            ShopCategory cat = ShopCategory.valueOf(StringArgumentType.getString(ctx, "cat").toUpperCase());
                                            ShopCatalog.addFromHand(StringArgumentType.getString(ctx, "id"), cat, IntegerArgumentType.getInteger(ctx, "price"), hand);
                                            RoundManager.persistConfig();
                                        }
                                        return 1;
                                    })))))
                    .then(Commands.m_82127_("fromhand")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("cat", StringArgumentType.word())
                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    Entity e = ctx.getSource().m_81373_();
                                    if (e instanceof ServerPlayer sp) {
                                        // The held stack is passed as it is, and addFromHand
                                        // decides how to treat an empty hand.
                                        ItemStack hand = sp.m_21205_();
                                        ShopCategory cat = ShopCategory.valueOf(StringArgumentType.getString(ctx, "cat").toUpperCase());
                                        ShopCatalog.addFromHand(StringArgumentType.getString(ctx, "id"), cat, IntegerArgumentType.getInteger(ctx, "price"), hand);
                                        RoundManager.persistConfig();
                                    }
                                    return 1;
                                })))))
                    .then(Commands.m_82127_("sethand")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                            .then(Commands.m_82129_("cat", StringArgumentType.word())
                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    Entity e = ctx.getSource().m_81373_();
                                    if (e instanceof ServerPlayer sp) {
                                        // sethand runs exactly the same steps as fromhand.
                                        ItemStack hand = sp.m_21205_();
                                        ShopCategory cat = ShopCategory.valueOf(StringArgumentType.getString(ctx, "cat").toUpperCase());
                                        ShopCatalog.addFromHand(StringArgumentType.getString(ctx, "id"), cat, IntegerArgumentType.getInteger(ctx, "price"), hand);
                                        RoundManager.persistConfig();
                                    }
                                    return 1;
                                })))))
                )
                .then(Commands.m_82127_("configstr")
                    .then(Commands.m_82129_("key", StringArgumentType.word())
                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // value is greedy, so a string containing spaces arrives whole. No
                                // persistConfig call follows here, unlike the shop leaves.
                                RoundManager.setConfigString(StringArgumentType.getString(ctx, "key"), StringArgumentType.getString(ctx, "value"));
                                return 1;
                            }))))
                .then(Commands.m_82127_("configstrhand")
                        .then(Commands.m_82129_("key", StringArgumentType.word())
                            .executes(ctx -> {
                                Entity e = ctx.getSource().m_81373_();
                                if (e instanceof ServerPlayer sp) {
                                    // This is the only leaf that can return 0. It does so when
                                    // setConfigStringFromHand returns false, with an error listing
                                    // the accepted keys, and silently when the source is not a
                                    // ServerPlayer.
                                    boolean ok = RoundManager.setConfigStringFromHand(StringArgumentType.getString(ctx, "key"), sp);
                                    if (!ok) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Hold item in main hand and use valid key: classic1/classic2/classic3/start_item_all/start_item_t/start_item_ct/ammo_box"));
                                        return 0;
                                    }
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Saved from hand."), false);
                                    return 1;
                                }
                                return 0;
                            })))
                .then(holoCommands())
                .then(Commands.m_82127_("bomb")
                    .then(Commands.m_82127_("give").executes(ctx -> {
                        // The server's whole ServerPlayer list is passed in, and giveBombRandomT
                        // does the choosing.
                        List<ServerPlayer> players = ctx.getSource().m_81377_().m_6846_().m_11314_();
                        RoundManager.giveBombRandomT(players);
                        return 1;
                    })));

        // Registering the finished root adds every branch above to the dispatcher in one call.
        event.getDispatcher().register(root);
    }

    /**
     * Kept in its own builder and attached to the root through then. place and refresh use 10 when
     * count is omitted, and an explicit count is limited to 1..20 when the command is parsed.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> holoCommands() {
        return Commands.m_82127_("holo")
                .then(Commands.m_82127_("rank")
                        .then(Commands.m_82127_("place")
                                .executes(ctx -> placeRankHologram(ctx.getSource(), 10))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> placeRankHologram(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))))
                        .then(Commands.m_82127_("refresh")
                                .executes(ctx -> refreshRankHologram(ctx.getSource(), 10))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 20))
                                        .executes(ctx -> refreshRankHologram(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))))
                        .then(Commands.m_82127_("clear")
                                .executes(ctx -> clearRankHologram(ctx.getSource()))));
    }

    private static int placeRankHologram(CommandSourceStack source, int count) {
        // Reports whatever line count placeRank returns and always returns 1; unlike refresh, it
        // has no not-found branch.
        int lines = HubHologramManager.placeRank(source, count);
        source.m_288197_(() -> Component.m_237113_("Rank hologram placed: " + lines + " lines."), false);
        return 1;
    }

    private static int refreshRankHologram(CommandSourceStack source, int count) {
        int lines = HubHologramManager.refreshRank(source, count);
        // A result of 0 or less is treated as no rank hologram found, so the command returns 0 and
        // suggests running place first.
        if (lines <= 0) {
            source.m_81352_(Component.m_237113_("Rank hologram not found. Use /cs holo rank place first."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("Rank hologram refreshed: " + lines + " lines."), false);
        return 1;
    }

    private static int clearRankHologram(CommandSourceStack source) {
        // Reports the count clearRank returns and returns 1 even when that count is 0.
        int removed = HubHologramManager.clearRank(source);
        source.m_288197_(() -> Component.m_237113_("Removed hologram lines: " + removed), false);
        return 1;
    }
}
