/*
 * Draws a buy menu over the game and sends purchase requests to the server as BuyItemPacket
 * messages. Each frame re-runs layout, then draws a header from ClientCsState (money, phase,
 * score, team), a category column, a two-column grid of item cards from filtered(), and a detail
 * panel with the buy button. Clicks and the Enter key use the same geometry and the same check,
 * localBuyBlockReason, which must return NONE before tryBuySelected runs. Stacks built from
 * catalog entries carry a lowercase shop id tag, so inventory items can be matched against the
 * candidate to detect ownership. The screen's state is the chosen category, the chosen item, an
 * icon cache keyed by item id, and a timed status line.
 */
package org.ixlalin.killfeedtacz.cs.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import org.ixlalin.killfeedtacz.cs.RoundPhase;
import org.ixlalin.killfeedtacz.cs.network.CsNetwork;
import org.ixlalin.killfeedtacz.cs.network.packet.BuyItemPacket;
import org.ixlalin.killfeedtacz.cs.shop.ShopCatalog;
import org.ixlalin.killfeedtacz.cs.shop.ShopCategory;
import org.ixlalin.killfeedtacz.cs.shop.ShopItemDef;

public class ShopScreen extends Screen {
    /**
     * NBT key that buildIcon writes with the lowercased def id; sameShopIdentity compares it
     * case-insensitively.
     */
    private static final String SHOP_ITEM_ID_TAG = "killfeedtacz_shop_item_id";
    /**
     * Upper bound on counted grenade stacks; it is compared against grenadeCountLocal, which
     * counts stacks rather than item amounts.
     */
    private static final int MAX_GRENADES = 4;
    private ShopCategory selectedCategory = ShopCategory.LIGHT;
    /**
     * Null when the current category has no enabled items; in that case the "no items" text is
     * shown and localBuyBlockReason blocks buying.
     */
    private ShopItemDef selected;
    /**
     * Keyed by def id and never cleared, so each entry's icon stack is built once for the life of
     * this screen.
     */
    private final Map<String, ItemStack> iconCache = new HashMap<>();
    /**
     * Geometry fields written only by layout() and read by drawing, hit-testing and the buy
     * button.
     */
    private int panelX; private int panelY; private int panelW; private int panelH;
    private int leftX; private int leftY; private int leftW;
    private int centerX; private int centerY; private int centerW; private int centerH;
    private int rightX; private int rightW;
    private int buyX; private int buyY; private int buyW; private int buyH;
    private String statusLine = "";
    /**
     * Wall-clock millisecond time after which the status line stops being drawn.
     */
    private long statusUntilMs = 0L;

    public ShopScreen() { super(Component.m_237113_("CS Shop")); }

    @Override public boolean m_7043_() { return false; }

    @Override
    protected void m_7856_() {
        layout();
        // Keeps an existing selection when this runs again, and otherwise picks the first item of
        // the current category.
        if (this.selected == null) {
            List<ShopItemDef> items = filtered();
            if (!items.isEmpty()) this.selected = items.get(0);
        }
    }

    /**
     * Derives all regions from f_96543_ and f_96544_; for example, with f_96543_ = 640, panelW =
     * 588, centerX = 190, centerW = 588 - 164 - 212 - 16 = 196, rightX = 398, buyX = 410 and buyW
     * = 188.
     */
    private void layout() {
        this.panelX = 26;
        this.panelY = 18;
        this.panelW = this.f_96543_ - 52;
        this.panelH = this.f_96544_ - 36;
        this.leftX = this.panelX + 14;
        this.leftY = this.panelY + 48;
        this.leftW = 138;
        this.centerX = this.leftX + this.leftW + 12;
        this.centerY = this.leftY;
        this.rightW = 212;
        this.centerW = this.panelW - (this.centerX - this.panelX) - this.rightW - 16;
        this.centerH = this.panelH - 72;
        this.rightX = this.centerX + this.centerW + 12;
        this.buyW = this.rightW - 24;
        this.buyH = 22;
        this.buyX = this.rightX + 12;
        this.buyY = this.panelY + this.panelH - 40;
    }

