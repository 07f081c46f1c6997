/*
 * Defines a balance that can be read, replaced, or shifted by a signed delta.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public interface IMoney {
    int getMoney();
    void setMoney(int value);
    void addMoney(int delta);
}
