/*
 * Adds nothing to MoneyData, so it keeps the 800 starting balance and the floor at zero.
 */
package org.ixlalin.killfeedtacz.cs.capability;

public class MoneyCapability extends MoneyData {
}
