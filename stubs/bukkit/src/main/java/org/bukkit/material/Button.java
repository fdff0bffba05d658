// Stand-in for a button's data: bit 8 of the data byte is set while it is pressed.
package org.bukkit.material;

public class Button extends MaterialData {

    public Button(byte data) {
        super(data);
    }

    public boolean isPowered() {
        return (getData() & 0x8) != 0;
    }

    public void setPowered(boolean powered) {
        setData((byte) (powered ? getData() | 0x8 : getData() & ~0x8));
    }
}