    /**
     * The phase is rechecked here, and only the item id is sent. The status text and the UI sound
     * follow without waiting for any reply.
     */
    private void tryBuySelected() {
        if (this.selected == null) return;
        if (!isBuyWindowOpen()) return;
        CsNetwork.CHANNEL.sendToServer(new BuyItemPacket(this.selected.id()));
        showStatus(tr("screen.killfeedtacz.shop.buy_sent", "BUY REQUEST SENT"));
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.m_91106_() != null) mc.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 0.8f));
    }

    @Override
    public void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gg);
        // Layout is recomputed every frame so that geometry follows size changes; the mouse
        // handler does the same before hit-testing.
        layout();
        int w = this.f_96543_;
        int h = this.f_96544_;
        gg.m_280024_(0, 0, w, h, 0xE0121720, 0xE00A0F16);
        gg.m_280509_(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + this.panelH, 0xD011161E);
        gg.m_280509_(this.panelX, this.panelY, this.panelX + this.panelW, this.panelY + 34, 0xD4182636);
        gg.m_280509_(this.panelX, this.panelY + 34, this.panelX + this.panelW, this.panelY + 35, 0x6A5B8CB9);
        gg.m_280056_(this.f_96547_, "$" + ClientCsState.selfMoney, this.panelX + 14, this.panelY + 13, 0x7FC5FF, false);
        String phaseText;
        if (ClientCsState.phase == RoundPhase.WARMUP) phaseText = tr("screen.killfeedtacz.shop.warmup", "WARMUP");
        else phaseText = tr("screen.killfeedtacz.shop.buytime", "BUY TIME") + " " + ClientCsState.buySecondsLeft + "s";
        gg.m_280056_(this.f_96547_, phaseText, this.panelX + (this.panelW / 2) - (this.f_96547_.m_92895_(phaseText) / 2), this.panelY + 13, 0xE4EBF3, false);
        gg.m_280056_(this.f_96547_, "CT " + ClientCsState.ctScore + " : " + ClientCsState.tScore + " T", this.panelX + this.panelW - 104, this.panelY + 13, 0xE4EBF3, false);
        String info = tr("screen.killfeedtacz.shop.minnext", "MIN NEXT") + " $" + ClientCsState.minNextRoundMoney + "  " + tr("screen.killfeedtacz.shop.team", "TEAM") + " " + ClientCsState.teamLabel;
        gg.m_280056_(this.f_96547_, info, this.panelX + this.panelW - this.f_96547_.m_92895_(info) - 14, this.panelY + 24, 0x97AEC5, false);

        gg.m_280509_(this.leftX, this.leftY - 6, this.leftX + this.leftW, this.leftY + this.centerH, 0x8B121C27);
        gg.m_280509_(this.centerX, this.centerY - 6, this.centerX + this.centerW, this.centerY + this.centerH, 0x75131B25);
        gg.m_280509_(this.rightX, this.leftY - 6, this.rightX + this.rightW, this.leftY + this.centerH, 0x8F101822);

        // Category rows are 24 px apart and 21 px tall; these numbers must match the hit test in
        // m_6375_.
        int catH = 24;
        ShopCategory[] categories = ShopCategory.values();
        for (int i = 0; i < categories.length; i++) {
            int y = this.leftY + i * catH;
            boolean sel = categories[i] == this.selectedCategory;
            gg.m_280509_(this.leftX + 6, y, this.leftX + this.leftW - 6, y + catH - 3, sel ? 0xB52C4662 : 0x6D1E2B3A);
            gg.m_280056_(this.f_96547_, categoryName(categories[i]), this.leftX + 14, y + 8, sel ? 0xECF3FF : 0xA9BED2, false);
        }

        List<ShopItemDef> items = filtered();
        int cx = this.centerX;
        int cy = this.centerY;
        int gap = 8;
        // Two columns share the centre width minus padding and the gap. With centerW = 196, cardW
        // = (196 - 16 - 8) / 2 = 86, and item index 3 lands in column 1, row 1 at x = cx + 102, y
        // = cy + 50.
        int cardW = (this.centerW - 16 - gap) / 2;
        int cardH = 44;
        for (int i = 0; i < items.size(); i++) {
            ShopItemDef item = items.get(i);
            int col = i % 2;
            int row = i / 2;
            int x = cx + 8 + col * (cardW + gap);
            int y = cy + row * (cardH + 6);
            // Stops at the first card whose bottom would pass 8 px above the centre panel's
            // bottom; later items are neither drawn nor clickable.
            if (y + cardH > cy + this.centerH - 8) break;
            boolean hover = mouseX >= x && mouseX <= x + cardW && mouseY >= y && mouseY <= y + cardH;
            boolean sel = this.selected != null && this.selected.id().equals(item.id());
            gg.m_280509_(x, y, x + cardW, y + cardH, sel ? 0xB0344D69 : (hover ? 0x94324960 : 0x6C182330));
            ItemStack icon = iconFor(item);
            gg.m_280509_(x + 8, y + 7, x + 28, y + 27, 0x83111A22);
            if (!icon.m_41619_()) gg.m_280480_(icon, x + 10, y + 9);
            // The width is reduced by 106 so that the name stays clear of the price drawn at cardW
            // - 52.
            String name = trimToWidth(item.displayName().toUpperCase(), cardW - 106);
            gg.m_280056_(this.f_96547_, name, x + 34, y + 8, 0xE5EDF8, false);
            // The price turns red whenever current money is below it, independent of the other buy
            // checks.
            int priceColor = ClientCsState.selfMoney < item.price() ? 0xFF6767 : 0x88E091;
            gg.m_280056_(this.f_96547_, "$" + item.price(), x + cardW - 52, y + 8, priceColor, false);
            gg.m_280056_(this.f_96547_, item.stats(), x + 34, y + 21, 0x97A9BC, false);
        }

        int rx = this.rightX;
        int ry = this.leftY;
        gg.m_280509_(rx + 10, ry + 10, rx + this.rightW - 10, ry + 50, 0x8A121B25);

        // The reason is computed once per frame and drives both the button look and the message
        // line below.
        BuyBlockReason buyReason = localBuyBlockReason();
        boolean canBuy = buyReason == BuyBlockReason.NONE;
        drawBuyButton(gg, canBuy, buyReason, mouseX, mouseY);
        if (this.selected != null) {
            ItemStack icon = iconFor(this.selected);
            gg.m_280509_(rx + 12, ry + 56, rx + this.rightW - 12, ry + 124, 0x8F121B25);
            gg.m_280509_(rx + 22, ry + 66, rx + 62, ry + 106, 0x9F1B2734);
            if (!icon.m_41619_()) gg.m_280480_(icon, rx + 34, ry + 78);
            gg.m_280056_(this.f_96547_, trimToWidth(this.selected.displayName().toUpperCase(), this.rightW - 86), rx + 72, ry + 72, 0xEAF3FF, false);
            gg.m_280056_(this.f_96547_, this.selected.stats(), rx + 72, ry + 86, 0xA4B5C8, false);
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.price", "PRICE") + " $" + this.selected.price(), rx + 22, ry + 132, ClientCsState.selfMoney < this.selected.price() ? 0xFF6767 : 0x88E091, false);
        }
        // At most one message is shown; NONE with a selected item shows nothing here.
        if (this.selected == null) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.no_items", "NO ITEMS IN CATEGORY"), rx + 12, ry + 12, 0x97AEC5, false);
        } else if (buyReason == BuyBlockReason.BUY_CLOSED) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.buy_closed", "BUY CLOSED"), rx + 12, this.panelY + this.panelH - 60, 0xFF9898, false);
        } else if (buyReason == BuyBlockReason.NO_MONEY) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.no_money", "NOT ENOUGH MONEY"), rx + 12, this.panelY + this.panelH - 60, 0xFF9898, false);
        } else if (buyReason == BuyBlockReason.OWNED) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.already_owned", "ALREADY BOUGHT"), rx + 12, this.panelY + this.panelH - 60, 0xBFC6D0, false);
        } else if (buyReason == BuyBlockReason.GRENADE_LIMIT) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.grenade_limit", "GRENADE LIMIT"), rx + 12, this.panelY + this.panelH - 60, 0xFFAA88, false);
        } else if (buyReason == BuyBlockReason.ARMOR_FULL) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.armor_full", "ARMOR FULL"), rx + 12, this.panelY + this.panelH - 60, 0xBFC6D0, false);
        } else if (buyReason == BuyBlockReason.TEAM_ONLY) {
            gg.m_280056_(this.f_96547_, tr("screen.killfeedtacz.shop.team_only", "ONLY CT"), rx + 12, this.panelY + this.panelH - 60, 0xFFAA88, false);
        }

        // The status line disappears on its own once the current time passes statusUntilMs;
        // showStatus sets that to 1200 ms ahead.
        if (!this.statusLine.isBlank() && System.currentTimeMillis() < this.statusUntilMs) gg.m_280056_(this.f_96547_, this.statusLine, this.panelX + 14, this.panelY + this.panelH - 22, 0xA7D9FF, false);
        // Called after the custom drawing, so anything the superclass renders is drawn on top.
        super.m_88315_(gg, mouseX, mouseY, partialTick);
    }

    private void drawBuyButton(GuiGraphics gg, boolean active, BuyBlockReason reason, int mouseX, int mouseY) {
        // Hover uses the same padded bounds as the click test, so the highlight matches where a
        // click counts.
        boolean hover = isBuyButtonBounds(mouseX, mouseY);
        int bg = active ? (hover ? 0xE03A6FA3 : 0xD0315D8A) : 0x80203040;
        int top = active ? (hover ? 0xF18CC9FF : 0xE170B6F5) : 0x70506A80;
        gg.m_280509_(this.buyX, this.buyY, this.buyX + this.buyW, this.buyY + this.buyH, bg);
        gg.m_280509_(this.buyX, this.buyY, this.buyX + this.buyW, this.buyY + 1, top);
        String txt = active ? tr("screen.killfeedtacz.shop.buy", "BUY") : buttonTextFor(reason);
        gg.m_280056_(this.f_96547_, txt, this.buyX + (this.buyW / 2) - (this.f_96547_.m_92895_(txt) / 2), this.buyY + 7, active ? 0xECF5FF : 0x9AAFC5, false);
    }

    /**
     * Only called when the button is inactive; the default branch covers NONE.
     */
    private String buttonTextFor(BuyBlockReason reason) {
        return switch (reason) {
            case OWNED -> tr("screen.killfeedtacz.shop.owned_short", "OWNED");
            case BUY_CLOSED -> tr("screen.killfeedtacz.shop.closed_short", "CLOSED");
            case NO_MONEY -> tr("screen.killfeedtacz.shop.no_money_short", "NO $");
            case GRENADE_LIMIT -> tr("screen.killfeedtacz.shop.limit_short", "LIMIT");
            case ARMOR_FULL -> tr("screen.killfeedtacz.shop.full_short", "FULL");
            case TEAM_ONLY -> tr("screen.killfeedtacz.shop.team_short", "CT");
            default -> tr("screen.killfeedtacz.shop.buy", "BUY");
        };
    }

    /**
     * Checks run in order, and the first failure wins. For example, a player without enough money
     * outside the buy window sees BUY_CLOSED, not NO_MONEY. The defuse kit is tested before the
     * category rules, so a non-CT gets TEAM_ONLY. Weapons block only on ownership, and grenades
     * block on ownership and then on the limit. Armor blocks only when both counted slots are
     * filled, whether or not the piece is already owned.
     */
    private BuyBlockReason localBuyBlockReason() {
        if (this.selected == null) return BuyBlockReason.BUY_CLOSED;
        if (!isBuyWindowOpen()) return BuyBlockReason.BUY_CLOSED;
        if (ClientCsState.selfMoney < this.selected.price()) return BuyBlockReason.NO_MONEY;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return BuyBlockReason.BUY_CLOSED;
        // Uses the cached icon stack as the candidate, so it carries the same shop id tag that
        // buildIcon gives matching inventory items.
        ItemStack candidate = iconFor(this.selected);
        ShopCategory cat = this.selected.category();
        boolean owned = hasSameLocal(player, candidate);
        if (isDefuseKit(candidate)) {
            if (!isCtTeam()) return BuyBlockReason.TEAM_ONLY;
            return owned ? BuyBlockReason.OWNED : BuyBlockReason.NONE;
        }
        if (cat == ShopCategory.HEAVY || cat == ShopCategory.LIGHT) return owned ? BuyBlockReason.OWNED : BuyBlockReason.NONE;
        if (cat == ShopCategory.GRENADES) {
            if (owned) return BuyBlockReason.OWNED;
            return grenadeCountLocal(player) >= MAX_GRENADES ? BuyBlockReason.GRENADE_LIMIT : BuyBlockReason.NONE;
        }
        if (cat == ShopCategory.ARMOR) return armorPieceCountLocal(player) >= 2 ? BuyBlockReason.ARMOR_FULL : BuyBlockReason.NONE;
        return BuyBlockReason.NONE;
    }

    /**
     * Warmup always allows buying; freeze allows it only while seconds remain; every other phase
     * is closed.
     */
    private static boolean isBuyWindowOpen() {
        if (ClientCsState.phase == RoundPhase.WARMUP) return true;
        return ClientCsState.phase == RoundPhase.FREEZE && ClientCsState.buySecondsLeft > 0;
    }

    private boolean isBuyButtonBounds(double mouseX, double mouseY) {
        int pad = 4;
        return mouseX >= this.buyX - pad && mouseX <= this.buyX + this.buyW + pad && mouseY >= this.buyY - pad && mouseY <= this.buyY + this.buyH + pad;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        layout();
        // A left click on the button is consumed even when buying is blocked, so it never reaches
        // the category or card tests.
        if (button == 0 && isBuyButtonBounds(mouseX, mouseY)) {
            if (localBuyBlockReason() == BuyBlockReason.NONE) tryBuySelected();
            return true;
        }
        int catH = 24;
        ShopCategory[] categories = ShopCategory.values();
        for (int i = 0; i < categories.length; i++) {
            int y = this.leftY + i * catH;
            if (mouseX >= this.leftX + 6 && mouseX <= this.leftX + this.leftW - 6 && mouseY >= y && mouseY <= y + catH - 3) {
                // Switching category resets the selection to the first item in the new list, or to
                // null if the list is empty.
                this.selectedCategory = categories[i];
                List<ShopItemDef> items = filtered();
                this.selected = items.isEmpty() ? null : items.get(0);
                return true;
            }
        }

        // Grid geometry repeats the render code exactly, including the overflow cutoff, so clicks
        // hit only cards that were drawn.
        int cx = this.centerX;
        int cy = this.centerY;
        int gap = 8;
        int cardW = (this.centerW - 16 - gap) / 2;
        int cardH = 44;
        List<ShopItemDef> items = filtered();
        for (int i = 0; i < items.size(); i++) {
            int col = i % 2;
            int row = i / 2;
            int x = cx + 8 + col * (cardW + gap);
            int y = cy + row * (cardH + 6);
            if (y + cardH > cy + this.centerH - 8) break;
            if (mouseX >= x && mouseX <= x + cardW && mouseY >= y && mouseY <= y + cardH) {
                this.selected = items.get(i);
                return true;
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Delegates unchanged to the superclass.
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter / keypad Enter buys the selected item
        if ((keyCode == 257 || keyCode == 335) && localBuyBlockReason() == BuyBlockReason.NONE) {
            tryBuySelected();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns true on the first matching stack found in any of the three inventory lists; an empty
     * or null candidate is never owned.
     */
    private static boolean hasSameLocal(LocalPlayer player, ItemStack candidate) {
        if (player == null || candidate == null || candidate.m_41619_()) return false;
        for (ItemStack st : player.m_150109_().f_35974_) if (!st.m_41619_() && sameShopIdentity(st, candidate)) return true;
        for (ItemStack st : player.m_150109_().f_35976_) if (!st.m_41619_() && sameShopIdentity(st, candidate)) return true;
        for (ItemStack st : player.m_150109_().f_35975_) if (!st.m_41619_() && sameShopIdentity(st, candidate)) return true;
        return false;
    }

    /**
     * Counts stacks, not item amounts: each non-empty stack that matches any enabled grenade entry
     * adds one, and the break stops double counting. Only two of the three lists are scanned, and
     * buildIcon rebuilds the comparison stacks on every call.
     */
    private static int grenadeCountLocal(LocalPlayer player) {
        int count = 0;
        for (ItemStack st : player.m_150109_().f_35974_) {
            if (st.m_41619_() || isDefuseKit(st)) continue;
            for (ShopItemDef def : ShopCatalog.all()) {
                if (!def.enabled() || def.category() != ShopCategory.GRENADES) continue;
                if (isDefuseKit(buildIcon(def))) continue;
                if (sameShopIdentity(st, buildIcon(def))) { count++; break; }
            }
        }
        for (ItemStack st : player.m_150109_().f_35976_) {
            if (st.m_41619_() || isDefuseKit(st)) continue;
            for (ShopItemDef def : ShopCatalog.all()) {
                if (!def.enabled() || def.category() != ShopCategory.GRENADES) continue;
                if (isDefuseKit(buildIcon(def))) continue;
                if (sameShopIdentity(st, buildIcon(def))) { count++; break; }
            }
        }
        return count;
    }

    // The defuse kit is represented by shears
    private static boolean isDefuseKit(ItemStack stack) {
        // Null-safe; an empty stack is never a defuse kit.
        return stack != null && !stack.m_41619_() && stack.m_150930_(Items.f_42574_);
    }

    /**
     * When both stacks carry a shop id, the ids alone decide the match. Otherwise the comparison
     * falls back to ItemStack.m_41656_.
     */
    private static boolean sameShopIdentity(ItemStack current, ItemStack candidate) {
        if (current == null || current.m_41619_() || candidate == null || candidate.m_41619_()) return false;
        String currentShopId = shopItemId(current);
        String candidateShopId = shopItemId(candidate);
        if (!currentShopId.isBlank() && !candidateShopId.isBlank()) return currentShopId.equalsIgnoreCase(candidateShopId);
        return ItemStack.m_41656_(current, candidate);
    }

    private static String shopItemId(ItemStack stack) {
        // A blank result makes sameShopIdentity fall back to the stack comparison.
        if (stack == null || stack.m_41619_() || stack.m_41783_() == null) return "";
        return stack.m_41783_().m_128461_(SHOP_ITEM_ID_TAG);
    }

    private void showStatus(String text) {
        this.statusLine = text == null ? "" : text;
        this.statusUntilMs = System.currentTimeMillis() + 1200;
    }

    /**
     * Counts non-empty stacks at indices 3 and 2 of f_35975_, so the result is 0 to 2; ARMOR is
     * blocked at 2.
     */
    private static int armorPieceCountLocal(LocalPlayer player) {
        int count = 0;
        if (!player.m_150109_().f_35975_.get(3).m_41619_()) count++;
        if (!player.m_150109_().f_35975_.get(2).m_41619_()) count++;
        return count;
    }

    /**
     * The defuse kit is excluded from its own category. It is appended last, but only for a CT
     * viewing HEAVY. If several enabled entries build a defuse kit, the last one in catalog order
     * is used.
     */
    private List<ShopItemDef> filtered() {
        List<ShopItemDef> list = new ArrayList<>();
        ShopItemDef defuseKit = null;
        for (ShopItemDef def : ShopCatalog.all()) {
            if (!def.enabled()) continue;
            ItemStack icon = buildIcon(def);
            if (isDefuseKit(icon)) {
                if (isCtTeam() && this.selectedCategory == ShopCategory.HEAVY) defuseKit = def;
                continue;
            }
            if (def.category() != this.selectedCategory) continue;
            list.add(def);
        }
        if (defuseKit != null) list.add(defuseKit);
        return list;
    }

    /**
     * Compared case-insensitively, so "ct" also counts.
     */
    private static boolean isCtTeam() { return "CT".equalsIgnoreCase(ClientCsState.teamLabel); }

    /**
     * The switch expression has no default, so it compiles only while ShopCategory has exactly
     * these cases; a new constant needs its own branch here.
     */
    private static String categoryName(ShopCategory category) {
        return switch (category) {
            case LIGHT -> tr("screen.killfeedtacz.shop.cat.light", "LIGHT");
            case HEAVY -> tr("screen.killfeedtacz.shop.cat.heavy", "HEAVY");
            case GRENADES -> tr("screen.killfeedtacz.shop.cat.grenades", "GRENADES");
            case ARMOR -> tr("screen.killfeedtacz.shop.cat.armor", "ARMOR");
        };
    }

    private ItemStack iconFor(ShopItemDef def) {
        // A def id seen before returns the cached stack, even if that entry's definition would now
        // build something else.
        return iconCache.computeIfAbsent(def.id(), id -> buildIcon(def));
    }

    /**
     * An unregistered item id gives the empty stack. That stack draws no icon and matches nothing
     * in ownership checks. An SNBT template that fails to parse is skipped, and the scope,
     * silencer and shop id tags are still added on top.
     */
    private static ItemStack buildIcon(ShopItemDef def) {
        Item item = ForgeRegistries.ITEMS.getValue(def.itemId());
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item);
        if (def.templateSnbt() != null && !def.templateSnbt().isBlank()) {
            try { stack.m_41751_(TagParser.m_129359_(def.templateSnbt())); } catch (Exception ignored) {}
        }
        if (def.scope()) stack.m_41784_().m_128379_("tacz_scope", true);
        if (def.silencer()) stack.m_41784_().m_128379_("tacz_silencer", true);
        if (def.id() != null && !def.id().isBlank()) stack.m_41784_().m_128359_(SHOP_ITEM_ID_TAG, def.id().toLowerCase(Locale.ROOT));
        return stack;
    }

    /**
     * Tries ever-shorter prefixes with "..." appended and returns the longest that fits. The loop
     * stops at two characters, so if even those do not fit, only "..." is returned.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (this.f_96547_.m_92895_(text) <= maxWidth) return text;
        String ellipsis = "...";
        for (int len = text.length(); len > 1; len--) {
            String cut = text.substring(0, len) + ellipsis;
            if (this.f_96547_.m_92895_(cut) <= maxWidth) return cut;
        }
        return ellipsis;
    }

    /**
     * Returns the fallback when the lookup result equals the key itself, so untranslated keys show
     * the built-in English text.
     */
    private static String tr(String key, String fallback) {
        String v = I18n.m_118938_(key);
        return v.equals(key) ? fallback : v;
    }

    /**
     * NONE means the local checks allow buying; each other constant picks a button label and a
     * message.
     */
    private enum BuyBlockReason { NONE, BUY_CLOSED, NO_MONEY, OWNED, GRENADE_LIMIT, ARMOR_FULL, TEAM_ONLY }
}
