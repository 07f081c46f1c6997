/*
 * Stores one balance that starts at 800 and is never set below zero.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public class MoneyData implements IMoney {
    private int money = 800;

    @Override
    public int getMoney() { return money; }

    @Override
    public void setMoney(int value) { this.money = Math.max(0, value); }

    /**
     * Routes through setMoney, so an oversized negative delta clamps: 300 plus -500 leaves 0.
     */
    @Override
    public void addMoney(int delta) { setMoney(money + delta); }
}
