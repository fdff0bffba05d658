package com.dorledor.cannoncore.power.v1_8_R3;

import com.dorledor.cannoncore.CannonCore;
import com.dorledor.cannoncore.PowerType;
import com.dorledor.cannoncore.PowerableUtility;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.material.Button;
import org.bukkit.material.Lever;

/**
 * Operates a button or lever as a player's right-click does, for the v1_8_R3 server.
 */
public class CButton extends PowerableUtility {

    @Override
    public void handle(Block block, boolean powered, PowerType powerType) {
        if (powerType == PowerType.LEVER) {
            BlockState state = block.getState();
            Lever lever = (Lever) state.getData();
            // A right-click flips the lever whichever way it stands.
            lever.setPowered(!lever.isPowered());
            state.setData(lever);
            state.update();
            return;
        }
        press(block, powered);
        // A pressed button comes out again after 30 ticks for wood and 20 for stone, unless it
        // was broken meanwhile.
        Bukkit.getScheduler().runTaskLater(CannonCore.get(), () -> {
            if (block.getType().name().contains("BUTTON")) {
                press(block, false);
            }
        }, block.getType() == Material.WOOD_BUTTON ? 30L : 20L);
    }

    private void press(Block block, boolean powered) {
        BlockState state = block.getState();
        Button button = (Button) state.getData();
        button.setPowered(powered);
        state.setData(button);
        state.update();
    }
}
