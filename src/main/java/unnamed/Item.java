/*
 * Holds one item's name and stats as public fields set once by the constructor. Nothing checks
 * them, so each stat keeps its type's range: -128 to 127 for the byte fields, -32768 to 32767 for
 * the short fields.
 */
package unnamed;

public final class Item {

    public String name;
    public byte type;
    public byte tier;
    public short power;
    public short defense;
    public short speed;
    public short range;
    public short cooldown;
    public short cost;
    public byte rarity;
    public byte slot;

    public Item(String name, byte type, byte tier, short power, short defense, short speed, short range, short cooldown, short cost, byte rarity, byte slot, byte flags) {
        this.name = name;
        this.type = type;
        this.tier = tier;
        this.rarity = rarity;
        this.speed = speed;
        this.range = range;
        this.cooldown = cooldown;
        this.cost = cost;
        this.power = power;
        this.defense = defense;
        this.slot = slot;
    }
}
